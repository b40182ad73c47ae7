package sdk.ad.core.util.anim;

import android.app.Activity;
import android.app.ActivityOptions;
import android.os.Bundle;
import android.view.View;

/**
 * Start options of an activity that grows out of a view of the calling activity.
 */
public class ActivityOptionsFactory {
    /**
     * These fields are package-private so that ActivityAnimator can read them.
     */
    final Activity activity;
    final Bundle options;

    private ActivityOptionsFactory(Activity activity, Bundle options) {
        this.activity = activity;
        this.options = options;
    }

    public static ActivityOptionsFactory fromView(Activity activity, View view) {
        // The new page grows from the view's full bounds, starting at the view's top-left corner.
        return new ActivityOptionsFactory(activity, ActivityOptions.makeScaleUpAnimation(
                view, 0, 0, view.getWidth(), view.getHeight()).toBundle());
    }
}
