package com.mbridge.msdk.out;

/**
 * Stand-in for the Mintegral (com.mbridge) ad SDK's splash show listener, the vendor ad service is not rebuilt.
 * b(o) shown, a(o, long) the countdown, a(o) a click, a(o, int) dismissed (the int tells how), a(o, String)
 * the show failed.
 */
public interface n {
    void a(o ids);

    void a(o ids, int type);

    void a(o ids, long millisUntilFinished);

    void a(o ids, String message);

    void b(o ids);
}
