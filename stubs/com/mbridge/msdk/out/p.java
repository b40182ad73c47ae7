package com.mbridge.msdk.out;

/**
 * Stand-in for the Mintegral (com.mbridge) ad SDK's factory, the vendor ad service is not rebuilt.
 */
public class p {
    private static final d.g.a.b_2 SDK = new d.g.a.b_2();

    /**
     * Returns the SDK object.
     */
    public static d.g.a.b_2 a() {
        return SDK;
    }
}
