/*
 * Maps the interaction events of a loaded TTFullScreenVideoAd onto the owning loader's forwarder,
 * which it reaches through the ToutiaoLoadListener that created it.
 */
package ad.fullscreen;

import com.bytedance.sdk.openadsdk.TTFullScreenVideoAd;

import union.sdk.common.util.ThreadUtil;

class ToutiaoInteractionListener implements TTFullScreenVideoAd.FullScreenVideoAdInteractionListener {
    final ToutiaoLoadListener loadListener;

    ToutiaoInteractionListener(ToutiaoLoadListener loadListener) {
        this.loadListener = loadListener;
    }

    @Override
    public void onAdClose() {
        this.loadListener.loader.forwarder.onSkip();
        // The reload is posted as a CloseNotifier instead of running inline, after the skip has
        // gone to the forwarder.
        ThreadUtil.post(new CloseNotifier(this));
    }

    @Override
    public void onAdShow() {
        this.loadListener.loader.forwarder.onStart();
    }

    @Override
    public void onAdVideoBarClick() {
        this.loadListener.loader.forwarder.onAdVideoBarClick();
    }

    @Override
    public void onVideoComplete() {
        this.loadListener.loader.forwarder.onMuteChanged(false);
    }

    @Override
    public void onSkippedVideo() {
        this.loadListener.loader.forwarder.onMuteChanged(true);
    }

}
