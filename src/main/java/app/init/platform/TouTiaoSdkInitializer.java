/*
 * Initializes the TTAdSdk ad SDK from the platform's appId when the SDK class is present and
 * platformData is non-null. It uses a config built from fixed options plus the SdkSettings debug
 * flag.
 */
package app.init.platform;

import android.content.Context;
import android.util.Log;

import com.bytedance.sdk.openadsdk.TTAdConfig;
import com.bytedance.sdk.openadsdk.TTAdSdk;

import app.init2.SdkInitializer;
import app.ad.model.PlatformData;
import union.sdk.SdkSettings;
import union.sdk.common.util.Logger;
import union.sdk.common.util.ClassUtil;

public class TouTiaoSdkInitializer implements SdkInitializer {
    private static final String TAG = "e";

    /**
     * The callback only logs the result, so initialize returns without knowing whether setup
     * succeeded.
     */
    private static void initTouTiao(Context context, String appId) {
        TTAdSdk.init(context, buildConfig(context, appId), new TTAdSdk.InitCallback() {

            @Override
            public void fail(int code, String msg) {
                Logger.debug(TAG, "fail:  code = " + code + " msg = " + msg);
            }

            @Override
            public void success() {
                Logger.debug(TAG, "success: TouTiao");

            }
        });
    }

    /**
     * Every option except appId and debug is fixed; the two values given to
     * directDownloadNetworkType are network-type codes passed as they stand.
     */
    private static TTAdConfig buildConfig(Context context, String appId) {
        return new TTAdConfig.Builder()
                .appId(appId)
                .useTextureView(true) //使用TextureView控件播放视频
                .allowShowNotify(true) //是否允许sdk展示通知栏提示
                .debug(SdkSettings.isDebug())
                .directDownloadNetworkType(4, 3) //允许直接下载的网络状态集合
                .supportMultiProcess(true)//是否支持多进程，true支持
                .needClearTaskReset()
                .build();
    }

    @Override
    public void initialize(Context context, PlatformData platformData) {
        if (ClassUtil.isClassMissing("com.bytedance.sdk.openadsdk.TTAdSdk")) {
            Log.i(TAG, String.format("can not find the class: %s", "com.bytedance.sdk.openadsdk.TTAdSdk"));
            return;
        }

        if (platformData == null){
            Logger.debug(TAG, "platformData = null");
            return;
        }

        Logger.debug(TAG, platformData.appId);
        // The caller's context is passed on unchanged, not reduced to the application context.
        initTouTiao(context, platformData.appId);
    }
}
