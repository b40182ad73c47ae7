package com.mbridge.msdk.out;

/**
 * Stand-in for the Mintegral (com.mbridge) ad SDK's banner size, the vendor ad service is not rebuilt.
 * The placeholder banner takes the size that its layout gives it.
 */
public class c_2 {

    public c_2(int type, int width, int height) {
    }
}
