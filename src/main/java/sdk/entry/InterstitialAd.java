/*
 * Serves one placement through PositionAdManager: the constructor starts loading, isReady queries
 * by placement id, and show hands the show call to ThreadUtil.post as a Runnable rather than
 * calling it directly.
 */
package sdk.entry;

import android.app.Activity;

import app.ad.listener.VideoAdCallback;
import ad.mediation.reward.PositionAdManager;
import union.sdk.common.util.ThreadUtil;

public class InterstitialAd {
	
	private Activity activity;
	private String placementId = "";
	private VideoAdCallback listener;

	public InterstitialAd(Activity activity, String placementId, VideoAdCallback listener) {
		this.activity = activity;
		this.placementId = placementId;
		this.listener = listener;
		register();
	}

	private void register() {
		PositionAdManager.getInstance().load(activity, placementId, listener);
	}

	public boolean isReady() {
		return PositionAdManager.getInstance().isReady(placementId);
	}

	public void show() {
		ThreadUtil.post(new Runnable() {
			@Override
			public void run() {
				PositionAdManager.getInstance().show(activity, placementId);
			}
		});
	}

}
