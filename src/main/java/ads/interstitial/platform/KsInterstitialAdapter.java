/*
 * Loads and shows interstitials through the KsAdSDK load manager for the controller. The public
 * loadAd stores the position and activity, runs the private loadAd, and reports the request. The
 * private loadAd clears any held ad and requests a new one. When the ad arrives it keeps the first
 * one, builds a sound-on play config and attaches the interaction listener before signalling
 * onStop. showAd plays whatever ad is held, and a close posts a reload, which clears the held ad
 * until the next one arrives.
 */
package ads.interstitial.platform;

import android.app.Activity;

import com.kwad.sdk.api.KsAdSDK;
import com.kwad.sdk.api.KsInterstitialAd;
import com.kwad.sdk.api.KsLoadManager;
import com.kwad.sdk.api.KsScene;
import com.kwad.sdk.api.KsVideoPlayConfig;

import ad.message.ErrorMessages;
import app.ad.listener.InterstitialAdListener;
import app.ad.model.AdPosition;
import union.sdk.common.util.ClassUtil;
import union.sdk.common.util.Logger;
import union.sdk.common.util.ThreadUtil;
import union.sdk.stat.StatReporter;

import java.util.List;

/**
 * <b>描述</b>：快手插屏广告
 * <p>
 * <b>功能</b>：
 * <p>实现插屏接口，完成插屏广告的拉取、加载成功等操作，并进行相应的事件回调
 */

public class KsInterstitialAdapter extends InterstitialAdapterBase
{
    private static final String TAG = KsInterstitialAdapter.class.getSimpleName();
    private KsInterstitialAd ksAd;
    private Activity activity;
    /**
     * Rebuilt on each successful load and passed to showInterstitialAd together with the stored
     * activity.
     */
    private KsVideoPlayConfig playConfig;
    private AdPosition adInfo;


    /**
     * 清空已加载的广告，按广告位ID请求快手插屏广告
     * <p>加载成功后保存广告、设置播放配置和交互监听</p>
     */
    private void loadAd()
    {
        // Clearing ksAd first makes showAd fail with "AD not ready now!" until the new ad
        // arrives.
        ksAd = null;
        // positionId must parse as a decimal long; otherwise Long.parseLong throws
        // NumberFormatException out of this method before any request is made.
        KsScene scene = new KsScene.Builder(Long.parseLong(adInfo.positionId)).build();
        KsAdSDK.getLoadManager().loadInterstitialAd(scene, new KsLoadManager.InterstitialAdListener()
        {
            /**
             * 广告请求失败
             * @param code 错误码
             * @param msg 错误信息
             */
            @Override
            public void onError(int code, String msg)
            {
                // Request errors become download failures carrying the SDK's code and message,
                // which the controller counts as a failed attempt.
                listener.onDownloadFail(ErrorMessages.loadFailedMessage("Interstitial", code, msg));
            }


            /**
             * @param ksInterstitialAds 广告对象
             */
            @Override
            public void onInterstitialAdLoad(List<KsInterstitialAd> ksInterstitialAds)
            {

                if (ksInterstitialAds == null || ksInterstitialAds.size() <= 0)
                {
                    return;
                }

                // Only the first ad in the list is kept; any others are ignored.
                ksAd = ksInterstitialAds.get(0);

                playConfig = new KsVideoPlayConfig.Builder().videoSoundEnable(true).build();

                // The listener is attached before onStop so that clicks, shows and the close of
                // this ad are already handled when the caller shows it.
                setInteractionListener();

                listener.onStop();  //加载成功回调
            }

            @Override
            public void onRequestResult(int i)
            {

            }
        });
    }

    /**
     * 设置广告交互监听
     */
    private void setInteractionListener()
    {
        if (null != ksAd)
        {
            ksAd.setAdInteractionListener(new KsInterstitialAd.AdInteractionListener()
            {

                /**
                 * 视频播放错误回调
                 * @param code 错误码
                 * @param extra 附加错误码
                 */
                @Override
                public void onVideoPlayError(int code, int extra)
                {
                    // A playback error is sent as a download failure, with the extra code as the
                    // message text.
                    listener.onDownloadFail(ErrorMessages.loadFailedMessage("Interstitial", code, String.valueOf(extra)));
                }

                /**
                 * 详情页关闭回调
                 */
                @Override
                public void onPageDismiss()
                {
                    // Dismissing the page only logs; reloading happens in onAdClosed.
                    Logger.info(TAG, "插屏广告关闭");
                }

                /**
                 * 广告点击回调
                 */
                @Override
                public void onAdClicked()
                {
                    listener.onResume();
                }

                /**
                 * 跳过视频播放回调
                 */
                @Override
                public void onSkippedAd()
                {
                    Logger.info(TAG, "插屏广告播放跳过");
                }

                /**
                 * 广告展示回调
                 */
                @Override
                public void onAdShow()
                {
                    StatReporter.reportShow(adInfo, "3");
                    Logger.info(TAG, "插屏广告曝光");
                }

                /**
                 * 广告关闭回调，关闭后重新加载
                 */
                @Override
                public void onAdClosed()
                {
                    // The close is reported, then a reload is posted; the request report sits here
                    // because the private loadAd does not report on its own.
                    listener.onPause();
                    ThreadUtil.post(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            loadAd();
                            StatReporter.reportRequest(adInfo, "3");
                        }
                    });
                }

                /**
                 * 视频开始播放回调
                 */
                @Override
                public void onVideoPlayStart()
                {
                    Logger.info(TAG, "插屏广告播放开始");
                }

                /**
                 * 视频播放完成回调
                 */
                @Override
                public void onVideoPlayEnd()
                {
                    Logger.info(TAG, "插屏广告播放完成");
                }
            });
        }

    }

    /**
     * 展示已加载的插屏广告
     * <p>AdPositionListener接口对应的方法</p>
     */
    @Override
    public void showAd()
    {
        if (null != ksAd)
        {
            // ksAd is left in place after showing, so it stays showable until the post-close
            // reload clears it.
            ksAd.showInterstitialAd(activity, playConfig);  //展示快手插屏广告
        } else
        {
            listener.onDownloadFail("AD not ready now!");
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
        // Wired before the class check so the class-not-found failure still reaches adListener.
        listener.setListener(adListener);
        listener.setPosition(adInfo);
        if (ClassUtil.isClassMissing("com.kwad.sdk.api.KsInterstitialAd"))
        {
            listener.onDownloadFail(ErrorMessages.loadFailedMessage("Interstitial", ErrorMessages.classNotFoundMessage("com.kwad.sdk.api.KsInterstitialAd")));
            return;
        }
        this.adInfo = adInfo;
        this.activity = activity;
        loadAd();
        StatReporter.reportRequest(adInfo, "3");
    }

}
