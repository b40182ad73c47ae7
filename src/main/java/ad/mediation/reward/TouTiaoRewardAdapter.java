/*
 * Runs TTAdSdk reward videos. load checks for the SDK classes, creates a TTAdNative from the
 * activity and calls requestAd. requestAd builds an AdSlot for positionId and hands a new
 * TTLoadListener to loadRewardVideoAd. That listener stores the ad in rewardVideoAd, which show
 * plays, and its interaction listener requests again after each close through DismissRunnable. The
 * fields are package-private so those helpers can write them.
 */
package ad.mediation.reward;

import android.annotation.SuppressLint;
import android.app.Activity;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTRewardVideoAd;
import app.ad.model.AdPosition;
import app.ad.listener.VideoAdCallback;
import ad.message.ErrorMessages;
import union.sdk.common.util.CallbackGuard;
import union.sdk.common.util.ClassUtil;

public class TouTiaoRewardAdapter extends BaseRewardAdapter {
    /**
     * Written by TTLoadListener; it stays set after a show until a later load result replaces it.
     */
    TTRewardVideoAd rewardVideoAd;
    private TTAdNative adNative = null;

    /**
     * Needs adNative from load(...callback), since it is null before that. DismissRunnable also
     * calls this to reload.
     */
    final void requestAd(AdPosition position) {
        // Slot sizes, deep-link support and user id are the same for every position; only the code
        // id varies.
        AdSlot slot = new AdSlot.Builder().setCodeId(position.positionId)
                .setSupportDeepLink(true)
                .setExpressViewAcceptedSize(500.0F, 500.0F)
                .setImageAcceptedSize(1080, 1920)
                .setUserID("user123")
                .build();
        adNative.loadRewardVideoAd(slot, new TTLoadListener(this, position));
    }

    @Override
    public void show(Activity activity, AdPosition position) {
        if (this.rewardVideoAd != null) {
            this.rewardVideoAd.showRewardVideoAd(activity);
        } else {
            listener.onError(ErrorMessages.loadFailedMessage("Reward Video", "AD not ready now!"));
        }
    }

    @Override
    @SuppressLint("WrongConstant")
    public void load(Activity activity, AdPosition position, VideoAdCallback callback) {
        listener.setCallback(callback);
        listener.setPosition(position);
        // Unlike the other adapters, these failures go straight to the callback on the calling
        // thread, bypassing listener, so no error statistic is sent.
        if (ClassUtil.isClassMissing("com.bytedance.sdk.openadsdk.TTAdManager")) {
            if (CallbackGuard.isValid(callback)) {
                callback.onError(
                        ErrorMessages.loadFailedMessage("Reward Video",
                                ErrorMessages.classNotFoundMessage("com.bytedance.sdk.openadsdk.TTAdManager"))
                );
            }
            return;
        }

        if (ClassUtil.isClassMissing("com.bytedance.sdk.openadsdk.TTAdNative")) {
            if (CallbackGuard.isValid(callback)) {
                callback.onError(
                        ErrorMessages.loadFailedMessage("Reward Video",
                                ErrorMessages.classNotFoundMessage("com.bytedance.sdk.openadsdk.TTAdNative"))
                );
            }
            return;
        }
        // Recreated on every load, so reloads after a close use the TTAdNative from the latest
        // load.
        adNative = TTAdSdk.getAdManager().createAdNative(activity);
        requestAd(position);
    }
}
