/*
 * Loads a banner through an object of type h and adapts the b_2 callbacks to a ViewAdListener.
 * doLoad stores the activity and the callback and checks that MBBannerView can be found.
 * createBannerView then configures the object, registers this class as its listener and calls a()
 * on it. The object is kept between loads until e releases it. b reports a click, c hands over the
 * view and a with a message reports a failure.
 */
package ad.banner;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.mbridge.msdk.out.b_2;
import com.mbridge.msdk.out.c_2;
import com.mbridge.msdk.out.h;
import com.mbridge.msdk.out.o;

import ad.message.ErrorMessages;
import app.ad.listener.ViewAdListener;
import union.sdk.common.util.ActivityUtil;
import union.sdk.common.util.CallbackGuard;
import union.sdk.common.util.ClassUtil;
import union.sdk.common.util.Logger;
import union.sdk.common.util.ThreadUtil;
import union.sdk.stat.StatReporter;

/**
 * Mintegral Banner 广告实现
 */
public class MobBanner extends BannerBase implements b_2 {
    private static final String TAG = "b$e";

    /**
     * Set on each doLoad from getActivity and used by createBannerView for the view and its dp
     * conversion.
     */
    private Activity activity;
    private h bannerView;
    private ViewAdListener callback;


    private void createBannerView() {
        // Built once and reused while non-null, with layout params of 320 by 50 dp converted
        // through ActivityUtil.dpToPx; later loads only reconfigure it.
        if (bannerView == null) {
            bannerView = new h(activity);
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ActivityUtil.dpToPx(activity, 320.0F), ActivityUtil.dpToPx(activity, 50.0F));
            bannerView.setLayoutParams(layoutParams);
        }
        Logger.info(TAG, "unityId = " + adUnit.positionId);
        // 横幅尺寸 320x50
        bannerView.a(
                new c_2(4, 320, 50),
                adUnit.placementId,
                adUnit.positionId
        );
        bannerView.setAllowShowCloseBtn(true);
        bannerView.setRefreshTime(0);
        // This object is set as the listener before the final call to a(), so the events that
        // follow reach it.
        bannerView.setBannerAdListener(this);
        bannerView.a();
        Logger.info(TAG, "load");
    }

    @Override
    protected void doLoad(ViewAdListener callback) {
        activity = getActivity();
        this.callback = callback;
        //防止上下文是否有效
        if (activity == null) {
            // Goes to the callback without a CallbackGuard check, so callback must be non-null
            // here.
            callback.onFailed(ErrorMessages.loadFailedMessage("Banner", "Activity is null"));
            return;
        }

        //防止第三方sdk的依赖没有引入
        if (ClassUtil.isClassMissing("com.mbridge.msdk.out.MBBannerView")) {
            if (CallbackGuard.isValid(callback)) {
                callback.onFailed(
                        ErrorMessages.loadFailedMessage(
                                "Banner",
                                ErrorMessages.classNotFoundMessage("com.mbridge.msdk.out.MBBannerView")
                        )
                );
            }
            return;
        }

        //初始化并load
        createBannerView();
    }

    @Override
    public void a(o ids) {

    }

    @Override
    public void b(o ids) {
        if (CallbackGuard.isValid(callback)) {
            callback.onLoaded();
            StatReporter.reportClick(adUnit, "1");
        }
    }

    @Override
    public void c(o ids) {
        // Posted through ThreadUtil; the view passed on is whatever bannerView holds when the task
        // runs.
        ThreadUtil.post(new Runnable() {
            @Override
            public void run() {
                if (CallbackGuard.isValid(callback)) {
                    callback.onViewClick(bannerView);
                    StatReporter.reportShow(adUnit, "1");
                }
            }
        });
    }

    @Override
    public void d(o ids) {
    }

    @Override
    public void e(o ids) {
        // A released view loads no more, so createBannerView builds a new one on the next load.
        bannerView.b();
        if (bannerView.getParent() != null) {
            ViewGroup parent = (ViewGroup) bannerView.getParent();
            parent.removeView(bannerView);
        }
        bannerView = null;

        if (CallbackGuard.isValid(callback)) {
            callback.onDismiss();
        }
    }

    @Override
    public void a(o ids, String message) {
        if (CallbackGuard.isValid(callback)) {
            callback.onFailed(ErrorMessages.loadFailedMessage("Banner", message));
        }
    }
}
