package com.mbridge.msdk.out;

/**
 * Stand-in for the Mintegral (com.mbridge) ad SDK's init-status listener, the vendor ad service is not rebuilt.
 * a() is called when the SDK starts, a(String) with the reason when it does not.
 */
public interface w {
    void a();

    void a(String msg);
}
