/*
 * Serves one placement through AdManager: construction starts the load with the orientation and
 * listener, isReady asks the manager about the placement, and show hands the show call to
 * ThreadUtil.post as a Runnable rather than calling it directly. The activity is held strongly for
 * as long as this object lives.
 */
package sdk.entry;

import android.app.Activity;

import app.ad.listener.RewardVideoListener;
import ad.fullscreen.AdManager;
import union.sdk.common.util.ThreadUtil;

public class BannerAd {
	private Activity activity;
	private String placementId = "";
	private int orientation;
	private RewardVideoListener listener;

	public BannerAd(Activity activity, String placementId, int orientation, RewardVideoListener listener) {
		this.activity = activity;
		this.placementId = placementId;
		this.listener = listener;
		this.orientation = orientation;
		// Loading starts in the constructor; the int is the ad's orientation (2 = landscape).
		register();
	}

	private void register() {
		AdManager.getInstance().load(activity, placementId, orientation, listener);
	}

	public boolean isReady() {
		return AdManager.getInstance().isReady(placementId);
	}
	
	public void show() {
		ThreadUtil.post(new Runnable() {
			@Override
			public void run() {
				AdManager.getInstance().show(activity, placementId);
			}
		});
	}
}
