/*
 * Posted by TTInteractionListener when an ad closes. It asks the owning TouTiaoRewardAdapter for a
 * fresh ad at the same position and reports that request, reaching both through the interaction
 * listener's TTLoadListener.
 */
package ad.mediation.reward;

import union.sdk.stat.StatReporter;

class DismissRunnable implements Runnable {
    final TTInteractionListener interactionListener;

    DismissRunnable(TTInteractionListener interactionListener){
        this.interactionListener = interactionListener;
    }

    @Override
    public void run() {
        TTLoadListener loadListener = this.interactionListener.loadListener;
        loadListener.adapter.requestAd(loadListener.adPosition);
        StatReporter.reportRequest(loadListener.adPosition, "5");
    }
}
