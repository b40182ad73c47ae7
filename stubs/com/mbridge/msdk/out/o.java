package com.mbridge.msdk.out;

/**
 * Stand-in for the Mintegral (com.mbridge) ad SDK's ad ids, passed to every callback; the vendor ad service
 * is not rebuilt.
 */
public class o {
    private final String placementId;
    private final String unitId;

    public o(String placementId, String unitId) {
        this.placementId = placementId;
        this.unitId = unitId;
    }

    /**
     * Whether the ids name no ad unit.
     */
    public boolean unitMissing() {
        return unitId == null || unitId.isEmpty();
    }

    @Override
    public String toString() {
        return "placementId=" + placementId + ", unitId=" + unitId;
    }
}
