package com.kwad.sdk.api;


import java.util.ArrayList;
import java.util.List;

import thirdparty.AdPlaceholder;

/**
 * Stand-in for the Kuaishou (com.kwad) ad SDK's ad loader, the vendor ad service is not rebuilt.
 * Each load answers on the main looper with placeholder ads; a position id that is not positive fails.
 */
public class KsLoadManager {
    private static final int INVALID_POS_ID = 40003;
    private static final String INVALID_POS_ID_MSG = "posId is invalid";

    public interface FullScreenVideoAdListener {
        void onError(int code, String msg);

        void onRequestResult(int adNumber);

        void onFullScreenVideoAdLoad(List<KsFullScreenVideoAd> list);
    }

    public interface RewardVideoAdListener {
        void onError(int code, String msg);

        void onRequestResult(int adNumber);

        void onRewardVideoAdLoad(List<KsRewardVideoAd> list);
    }

    public interface InterstitialAdListener {
        void onError(int code, String msg);

        void onRequestResult(int adNumber);

        void onInterstitialAdLoad(List<KsInterstitialAd> list);
    }

    public interface FeedAdListener {
        void onError(int code, String msg);

        void onFeedAdLoad(List<KsFeedAd> list);
    }

    public interface SplashScreenAdListener {
        void onError(int code, String msg);

        void onRequestResult(int adNumber);

        void onSplashScreenAdLoad(KsSplashScreenAd ad);
    }

    KsLoadManager() {
    }

    public void loadFullScreenVideoAd(final KsScene scene, final FullScreenVideoAdListener listener) {
        AdPlaceholder.onMain(() -> {
            if (scene.posId <= 0) {
                listener.onError(INVALID_POS_ID, INVALID_POS_ID_MSG);
                return;
            }
            listener.onRequestResult(1);
            List<KsFullScreenVideoAd> ads = new ArrayList<>();
            ads.add(new KsFullScreenVideoAd());
            listener.onFullScreenVideoAdLoad(ads);
        });
    }

    public void loadRewardVideoAd(final KsScene scene, final RewardVideoAdListener listener) {
        AdPlaceholder.onMain(() -> {
            if (scene.posId <= 0) {
                listener.onError(INVALID_POS_ID, INVALID_POS_ID_MSG);
                return;
            }
            listener.onRequestResult(1);
            List<KsRewardVideoAd> ads = new ArrayList<>();
            ads.add(new KsRewardVideoAd());
            listener.onRewardVideoAdLoad(ads);
        });
    }

    public void loadInterstitialAd(final KsScene scene, final InterstitialAdListener listener) {
        AdPlaceholder.onMain(() -> {
            if (scene.posId <= 0) {
                listener.onError(INVALID_POS_ID, INVALID_POS_ID_MSG);
                return;
            }
            listener.onRequestResult(1);
            List<KsInterstitialAd> ads = new ArrayList<>();
            ads.add(new KsInterstitialAd());
            listener.onInterstitialAdLoad(ads);
        });
    }

    public void loadConfigFeedAd(final KsScene scene, final FeedAdListener listener) {
        AdPlaceholder.onMain(() -> {
            if (scene.posId <= 0) {
                listener.onError(INVALID_POS_ID, INVALID_POS_ID_MSG);
                return;
            }
            List<KsFeedAd> ads = new ArrayList<>();
            for (int i = 0; i < Math.max(1, scene.adNum); i++) {
                ads.add(new KsFeedAd(scene));
            }
            listener.onFeedAdLoad(ads);
        });
    }

    public void loadSplashScreenAd(final KsScene scene, final SplashScreenAdListener listener) {
        AdPlaceholder.onMain(() -> {
            if (scene.posId <= 0) {
                listener.onError(INVALID_POS_ID, INVALID_POS_ID_MSG);
                return;
            }
            listener.onRequestResult(1);
            listener.onSplashScreenAdLoad(new KsSplashScreenAd());
        });
    }
}
