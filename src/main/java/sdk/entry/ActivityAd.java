/*
 * Registers the listener with BannerManager at construction, and show later asks BannerManager to
 * load into the activity. The activity is held through a weak reference, so this object does not
 * keep a finished activity alive; once it has been collected, show reports "Activity is null" to
 * the listener.
 */
package sdk.entry;

import android.app.Activity;

import ad.banner.BannerManager;
import app.ad.listener.ViewAdListener;

import java.lang.ref.WeakReference;

/**
 * 横幅广告
 */
public class ActivityAd {
    private WeakReference<Activity> activityRef;
    private String unitId = "";
    private ViewAdListener listener;

    public ActivityAd(Activity activity, String unitId, ViewAdListener listener) {
        this.activityRef = new WeakReference<>(activity);
        this.unitId = unitId;
        this.listener = listener;
        BannerManager.getInstance().register(unitId, listener);
    }

    public void show() {
        if (activityRef != null && activityRef.get() != null) {
            BannerManager.getInstance().load(activityRef.get(), unitId);
        } else {
            if (listener != null) {
                listener.onFailed("Activity is null");
            }
        }
    }
}
