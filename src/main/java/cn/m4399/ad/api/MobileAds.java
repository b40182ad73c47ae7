package cn.m4399.ad.api;

import android.content.Context;

import app.core.SdkCore;
import lib.ad.sdk.ads.AdSdk;

/**
 * Starts the ad sdk: its core (context, logger, request queue, crash reports) and its options.
 */
public class MobileAds {
    public static class Builder {
        private final Context context;
        private AdOptions options = new AdOptions();
        private MediaInfo media = new MediaInfo();

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setOptions(AdOptions options) {
            this.options = options;
            return this;
        }

        public Builder setMedia(MediaInfo media) {
            this.media = media;
            return this;
        }

        /**
         * The user is given with each ad's builder; the sdk keeps none of its own.
         */
        public Builder setUserInfo(UserInfo userInfo) {
            return this;
        }

        public void init() {
            String reportPath = context.getCacheDir().getPath() + "/m4399ad";
            SdkCore.initLogger("m4399ad", reportPath);
            SdkCore.init(new SdkCore.SdkConfig2.SdkConfigBuilder(context)
                    .setDebugMode(options.isDebuggable())
                    .setReportPath(reportPath)
                    .setAppKey(media.getId())
                    .setSdkName("m4399ad")
                    .build());
            AdSdk.getInstance().init(options, media);
        }
    }
}
