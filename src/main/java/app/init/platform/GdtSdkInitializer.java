/*
 * Initializes the GDT ad SDK with the platform's appId when its manager class is on the classpath;
 * otherwise, or when platformData is null, it only logs and returns.
 */
package app.init.platform;

import android.content.Context;
import android.util.Log;

import com.qq.e.comm.managers.GDTADManager;

import app.init2.SdkInitializer;
import app.ad.model.PlatformData;
import union.sdk.common.util.Logger;
import union.sdk.common.util.ClassUtil;

public class GdtSdkInitializer implements SdkInitializer {
    private static final String TAG = "a";

    @Override
    public void initialize(Context context, PlatformData platformData) {
        if (ClassUtil.isClassMissing("com.qq.e.comm.managers.GDTADManager")) {
            Log.i(TAG, String.format("can not find the class: %s", "com.qq.e.comm.managers.GDTADManager"));
            return;
        }

        if (platformData == null){
            Logger.debug(TAG, "platformData = null");
            return;
        }

        Logger.debug(TAG, platformData.appId);
        // Passes the application context rather than the caller's context.
        GDTADManager.getInstance().initWith(context.getApplicationContext(), platformData.appId);
    }
}
