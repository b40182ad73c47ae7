/*
 * Adapts the TTAdNative full-screen video API to AdFormatLoader. load checks that the SDK classes
 * exist, creates an ad-native object for the activity and calls loadAd. loadAd builds an AdSlot
 * and hands the results to a ToutiaoLoadListener. That listener stores the loaded ad in the ad
 * field and forwards events, and show displays the stored ad.
 */
package ad.fullscreen;

import android.app.Activity;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdConstant;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTFullScreenVideoAd;

import app.ad.listener.RewardVideoListener;
import app.ad.model.AdPosition;

import ad.message.ErrorMessages;

import union.sdk.common.util.CallbackGuard;
import union.sdk.common.util.ClassUtil;

public class ToutiaoFullScreenLoader extends BaseFullScreenLoader {
    private TTAdNative adNative;
    /**
     * Package-private so ToutiaoLoadListener can store the loaded ad here.
     */
    TTFullScreenVideoAd ad;

    public ToutiaoFullScreenLoader() {
        super();
    }

    @Override
    public void show(Activity activity, AdPosition position) {
        if (ad != null) {
            ad.showFullScreenVideoAd(activity, TTAdConstant.RitScenes.GAME_GIFT_BONUS, null);
        }else {
            forwarder.onError(ErrorMessages.loadFailedMessage("Full Screen Video","AD not ready now!"));
        }
    }

    @Override
    public void load(Activity activity, AdPosition position, int orientation, RewardVideoListener callback) {
        forwarder.setCallback(callback);
        forwarder.setPosition(position);
        // A missing class goes to the callback directly and inline, without the forwarder's
        // logging or statistics, and only when CallbackGuard accepts the callback.
        if (ClassUtil.isClassMissing("com.bytedance.sdk.openadsdk.TTAdManager")) {
            if (CallbackGuard.isValid(callback)) {
                callback.onError(ErrorMessages.loadFailedMessage("Full Screen Video",ErrorMessages.classNotFoundMessage("com.bytedance.sdk.openadsdk.TTAdManager")));
            }
            return;
        }
        if (ClassUtil.isClassMissing("com.bytedance.sdk.openadsdk.TTAdNative")) {
            if (CallbackGuard.isValid(callback)) {
                callback.onError(ErrorMessages.loadFailedMessage("Full Screen Video",ErrorMessages.classNotFoundMessage("com.bytedance.sdk.openadsdk.TTAdNative")));
            }
            return;
        }
        adNative = TTAdSdk.getAdManager().createAdNative(activity);
        loadAd(position, orientation);
    }

    /**
     * Package-private so CloseNotifier can reload after a close. It reuses the adNative created by
     * the most recent load.
     */
    void loadAd(AdPosition position, int orientation) {
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(position.positionId)
                .setSupportDeepLink(true)
                .setImageAcceptedSize(1080, 1920)
                .setOrientation(orientation)
                .build();
        adNative.loadFullScreenVideoAd(adSlot, new ToutiaoLoadListener(this, position, orientation));
    }
}
