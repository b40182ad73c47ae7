/*
 * Entry point for the SDK: initAds stores the app id and starts the config fetch, and
 * getAdPosition looks up a parsed ad position group by channel and ad id.
 */
package union.sdk.config;

import app.ad.listener.AdStateListener;
import app.ad.model.AdPositionGroup;
import union.sdk.SdkSettings;

public class AdApi {

    public static AdPositionGroup getAdPosition(String channel, String adId) {
        return AdPosRegistry.findAdPosition(channel, adId);
    }

    public static void initAds(String appId, AdStateListener listener) {
        SdkSettings.setAppId(appId);
        ConfigFetcher.fetchEnvConfig(appId, listener);
    }
}
