/*
 * Each load is posted to the main looper through answer, where only a position id that is not
 * positive can fail. Unlike the real SDK, no ad server is asked, so any positive id always gets
 * ads. Feed loads return max(1, adNum) placeholders and make no onRequestResult call.
 */
package com.kwad.sdk.api;


import java.util.ArrayList;
import java.util.Collections;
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

    /**
     * Where a failed load is told.
     */
    private interface ErrorSink {
        void onError(int code, String msg);
    }

    KsLoadManager() {
    }

    /**
     * Answers a load on the main looper: a position id that is not positive fails, otherwise load runs.
     */
    private static void answer(KsScene scene, ErrorSink sink, Runnable load) {
        AdPlaceholder.onMain(() -> {
            if (scene.posId <= 0) {
                sink.onError(INVALID_POS_ID, INVALID_POS_ID_MSG);
            } else {
                load.run();
            }
        });
    }

    public void loadFullScreenVideoAd(KsScene scene, FullScreenVideoAdListener listener) {
        answer(scene, listener::onError, () -> {
            listener.onRequestResult(1);
            listener.onFullScreenVideoAdLoad(Collections.singletonList(new KsFullScreenVideoAd()));
        });
    }

    public void loadRewardVideoAd(KsScene scene, RewardVideoAdListener listener) {
        answer(scene, listener::onError, () -> {
            listener.onRequestResult(1);
            listener.onRewardVideoAdLoad(Collections.singletonList(new KsRewardVideoAd()));
        });
    }

    public void loadInterstitialAd(KsScene scene, InterstitialAdListener listener) {
        answer(scene, listener::onError, () -> {
            listener.onRequestResult(1);
            listener.onInterstitialAdLoad(Collections.singletonList(new KsInterstitialAd()));
        });
    }

    public void loadConfigFeedAd(KsScene scene, FeedAdListener listener) {
        answer(scene, listener::onError, () -> {
            List<KsFeedAd> ads = new ArrayList<>();
            for (int i = 0; i < Math.max(1, scene.adNum); i++) {
                ads.add(new KsFeedAd(scene));
            }
            listener.onFeedAdLoad(ads);
        });
    }

    public void loadSplashScreenAd(KsScene scene, SplashScreenAdListener listener) {
        answer(scene, listener::onError, () -> {
            listener.onRequestResult(1);
            listener.onSplashScreenAdLoad(new KsSplashScreenAd());
        });
    }
}
