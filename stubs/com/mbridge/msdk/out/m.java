package com.mbridge.msdk.out;

/**
 * Stand-in for the Mintegral (com.mbridge) ad SDK's splash load listener, the vendor ad service is not rebuilt.
 * a(o, int) the splash loaded, a(o, String, int) the load failed; the int is the request type.
 */
public interface m {
    void a(o ids, int requestType);

    void a(o ids, String message, int requestType);
}
