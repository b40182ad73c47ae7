/*
 * Wraps the SDK's UnifiedInterstitialAD so the controller can load and show an interstitial
 * through the AdPositionListener methods. loadAd(Activity, …) records the position and activity.
 * The protected loadAd() then builds the SDK object once, applies video options, requests an ad
 * and reports the request. SDK callbacks are turned into the proxy's terms: render success becomes
 * onStop, click becomes onResume, close becomes onPause, and failures become onDownloadFail. The
 * adReady flag links the render callback to showAd, and every close schedules a fresh load so the
 * next show has material.
 */
package ads.interstitial.platform;

import android.app.Activity;

import com.qq.e.ads.cfg.VideoOption;
import com.qq.e.ads.interstitial2.UnifiedInterstitialAD;
import com.qq.e.ads.interstitial2.UnifiedInterstitialADListener;
import com.qq.e.comm.util.AdError;

import ad.message.ErrorMessages;
import app.ad.listener.InterstitialAdListener;
import app.ad.model.AdPosition;
import union.sdk.common.util.ClassUtil;
import union.sdk.common.util.Logger;
import union.sdk.common.util.ThreadUtil;
import union.sdk.stat.StatReporter;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * <b>描述</b>：广点通插屏广告
 * <p>
 * <b>功能</b>：
 * <p>实现v2版本插屏接口，完成插屏广告的拉取、加载成功等操作，并进行相应的事件回调
 */

public class GdtInterstitialAdapter extends InterstitialAdapterBase
{
    /**
     * Bound to the activity it was built with and kept across reloads; it is replaced only when
     * loadAd is called with a different activity.
     */
    private UnifiedInterstitialAD interstitialAd;
    private Activity activity;
    /**
     * True only from onRenderSuccess until the next show attempt, load, render failure or no-ad
     * callback clears it.
     */
    private AtomicBoolean adReady = new AtomicBoolean(false);
    private AdPosition adInfo;

    /**
     * 设置广告参数
     */
    private void applyVideoOption()
    {
        // Applied before each loadAD call, including reloads after a close, not only when the SDK
        // object is created.
        VideoOption option = new VideoOption.Builder()
                .setAutoPlayMuted(false) // 非静音播放
                .setAutoPlayPolicy(0) // 自动播放策略
                .build();
        interstitialAd.setVideoOption(option);
        interstitialAd.setMaxVideoDuration(30);
    }

    /**
     * 展示已缓存的插屏广告
     * <p>AdPositionListener接口对应的方法</p>
     */
    @Override
    public void showAd()
    {
        if (ClassUtil.isClassMissing("com.qq.e.ads.interstitial2.UnifiedInterstitialAD"))
        {
            listener.onDownloadFail(ErrorMessages.loadFailedMessage("Interstitial", ErrorMessages.classNotFoundMessage("com.qq.e.ads.interstitial2.UnifiedInterstitialAD")));
            return;
        }
        // showAd never loads anything itself; without a rendered ad the caller just gets the
        // not-ready failure.
        if (interstitialAd != null && adReady.get())
        {
            if (interstitialAd != null && interstitialAd.isValid())
            {
                interstitialAd.show();
            } else
            {
                listener.onDownloadFail(ErrorMessages.loadFailedMessage("Interstitial", "广告素材未缓存成功！"));
            }
            // Any show attempt uses up readiness, so a second showAd fails as not ready until the
            // post-close reload renders again.
            adReady.set(false);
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
        // The proxy is wired to the caller and position before the class check so that even the
        // class-not-found failure reaches adListener.
        listener.setListener(adListener);
        listener.setPosition(adInfo);
        if (ClassUtil.isClassMissing("com.qq.e.ads.interstitial2.UnifiedInterstitialAD"))
        {
            listener.onDownloadFail(ErrorMessages.loadFailedMessage("Interstitial", ErrorMessages.classNotFoundMessage("com.qq.e.ads.interstitial2.UnifiedInterstitialAD")));
            return;
        }

        this.adInfo = adInfo;
        // A different activity makes the existing SDK object unusable here, so it is destroyed and
        // nulled, which forces loadAd() to build a new one; the same activity keeps it.
        if (interstitialAd != null && this.activity != activity)
        {
            interstitialAd.destroy();
            interstitialAd = null;
        }
        this.activity = activity;
        loadAd();
    }

    /**
     * 首次调用时创建广点通插屏广告对象并设置回调
     * <p>设置视频参数后请求广告，并上报请求</p>
     */
    protected void loadAd()
    {
        // Cleared first so showAd reports not ready until this request renders.
        adReady.set(false);
        // The SDK object and its listener are built only once per activity; later reloads reuse it
        // and just call loadAD again.
        if (interstitialAd == null)
        {
            interstitialAd = new UnifiedInterstitialAD(activity, adInfo.positionId, new UnifiedInterstitialADListener()
            {
                /**
                 * 广告素材下载失败回调
                 *
                 * @param adError 包含错误码和错误信息
                 */
                @Override
                public void onNoAD(AdError adError)
                {
                    // The failure is forwarded only when adError is non-null, but readiness is
                    // cleared in either case.
                    if (adError != null)
                    {
                        listener.onDownloadFail(ErrorMessages.loadFailedMessage("Interstitial", adError.getErrorCode(), adError.getErrorMsg()));
                    }
                    adReady.set(false);
                }

                /**
                 * 广告素材下载成功回调
                 */
                @Override
                public void onADReceive()
                {

                }

                @Override
                public void onVideoCached()
                {

                }

                /**
                 * 广告渲染成功回调
                 */
                @Override
                public void onRenderSuccess()
                {
                    Logger.info("GdtInterstitial", "onADReceive");
                    // onStop is the proxy's loaded signal; the controller treats it as success and
                    // resets its attempt count.
                    listener.onStop();
                    adReady.set(true);
                }

                /**
                 * 广告点击回调
                 */
                @Override
                public void onADClicked()
                {
                    listener.onResume();
                }

                /**
                 * 广告曝光回调
                 */
                @Override
                public void onADExposure()
                {
                    StatReporter.reportShow(adInfo, "3");
                    Logger.info("GdtInterstitial", "onADExposure");
                }

                /**
                 * 广告关闭回调，关闭后重新加载
                 */
                @Override
                public void onADClosed()
                {
                    // The close is reported first, then the reload is posted through ThreadUtil
                    // instead of running inside the SDK callback; that reload reuses the same SDK
                    // object.
                    listener.onPause();
                    ThreadUtil.post(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            // loadAd reports the request itself.
                            loadAd();
                        }
                    });
                }

                @Override
                public void onADLeftApplication()
                {

                }

                @Override
                public void onRenderFail()
                {
                    // 广告渲染失败
                    listener.onDownloadFail(ErrorMessages.loadFailedMessage("Interstitial", "Render Fail"));
                    adReady.set(false);
                }

                @Override
                public void onADOpened()
                {

                }


            });
        }
        applyVideoOption();
        interstitialAd.loadAD();
        // Reported for the first load and for each post-close reload alike.
        StatReporter.reportRequest(adInfo, "3");
    }

}
