package com.network.sdk.data.model;

/**
 * One ad that a unit can load: the network that serves it, its unit, placement and creative ids,
 * and its price.
 */
public class AdInfo {

    private final String networkId;
    private final String unitId;
    private final String placementId;
    private final String creativeId;
    /**
     * All fields are final and set only in the constructor, so an AdInfo never changes once built
     * and holders need not copy it.
     */
    private final int price;

    public AdInfo(String networkId, String unitId, String placementId, String creativeId, int price) {
        this.networkId = networkId;
        this.unitId = unitId;
        this.placementId = placementId;
        this.creativeId = creativeId;
        this.price = price;
    }

    public String getNetworkId() {
        return networkId;
    }

    public String getUnitId() {
        return unitId;
    }

    public String getPlacementId() {
        return placementId;
    }

    public String getCreativeId() {
        return creativeId;
    }

    public int getPrice() {
        return price;
    }
}
