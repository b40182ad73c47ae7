/*
 * Serves interstitials through the full-screen video API of TTAdSdk for the controller. The public
 * loadAd stores the activity and position, checks the SDK classes, creates a TTAdNative from the
 * activity and calls the private loadAd. The private loadAd reports the request and asks for a
 * full-screen video ad. The loaded ad is stored and given an interaction listener as soon as it
 * arrives, but the caller hears onStop only once the video is cached. showAd plays the stored ad
 * once and clears it, and closing the ad triggers the next request.
 */
package ads.interstitial.platform;

import android.app.Activity;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdConstant;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTFullScreenVideoAd;

import ad.message.ErrorMessages;
import app.ad.listener.InterstitialAdListener;
import app.ad.model.AdPosition;
import union.sdk.common.util.CallbackGuard;
import union.sdk.common.util.ClassUtil;
import union.sdk.stat.StatReporter;

/**
 * <b>描述</b>：头条插屏广告
 * <p>
 * <b>功能</b>：
 * <p>实现插屏接口，完成插屏广告的拉取、加载成功等操作，并进行相应的事件回调
 */

public class TouTiaoInterstitialAdapter extends InterstitialAdapterBase
{
    /**
     * Created on each public loadAd; post-close reloads reuse it.
     */
    private TTAdNative adNative = null;
    /**
     * Set when a load returns, before caching finishes, and nulled by showAd, so each loaded ad
     * can be shown once.
     */
    private TTFullScreenVideoAd fullScreenAd;
    private Activity activity;
    private AdPosition adInfo;

    /**
     * Attaches to the fullScreenAd field, which the load callback assigns just before calling
     * this.
     */
    private void bindAdListener(TTFullScreenVideoAd ad)
    {
        fullScreenAd.setFullScreenVideoAdInteractionListener(
                new TTFullScreenVideoAd.FullScreenVideoAdInteractionListener()
                {
                    /**
                     * 广告展示
                     */
                    @Override
                    public void onAdShow()
                    {
                        StatReporter.reportShow(adInfo, "3");
                    }

                    /**
                     * 视频播放bar点击
                     */
                    @Override
                    public void onAdVideoBarClick()
                    {
                        // A tap on the video bar is what this adapter reports as a click.
                        listener.onResume();
                    }

                    /**
                     * 视频跳过回调
                     */
                    @Override
                    public void onSkippedVideo()
                    {

                    }

                    /**
                     * 视频播放结束
                     */
                    @Override
                    public void onVideoComplete()
                    {

                    }

                    /**
                     * 广告全屏视频关闭回调，关闭后重新加载
                     */
                    @Override
                    public void onAdClose()
                    {
                        listener.onPause();
                        // The reload runs directly inside the close callback, with the stored
                        // position and the existing adNative.
                        loadAd(adInfo);
                    }
                });

    }

    /**
     * 上报请求，并按广告位ID请求头条全屏视频广告
     */
    private void loadAd(AdPosition adInfo)
    {
        // Reported before the request is issued, on the first load and on every post-close reload.
        StatReporter.reportRequest(adInfo, "3");
        //设置广告参数
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(adInfo.positionId) //广告位id
                .setExpressViewAcceptedSize(500, 500) //期望模板广告view的size
                .setSupportDeepLink(true)
                .build();
        //请求全屏视频广告
        adNative.loadFullScreenVideoAd(adSlot, new TTAdNative.FullScreenVideoAdListener()
        {
            /**
             * 广告请求失败
             * @param code 错误码
             * @param message 错误信息
             */
            @Override
            public void onError(int code, String message)
            {
                listener.onDownloadFail(ErrorMessages.loadFailedMessage("Interstitial", code, message));
            }

            /**
             * 获取全屏视频广告
             * @param ad 广告对象
             */
            @Override
            public void onFullScreenVideoAdLoad(TTFullScreenVideoAd ad)
            {
                // showAd already accepts the ad from this point, even though onStop waits for
                // caching.
                fullScreenAd = ad;
                bindAdListener(ad);
            }

            @Override
            public void onFullScreenVideoCached()
            {

            }

            /**
             * 广告视频缓存完成
             * @param ad 广告对象
             */
            @Override
            public void onFullScreenVideoCached(TTFullScreenVideoAd ad)
            {
                // Only the variant that receives the ad signals loaded; the no-argument variant
                // does nothing.
                listener.onStop();
            }
        });
    }

    /**
     * 展示已加载的插屏广告
     * <p>AdPositionListener接口对应的方法</p>
     */
    @Override
    public void showAd()
    {
        if (fullScreenAd != null && activity != null)
        {
            fullScreenAd.showFullScreenVideoAd(activity, TTAdConstant.RitScenes.GAME_GIFT_BONUS, null);
            // Clearing after the show means a second showAd fails as not ready until the
            // close-triggered reload delivers a new ad.
            fullScreenAd = null;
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
    public void loadAd(Activity activity, AdPosition adInfo, InterstitialAdListener adListener)
    {
        // Stored before the class checks, so they are set even when the load stops there.
        this.adInfo = adInfo;
        this.activity = activity;

        listener.setListener(adListener);
        listener.setPosition(adInfo);
        if (ClassUtil.isClassMissing("com.bytedance.sdk.openadsdk.TTAdManager"))
        {
            // The class-not-found failure goes straight to adListener, guarded by
            // CallbackGuard.isValid, rather than through the proxy, so it is not posted through
            // ThreadUtil.
            if (CallbackGuard.isValid(adListener))
            {
                adListener.onDownloadFail(ErrorMessages.loadFailedMessage("Interstitial", ErrorMessages.classNotFoundMessage("com.bytedance.sdk.openadsdk.TTAdManager")));

            }
            return;
        }
        if (ClassUtil.isClassMissing("com.bytedance.sdk.openadsdk.TTAdNative"))
        {
            if (CallbackGuard.isValid(adListener))
            {
                adListener.onDownloadFail(ErrorMessages.loadFailedMessage("Interstitial", ErrorMessages.classNotFoundMessage("com.bytedance.sdk.openadsdk.TTAdNative")));

            }
            return;
        }
        // 获得初始化广告api
        adNative = TTAdSdk.getAdManager().createAdNative(activity);
        loadAd(adInfo);
    }

}
