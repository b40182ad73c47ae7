/*
 * Initializes the 4399 mobile ad SDK through its builder when MobileAds is present and
 * platformData is non-null. The appId is used as the id of an App-type media.
 */
package app.init.platform;

import android.content.Context;
import android.util.Log;

import cn.m4399.ad.api.AdOptions;
import cn.m4399.ad.api.MediaInfo;
import cn.m4399.ad.api.MobileAds;
import cn.m4399.ad.api.UserInfo;
import cn.m4399.ad.api.WifiPrompt;

import app.init2.SdkInitializer;
import app.ad.model.PlatformData;
import union.sdk.SdkSettings;
import union.sdk.common.util.Logger;
import union.sdk.common.util.ClassUtil;

public class M4399SdkInitializer implements SdkInitializer {
    private static final String TAG = "c";

    @Override
    public void initialize(Context context, PlatformData platformData) {
        if (ClassUtil.isClassMissing("cn.m4399.ad.api.MobileAds")) {
            Log.i(TAG, String.format("can not find the class: %s", "cn.m4399.ad.api.MobileAds"));
            return;
        }

        if (platformData == null){
            Logger.debug(TAG, "platformData = null");
            return;
        }

        Logger.debug(TAG, platformData.appId);
        // The builder gets the application context; options, media and user info are all attached
        // before init() runs.
        MobileAds.Builder builder = new MobileAds.Builder(context.getApplicationContext());
        // SDK选项
        AdOptions options = new AdOptions();
        // Debug follows SdkSettings; location is off, the Wi-Fi prompt is set to Always and video
        // is not preloaded.
        options.setDebuggable(SdkSettings.isDebug());
        options.setLocationEnabled(false);
        options.setWifiPrompt(WifiPrompt.Always);
        options.setPreloadVideo(false);
        builder.setOptions(options);
        // 媒体信息
        MediaInfo media = new MediaInfo();
        // The platform's appId doubles as the media id.
        media.setType(MediaInfo.Type.App);
        media.setId(platformData.appId);
        builder.setMedia(media);
        // UserInfo is attached with no fields set.
        UserInfo userInfo = new UserInfo();
        builder.setUserInfo(userInfo);
        builder.init();
    }
}
