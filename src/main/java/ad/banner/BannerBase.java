/*
 * Base for the banner platforms. load stores the activity weakly, along with the position, and
 * then hands off to the subclass's doLoad, which reads both through getActivity and adUnit.
 */
package ad.banner;

import android.app.Activity;

import app.ad.listener.ViewAdListener;
import app.ad.model.AdPosition;

import java.lang.ref.WeakReference;

/**
 * 第三方平台抽象。
 * 实现类负责检查第三方平台的依赖是否存在并加载广告
 */
public abstract class BannerBase implements BannerPlatform {

    protected WeakReference<Activity> activityRef;
    protected AdPosition adUnit;

    /**
     * Returns null once the activity has been collected or is finishing, so subclasses must check
     * the result before building views.
     */
    public Activity getActivity() {
        if (activityRef != null) {
            final Activity activity = activityRef.get();
            if (activity != null && !activity.isFinishing()) {
                return activity;
            }
        }
        return null;
    }

    @Override
    public void load(Activity activity, AdPosition adUnit, ViewAdListener callback) {
        this.activityRef = new WeakReference<>(activity);
        this.adUnit = adUnit;
        doLoad(callback);
    }

    protected abstract void doLoad(ViewAdListener callback);
}
