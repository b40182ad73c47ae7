/*
 * Initializes the MBridge SDK when com.mbridge.msdk.MBridgeSDK is present and platformData is
 * non-null. It sets the static debug flag, builds a map from appId and appSecret, and then passes
 * that map, the context and a callback to start initialization.
 */
package app.init.platform;

import android.content.Context;

import com.mbridge.msdk.out.p;
import com.mbridge.msdk.out.w;

import app.init2.SdkInitializer;
import app.ad.model.PlatformData;
import union.sdk.SdkSettings;
import union.sdk.common.util.Logger;
import union.sdk.common.util.ClassUtil;

import java.util.Map;

public class MintegralSdkInitializer implements SdkInitializer {
    private static final String TAG = "d";

    @Override
    public void initialize(Context context, PlatformData platformData) {
        // A missing class is reported through Logger.debug here rather than Log.i.
        if (ClassUtil.isClassMissing("com.mbridge.msdk.MBridgeSDK")) {
            Logger.debug(TAG, String.format("can not find the class: %s", "com.mbridge.msdk.MBridgeSDK"));
            return;
        }

        if (platformData == null){
            Logger.debug(TAG, "platformData = null");
            return;
        }

        Logger.debug(TAG, platformData.appId);
        d.g.a.b_2 sdk = p.a();
        d.g.a.a_2.c = SdkSettings.isDebug();
        Map<String, String> map = sdk.a(platformData.appId, platformData.appSecret);
        // Both callback methods only log; the outcome is not passed back to the caller.
        sdk.a(map, context, new w() {
            @Override
            public void a() {
                Logger.debug(TAG, "onInitSuccess");
            }

            @Override
            public void a(String s) {
                Logger.debug(TAG, "onInitFail：msg = " + s);
            }
        });
    }
}
