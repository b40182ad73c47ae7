/*
 * Runs one banner request for a position group and tries its positions in turn. load records the
 * activity, wraps the caller's callback in a BannerListener and starts at the current index.
 * loadPosition builds the platform through BannerFactory. It counts each platform failure in the
 * shared attempts field and moves on through next until the count reaches size. An onViewClick
 * from the platform resets the count and logs a success.
 */
package ad.banner;

import android.app.Activity;
import android.view.View;

import ad.base.AdHolderBase;
import app.ad.listener.ViewAdListener;
import app.ad.model.AdPosition;
import app.ad.model.AdPositionGroup;
import union.sdk.common.util.AdFailureLogger;
import union.sdk.stat.StatReporter;
import ad.message.ErrorMessages;

import java.lang.ref.WeakReference;

/**
 * 广告平台包装类，主要为工厂管理类提供服务
 */
class BannerHolder extends AdHolderBase {
    private static final String TAG = "d";
    private WeakReference<Activity> activityRef;
    private BannerPlatform platform;
    private BannerListener listener;

    public BannerHolder(AdPositionGroup adPositionGroup) {
        super(adPositionGroup);
    }

    /**
     * Each call replaces the activity reference and the listener, so callbacks from a later load
     * go to the newest caller.
     */
    public void load(Activity  activity, ViewAdListener callback) {
        this.activityRef = new WeakReference<Activity>(activity);
        this.listener = new BannerListener(callback);
        //如果没有此posId的元数据
        if (positionMeta == null) {
            listener.onFailed("Can not load ad,please check the posId is correct");
            return;
        }

        // Only index is loaded here. Later positions are reached through next after
        // failures.
        if (hasPositions()) {
            loadAt(index);
            return;
        }
        listener.onFailed("Not found the target ad platform");
    }

    @Override
    protected void loadPosition(AdPosition  ad) {
        final BannerFactory factory = BannerFactory.getInstance();
        //创建广告平台
        platform = factory.create(ad);
        // A platform the factory cannot build fails the whole load at once: attempts stays
        // unchanged and no other position is tried.
        if (platform == null) {
            listener.onFailed(ErrorMessages.platformNotFoundMessage(ad.platformName));
            return;
        }

        //上报统计数据
        StatReporter.reportRequest(ad, "1");

        //执行加载操作
        if (activityRef != null && activityRef.get() != null) {
            // The platform is loaded only while the activity is still referenced. The anonymous
            // listener adapts the platform's events to the attempt counting below.
            platform.load(activityRef.get(), ad, new ViewAdListener() {
                @Override
                public void onViewClick(View view) {
                    listener.onViewClick(view);
                    // A delivered view counts as success, so the next run of failures starts
                    // counting from zero.
                    attempts = 0;
                    AdFailureLogger.logSuccess(TAG, ad);
                }

                @Override
                public void onFailed(String message) {
                    // For example, with size 3, the first two failures each move on
                    // through next. The third is passed to the caller and resets the count to
                    // 0.
                    attempts++;
                    //统计加载失败的错误信息
                    AdFailureLogger.logFailure(TAG ,  attempts , index ,  ad , message);
                    if (attempts >= size) {
                        listener.onFailed(message);
                        attempts = 0;
                    } else {
                        next();
                    }
                }

                @Override
                public void onLoaded() {
                    listener.onLoaded();
                }

                @Override
                public void onDismiss() {
                    listener.onDismiss();
                }
            });
        }
    }
}
