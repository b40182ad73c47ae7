/*
 * Holds no state; it forwards the activity, container, placement and listener straight to
 * SplashAdManager.show.
 */
package sdk.entry;

import android.app.Activity;
import android.view.ViewGroup;

import app.ad.listener.SplashAdListener;
import app.splash.SplashAdManager;

public class NativeAdRenderer {
	public void show(Activity activity, ViewGroup adContainer, String placementId, SplashAdListener listener) {
		SplashAdManager.getInstance().show(activity, adContainer, placementId, listener);
	}
}
