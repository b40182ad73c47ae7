/*
 * Runnable posted after a full-screen ad closes. It asks the same ToutiaoFullScreenLoader to load
 * a new ad with the stored position and orientation, then reports the request.
 */
package ad.fullscreen;

import union.sdk.stat.StatReporter;

class CloseNotifier implements Runnable {

    final ToutiaoInteractionListener interactionListener;

    CloseNotifier(ToutiaoInteractionListener interactionListener) {
        this.interactionListener=interactionListener;
    }

    @Override
    public void run() {
        ToutiaoLoadListener loadListener = interactionListener.loadListener;
        loadListener.loader.loadAd(loadListener.position, loadListener.orientation);
        StatReporter.reportRequest(loadListener.position, "6");
    }
}
