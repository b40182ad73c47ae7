/*
 * Starts loading a placement through AdPositionManager at construction, and show later displays it
 * by placement id through ThreadUtil.post. Only the placement id is kept here; the activity and
 * listener go straight to the manager.
 */
package sdk.entry;

import android.app.Activity;

import ads.interstitial.platform.AdPositionManager;
import app.ad.listener.InterstitialAdListener;
import union.sdk.common.util.ThreadUtil;

/**
 * 插屏广告
 */
public class SplashAd {

	private String placementId = "";

	public SplashAd(Activity activity, String placementId, InterstitialAdListener listener) {
		this.placementId = placementId;
		register(activity, placementId, listener);
	}

	private void register(Activity activity, String placementId, InterstitialAdListener listener) {
		AdPositionManager.getInstance().loadAd(activity, placementId, listener);
	}

	public void show() {
		ThreadUtil.post(new Runnable() {
			@Override
			public void run() {
				AdPositionManager.getInstance().showAd(placementId);
			}
		});
	}

}
