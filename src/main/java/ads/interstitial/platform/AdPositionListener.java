/*
 * Declares loading an interstitial ad for a position with a listener, and showing that ad.
 */
package ads.interstitial.platform;

import android.app.Activity;

import app.ad.listener.InterstitialAdListener;
import app.ad.model.AdPosition;

public interface AdPositionListener {

    void loadAd(Activity activity, AdPosition adPosition, InterstitialAdListener listener);

    void showAd();

}
