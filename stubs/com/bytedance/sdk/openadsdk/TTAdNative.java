package com.bytedance.sdk.openadsdk;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import thirdparty.AdPlaceholder;

/**
 * Stand-in for the TouTiao (com.bytedance) ad SDK's ad loader, the vendor ad service is not rebuilt.
 * Each load answers on the main looper with placeholder ads; an empty code id fails.
 */
public class TTAdNative {
    private static final int EMPTY_CODE_ID = 40006;
    private static final String EMPTY_CODE_ID_MSG = "code id is empty";

    private final Context context;

    public interface NativeExpressAdListener {
        void onError(int code, String message);

        void onNativeExpressAdLoad(List<TTNativeExpressAd> ads);
    }

    public interface FullScreenVideoAdListener {
        void onError(int code, String message);

        void onFullScreenVideoAdLoad(TTFullScreenVideoAd ad);

        void onFullScreenVideoCached();

        void onFullScreenVideoCached(TTFullScreenVideoAd ad);
    }

    public interface RewardVideoAdListener {
        void onError(int code, String message);

        void onRewardVideoAdLoad(TTRewardVideoAd ad);

        void onRewardVideoCached();

        void onRewardVideoCached(TTRewardVideoAd ad);
    }

    public interface SplashAdListener {
        void onError(int code, String message);

        void onTimeout();

        void onSplashAdLoad(TTSplashAd ad);
    }

    TTAdNative(Context context) {
        this.context = context;
    }

    public void loadBannerExpressAd(AdSlot slot, NativeExpressAdListener listener) {
        loadNativeExpressAd(slot, listener);
    }

    public void loadNativeExpressAd(final AdSlot slot, final NativeExpressAdListener listener) {
        AdPlaceholder.onMain(() -> {
            if (!slot.hasCodeId()) {
                listener.onError(EMPTY_CODE_ID, EMPTY_CODE_ID_MSG);
                return;
            }
            List<TTNativeExpressAd> ads = new ArrayList<>();
            for (int i = 0; i < Math.max(1, slot.adCount); i++) {
                ads.add(new TTNativeExpressAd(context, slot));
            }
            listener.onNativeExpressAdLoad(ads);
        });
    }

    public void loadFullScreenVideoAd(final AdSlot slot, final FullScreenVideoAdListener listener) {
        AdPlaceholder.onMain(() -> {
            if (!slot.hasCodeId()) {
                listener.onError(EMPTY_CODE_ID, EMPTY_CODE_ID_MSG);
                return;
            }
            TTFullScreenVideoAd ad = new TTFullScreenVideoAd();
            listener.onFullScreenVideoAdLoad(ad);
            listener.onFullScreenVideoCached();
            listener.onFullScreenVideoCached(ad);
        });
    }

    public void loadRewardVideoAd(final AdSlot slot, final RewardVideoAdListener listener) {
        AdPlaceholder.onMain(() -> {
            if (!slot.hasCodeId()) {
                listener.onError(EMPTY_CODE_ID, EMPTY_CODE_ID_MSG);
                return;
            }
            TTRewardVideoAd ad = new TTRewardVideoAd();
            listener.onRewardVideoAdLoad(ad);
            listener.onRewardVideoCached();
            listener.onRewardVideoCached(ad);
        });
    }

    /**
     * The placeholder answers at once, so the timeout is never reached.
     */
    public void loadSplashAd(final AdSlot slot, final SplashAdListener listener, int timeoutMillis) {
        AdPlaceholder.onMain(() -> {
            if (!slot.hasCodeId()) {
                listener.onError(EMPTY_CODE_ID, EMPTY_CODE_ID_MSG);
                return;
            }
            listener.onSplashAdLoad(new TTSplashAd(context));
        });
    }
}
