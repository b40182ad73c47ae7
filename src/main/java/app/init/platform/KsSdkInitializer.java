/*
 * Initializes the KsAdSDK ad SDK when its class is on the classpath and platformData is non-null.
 * Its config is built from the appId, the app name read from the context and the global debug
 * flag.
 */
package app.init.platform;

import android.content.Context;
import android.util.Log;

import com.kwad.sdk.api.KsAdSDK;
import com.kwad.sdk.api.SdkConfig;

import app.init2.SdkInitializer;
import app.ad.model.PlatformData;
import union.sdk.SdkSettings;
import union.sdk.common.util.ActivityUtil;
import union.sdk.common.util.Logger;
import union.sdk.common.util.ClassUtil;

public class KsSdkInitializer implements SdkInitializer {
    private static final String TAG = "b";

    @Override
    public void initialize(Context context, PlatformData platformData) {
        if (ClassUtil.isClassMissing("com.kwad.sdk.api.KsAdSDK")) {
            Log.i(TAG, String.format("can not find the class: %s", "com.kwad.sdk.api.KsAdSDK"));
            return;
        }

        if (platformData == null){
            Logger.debug(TAG, "platformData = null");
            return;
        }

        Logger.debug(TAG, platformData.appId);
        String appName = ActivityUtil.getAppName(context);

        // Notifications are switched on unconditionally; only debug varies, following
        // SdkSettings.isDebug().
        SdkConfig config =
                new SdkConfig.Builder()
                        .appId(platformData.appId)
                        .appName(appName)
                        .showNotification(true)
                        .debug(SdkSettings.isDebug())
                        .build();
        // The context is passed as given, not as its application context.
        KsAdSDK.init(context, config);
    }
}
