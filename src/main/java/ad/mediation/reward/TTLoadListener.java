/*
 * Receives load results for one TouTiaoRewardAdapter request and remembers its position so the
 * dismiss path can request it again. A loaded ad is stored on the adapter and given a
 * TTInteractionListener at once, but the caller hears it is ready only from the cached callback
 * that takes the ad.
 */
package ad.mediation.reward;

import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTRewardVideoAd;

import app.ad.model.AdPosition;
import ad.message.ErrorMessages;
import union.sdk.common.util.Logger;

class TTLoadListener implements TTAdNative.RewardVideoAdListener{
    final TouTiaoRewardAdapter adapter;
    final AdPosition adPosition;

    TTLoadListener(TouTiaoRewardAdapter adapter, AdPosition adPosition){
        this.adapter = adapter;
        this.adPosition = adPosition;
    }

    @Override
    public void onError(int code, String message) {
        adapter.listener.onError(ErrorMessages.loadFailedMessage("Reward Video", code, message));
    }

    @Override
    public void onRewardVideoAdLoad(TTRewardVideoAd ttRewardVideoAd) {
        // Overwrites any earlier ad, so show plays the newest one even before its video is cached.
        this.adapter.rewardVideoAd = ttRewardVideoAd;
        this.adapter.rewardVideoAd.setRewardAdInteractionListener(new TTInteractionListener(this));
    }

    @Override
    public void onRewardVideoCached() {

    }

    @Override
    public void onRewardVideoCached(TTRewardVideoAd ttRewardVideoAd) {
        Logger.info("video", "onRewardVideoCached");
        // Only this overload signals loaded; the no-argument one is empty.
        this.adapter.listener.onPause();
    }
}
