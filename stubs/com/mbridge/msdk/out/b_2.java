package com.mbridge.msdk.out;

/**
 * Stand-in for the Mintegral (com.mbridge) ad SDK's banner listener, the vendor ad service is not rebuilt.
 * c(o) the banner loaded, b(o) a click, e(o) a close, a(o, String) a failure; a(o) and d(o) are events the
 * project ignores, which the placeholder does not raise.
 */
public interface b_2 {
    void a(o ids);

    void b(o ids);

    void c(o ids);

    void d(o ids);

    void e(o ids);

    void a(o ids, String message);
}
