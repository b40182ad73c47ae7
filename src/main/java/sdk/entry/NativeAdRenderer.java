package sdk.entry;

import android.app.Activity;
import android.view.ViewGroup;

import app.ad.listener.SplashAdListener;
import com.platform.entry.manager.nativead.NativeAdManager;

public class NativeAdRenderer {
	/**
	 * Each call goes straight to the shared manager; this renderer holds no state.
	 */
	public void show(Activity activity, ViewGroup adContainer, String placementId, SplashAdListener listener) {
		NativeAdManager.getInstance().show(activity, adContainer, placementId, listener);
	}
}
