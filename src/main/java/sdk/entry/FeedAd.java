/*
 * Holds no state; its constructor only forwards the activity, placement, size options and listener
 * to NativeAdManager.loadAd.
 */
package sdk.entry;

import android.app.Activity;

import app.ad.listener.BannerAdListener;
import ads.nativead.adapter.NativeAdManager;
import mob.union.ad.size.AdSizeConfig;

public class FeedAd {

    public FeedAd(Activity activity, String placementId, AdSizeConfig options, final BannerAdListener listener) {
        NativeAdManager.getInstance().loadAd(activity, placementId, options, listener);
    }

}
