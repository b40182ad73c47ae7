/*
 * Turns one TTRewardVideoAd's interaction events into calls on the owning adapter's
 * RewardListener, reached through the TTLoadListener that created it. Show, bar click, close,
 * video error and reward verification each map to one listener call; video complete and skip do
 * nothing. A close also posts a DismissRunnable that requests the next ad.
 */
package ad.mediation.reward;

import com.bytedance.sdk.openadsdk.TTRewardVideoAd;

import ad.message.ErrorMessages;
import union.sdk.common.util.ThreadUtil;

class TTInteractionListener implements TTRewardVideoAd.RewardAdInteractionListener{
    final TTLoadListener loadListener;

    TTInteractionListener(TTLoadListener loadListener){
        this.loadListener = loadListener;
    }

    @Override
    public void onAdShow() {
        this.loadListener.adapter.listener.onStart();
    }

    @Override
    public void onAdVideoBarClick() {
        this.loadListener.adapter.listener.onSkip();
    }

    @Override
    public void onAdClose() {
        this.loadListener.adapter.listener.onResume();
        // Reload is posted after onResume, so the rewarded flag is settled before the next
        // request.
        ThreadUtil.post(new DismissRunnable(this));
    }

    @Override
    public void onVideoComplete() {}

    @Override
    public void onVideoError() {
        this.loadListener.adapter.listener.onError(
                ErrorMessages.loadFailedMessage("Reward Video", "Video Error"));
    }

    @Override
    public void onRewardVerify(boolean b, int i, String s, int i1, String s1) {
        // All arguments are ignored; any verify call counts as the reward, whatever b holds.
        this.loadListener.adapter.listener.onVideoAdComplete();
    }

    @Override
    public void onSkippedVideo() {

    }
}
