/*
 * Adapts the InterstitialVideoLoader wrapper to the controller's interstitial interface. Each
 * public loadAd builds a new loader from the position's placementId and positionId. It installs a
 * callback that maps SDK events onto the proxy and starts a load. After a close, the same loader
 * reloads in a posted runnable and the loaded flag is set. From then on the load-success and
 * show-fail callbacks are silenced, so the caller hears of success only once per public load.
 */
package ads.interstitial.platform;

import android.app.Activity;

import com.mbridge.msdk.out.o;
import com.mbridge.msdk.out.u;

import ad.message.ErrorMessages;
import app.ad.listener.InterstitialAdListener;
import app.ad.model.AdPosition;
import union.sdk.common.util.ClassUtil;
import union.sdk.common.util.ThreadUtil;
import thirdparty.mbridge.InterstitialVideoCallback;
import thirdparty.mbridge.InterstitialVideoLoader;
import union.sdk.stat.StatReporter;

/**
 * <b>描述</b>：MBridge插屏广告
 * <p>
 * <b>功能</b>：
 * <p>实现插屏接口，完成插屏广告的拉取、加载成功等操作，并进行相应的事件回调
 */

public class MobInterstitialAdapter extends InterstitialAdapterBase
{
    /**
     * Replaced on each public loadAd; being non-null is all showAd checks before calling show.
     */
    private InterstitialVideoLoader mbAd;

    /**
     * 展示已加载的插屏广告
     * <p>AdPositionListener接口对应的方法</p>
     */
    @Override
    public void showAd()
    {
        if (ClassUtil.isClassMissing("com.mbridge.msdk.interstitialvideo.out.MBInterstitialVideoHandler"))
        {
            // The class check is repeated at show time as well as at load time.
            listener.onDownloadFail(ErrorMessages.loadFailedMessage("Interstitial", ErrorMessages.classNotFoundMessage("com.mbridge.msdk.interstitialvideo.out.MBInterstitialVideoHandler")));
            return;
        }

        if (mbAd != null)
        {
            // show is posted through ThreadUtil rather than called directly.
            ThreadUtil.post(new Runnable()
            {
                @Override
                public void run()
                {
                    mbAd.show();
                }
            });
        } else
        {
            listener.onDownloadFail(ErrorMessages.loadFailedMessage("Interstitial", "AD not ready now!"));
        }
    }

    /**
     * 依据不同的广告位，加载插屏
     * <p>AdPositionListener接口对应的方法</p>
     *
     * @param activity   上下文
     * @param adInfo     adInfo
     * @param adListener adListener
     */
    @Override
    public void loadAd(Activity activity, final AdPosition adInfo, InterstitialAdListener adListener)
    {
        listener.setListener(adListener);
        listener.setPosition(adInfo);
        if (ClassUtil.isClassMissing("com.mbridge.msdk.interstitialvideo.out.MBInterstitialVideoHandler"))
        {
            listener.onDownloadFail(ErrorMessages.loadFailedMessage("Interstitial", ErrorMessages.classNotFoundMessage("com.mbridge.msdk.interstitialvideo.out.MBInterstitialVideoHandler")));
            return;
        }
        // Reset so callbacks from this new loader reach the caller until the first close-triggered
        // reload.
        loaded.set(false);
        mbAd = new InterstitialVideoLoader(activity, adInfo.placementId, adInfo.positionId);
        mbAd.setCallback(new InterstitialVideoCallback()
        {
            /**
             * 广告展示，上报展示
             * @param mBridgeIds mBridgeIds
             */
            @Override
            public void onAdShow(o mBridgeIds)
            {
                StatReporter.reportShow(adInfo, "3");
            }

            /**
             * 关闭广告，关闭后重新加载
             * @param mBridgeIds mBridgeIds
             * @param unitId unitId
             */
            @Override
            public void onAdClose(o mBridgeIds, u unitId)
            {
                // The close is reported first; inside the runnable the order is load, report the
                // request, then set loaded.
                listener.onPause();
                ThreadUtil.post(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        mbAd.load();
                        StatReporter.reportRequest(adInfo, "3");
                        loaded.set(true);
                    }
                });
            }

            /**
             * 广告播放失败
             * @param mBridgeIds mBridgeIds
             * @param s s
             */
            @Override
            public void onShowFail(o mBridgeIds, String s)
            {
                // Show failures after the first close are swallowed; before it they become
                // download failures.
                if (loaded.get()) // 关闭后重新加载时不再回调失败
                {
                    return;
                }
                listener.onDownloadFail(ErrorMessages.loadFailedMessage("Interstitial", s));
            }

            @Override
            public void onVideoComplete(o mBridgeIds)
            {

            }

            @Override
            public void onAdCloseWithReward(o mBridgeIds, u unitId)
            {

            }

            /**
             * 广告加载失败
             * @param mBridgeIds mBridgeIds
             * @param s String
             */
            @Override
            public void onLoadFail(o mBridgeIds, String s)
            {
                // Load failures are not gated by loaded, so a failed post-close reload is still
                // forwarded.
                listener.onDownloadFail(ErrorMessages.loadFailedMessage("Interstitial", s));
            }

            /**
             * 广告已就绪
             * @param mBridgeIds mBridgeIds
             */
            @Override
            public void onLoadSuccess(o mBridgeIds)
            {
                // Example: loadAd then onLoadSuccess gives onStop; show and close trigger a reload
                // that sets loaded, so the next onLoadSuccess returns early, yet showAd still
                // works because mbAd is kept.
                if (loaded.get()) // 关闭后重新加载时不再回调加载成功
                {
                    return;
                }
                listener.onStop();
            }

            @Override
            public void onVideoStart(o mBridgeIds)
            {

            }

            @Override
            public void onLoadStart(o mBridgeIds)
            {

            }

            /**
             * 广告点击
             * @param mBridgeIds mBridgeIds
             */
            @Override
            public void onAdClick(o mBridgeIds)
            {
                listener.onResume();
            }
        });
        mbAd.load();
        // Reported once per public load, after the first load call.
        StatReporter.reportRequest(adInfo, "3");
    }
}
