package com.qq.e.comm.managers;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the GDT (com.qq.e) ad SDK's manager, the vendor ad service is not rebuilt.
 */
public class GDTADManager {
    private static final GDTADManager INSTANCE = new GDTADManager();

    public static GDTADManager getInstance() {
        return INSTANCE;
    }

    /**
     * Starts the SDK: an empty app id leaves it unstarted and is only logged, as the call has no callback.
     */
    public void initWith(Context context, String appId) {
        if (context == null || appId == null || appId.isEmpty()) {
            Log.e("GDTADManager", "init failed: empty app id");
            return;
        }
        Log.i("GDTADManager", "init " + appId);
    }
}
