package com.mbridge.msdk.out;

/**
 * Stand-in for the Mintegral (com.mbridge) ad SDK's reward video listener, the vendor ad service is not rebuilt.
 * c(o) the video loaded, b(o, String) the load failed, a(o) shown, e(o) the video completed (the reward),
 * f(o) a click, a(o, u) a close, a(o, String) the show failed; b(o) and d(o) are events the project ignores,
 * which the placeholder does not raise.
 */
public interface v {
    void a(o ids);

    void b(o ids);

    void c(o ids);

    void d(o ids);

    void e(o ids);

    void f(o ids);

    void a(o ids, String message);

    void b(o ids, String message);

    void a(o ids, u rewardInfo);
}
