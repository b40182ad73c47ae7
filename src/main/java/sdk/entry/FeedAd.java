package sdk.entry;

import android.app.Activity;

import app.ad.listener.BannerAdListener;
import com.platform.entry.manager.feed.FeedAdManager;
import com.platform.entry.options.FeedAdOptions;

public class FeedAd {

    /**
     * Construction is the whole API: it starts the load and no handle is kept.
     */
    public FeedAd(Activity activity, String placementId, FeedAdOptions options, final BannerAdListener listener) {
        FeedAdManager.getInstance().load(activity, placementId, options, listener);
    }

}
