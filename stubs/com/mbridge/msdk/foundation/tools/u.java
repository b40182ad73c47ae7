package com.mbridge.msdk.foundation.tools;

import android.util.Log;

/**
 * Stand-in for the Mintegral (com.mbridge) ad SDK's logger, the vendor ad service is not rebuilt.
 */
public class u {

    public static void a(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void b(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void d(String tag, String msg) {
        Log.e(tag, msg);
    }
}
