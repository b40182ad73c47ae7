/*
 * Loads a banner through the UnifiedBannerView library and adapts its listener events to a
 * ViewAdListener. doLoad checks the activity and that the library class is present, then builds a
 * fresh view that uses this object as its listener and requests an ad. A received ad is handed to
 * onViewClick on a posted task and a click goes to onLoaded. Closing goes to onDismiss and no fill
 * to onFailed. Receipt and click are also reported to StatReporter.
 */
package ad.banner;

import android.app.Activity;
import android.view.ViewGroup;

import com.qq.e.ads.banner2.UnifiedBannerADListener;
import com.qq.e.ads.banner2.UnifiedBannerView;
import com.qq.e.comm.util.AdError;

import app.ad.listener.ViewAdListener;
import union.sdk.common.util.CallbackGuard;
import union.sdk.common.util.ClassUtil;
import union.sdk.common.util.Logger;
import union.sdk.common.util.ThreadUtil;
import ad.message.ErrorMessages;
import union.sdk.stat.StatReporter;

public class GdtBanner extends BannerBase implements UnifiedBannerADListener {
    private UnifiedBannerView bannerView = null;
    private ViewAdListener callback;

    public GdtBanner() {
    }

    private UnifiedBannerView createBannerView() {
        // A previous view still attached to a layout is detached and destroyed before it is
        // replaced; a detached earlier view is simply dropped.
        if (bannerView != null && bannerView.getParent() != null) {
            ViewGroup parent = (ViewGroup) bannerView.getParent();
            parent.removeView(bannerView);
            bannerView.destroy();
        }
        // Needs the activity and adUnit set by BannerBase.load, so it is called only from doLoad
        // after the activity check.
        bannerView = new UnifiedBannerView(getActivity(), adUnit.positionId, this);
        bannerView.setRefresh(0);
        return bannerView;
    }

    @Override
    protected void doLoad(ViewAdListener callback) {
        Activity activity = getActivity();
        this.callback = callback;
        if (activity == null) {
            // Called without CallbackGuard, so callback must be non-null for this branch.
            callback.onFailed(ErrorMessages.loadFailedMessage("Banner", "Activity is null"));
            return;
        }

        // Loading continues only when ClassUtil.isClassMissing returns false for this class name.
        if (ClassUtil.isClassMissing("com.qq.e.ads.banner2.UnifiedBannerView")) {
            if (CallbackGuard.isValid(callback)) {
                callback.onFailed(
                        ErrorMessages.loadFailedMessage(
                                "Banner",
                                ErrorMessages.classNotFoundMessage("com.qq.e.ads.banner2.UnifiedBannerView")
                        )
                );
            }
            return;
        }
        //初始化并load
        final UnifiedBannerView bannerView = createBannerView();
        bannerView.loadAD();
    }

    /**
     * 广告曝光回调
     */
    @Override
    public void onADExposure() {
        Logger.info("GDT", "onADExposure");
    }

    /**
     * 广告被点击回调
     */
    @Override
    public void onADClicked() {
        if (CallbackGuard.isValid(callback)) {
            callback.onLoaded();
            StatReporter.reportClick(adUnit, "1");
        }
    }

    /**
     * 广告关闭回调
     */
    @Override
    public void onADClosed() {
        if (CallbackGuard.isValid(callback)) {
            callback.onDismiss();
        }
    }

    /**
     * 离开app回调，点击已由 onADClicked() 处理
     */
    @Override
    public void onADLeftApplication() {
    }

    /**
     * 广告请求成功
     */
    @Override
    public void onADReceive() {
        // Delivery is posted through ThreadUtil, and bannerView is read when the task runs, so the
        // caller gets the view that is current at that moment.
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
    public void onADOpenOverlay() {

    }

    @Override
    public void onADCloseOverlay() {

    }


    /**
     * 广告无填充
     * @param error 错误信息
     */
    @Override
    public void onNoAD(AdError error) {
        // A null error ends here with no callback, so the holder neither counts a failure nor
        // moves on.
        if (error == null) {
            return;
        }
        if (CallbackGuard.isValid(callback)) {
            callback.onFailed(ErrorMessages.loadFailedMessage("Banner", error.getErrorCode(), error.getErrorMsg()));
        }
    }
}
