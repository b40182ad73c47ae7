/*
 * Receives the result of one full-screen video request. It keeps the loader, position and
 * orientation behind that request, so the interaction listener and CloseNotifier can reload with
 * the same values.
 */
package ad.fullscreen;

import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTFullScreenVideoAd;

import app.ad.model.AdPosition;

import ad.message.ErrorMessages;

class ToutiaoLoadListener implements TTAdNative.FullScreenVideoAdListener {
    final AdPosition position;
    final ToutiaoFullScreenLoader loader;
    final int orientation;

    ToutiaoLoadListener(ToutiaoFullScreenLoader loader, AdPosition position, int orientation) {
        this.loader=loader;
        this.position=position;
        this.orientation=orientation;
    }

    @Override
    public void onError(int code, String message) {
        this.loader.forwarder.onError(ErrorMessages.loadFailedMessage("Full Screen Video",code, message));
    }

    @Override
    public void onFullScreenVideoAdLoad(TTFullScreenVideoAd ad) {
        loader.ad = ad;
        // The ad is stored and wired up here, but loaded is signalled only from the cached
        // callback that receives the ad.
        loader.ad.setFullScreenVideoAdInteractionListener(new ToutiaoInteractionListener(this));
    }


    @Override
    public void onFullScreenVideoCached() {

    }

    @Override
    public void onFullScreenVideoCached(TTFullScreenVideoAd ttFullScreenVideoAd) {
        loader.forwarder.onComplete();
    }
}
