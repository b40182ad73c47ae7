package app.init.platform;

import android.content.Context;
import android.util.Log;

import cn.m4399.ad.api.d_2;
import cn.m4399.ad.api.e_2;
import cn.m4399.ad.api.g;
import cn.m4399.ad.api.i;
import cn.m4399.ad.api.k;

import app.init2.SdkInitializer;
import app.ad.model.PlatformData;
import union.sdk.SdkSettings;
import union.sdk.common.util.Logger;
import union.sdk.common.util.ClassUtil;

public class M4399SdkInitializer implements SdkInitializer {
    private static final String TAG = "c";

    @Override
    public void initialize(Context context, PlatformData platformData) {
        // The presence check looks for MobileAds, while the calls below use other classes from the
        // same package.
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
        // before g() runs.
        i.a_2 builder = new i.a_2(context.getApplicationContext());
        // SDK选项
        e_2 options = new e_2();
        options.a(SdkSettings.isDebug());
        options.c(false);
        options.a(k.Always);
        options.b(false);
        builder.a(options);
        // 媒体信息
        d_2 media = new d_2();
        // Media type is App, and the platform appId is set as the media id.
        media.a(d_2.b_2.App);
        media.a(platformData.appId);
        builder.a(media);
        // An empty user info object is attached as it stands.
        g userInfo = new g();
        builder.a(userInfo);
        builder.g();
    }
}
