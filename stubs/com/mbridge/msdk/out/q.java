package com.mbridge.msdk.out;

/**
 * Stand-in for the Mintegral (com.mbridge) ad SDK's native advanced ad listener, the vendor ad service is not
 * rebuilt. c(o) the ad loaded, a(o, String) the load failed, d(o) shown, b(o) a click, e(o) a close; a(o) is
 * an event the project ignores, which the placeholder does not raise.
 */
public interface q {
    void a(o ids);

    void a(o ids, String message);

    void b(o ids);

    void c(o ids);

    void d(o ids);

    void e(o ids);
}
