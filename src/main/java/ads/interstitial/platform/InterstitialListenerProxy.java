/*
 * Sits between an adapter and the caller's InterstitialAdListener. Each callback logs, then posts
 * the delegate call through ThreadUtil, so the caller is invoked from the posted runnable rather
 * than directly inside the adapter's call. The log messages show how names are mapped: onStop
 * means loaded, onResume means clicked and onPause means closed. Events that arrive while no
 * listener is set are logged and dropped.
 */
package ads.interstitial.platform;

import app.ad.listener.InterstitialAdListener;
import ad.base.AdListenerBase;
import union.sdk.common.util.Logger;
import union.sdk.common.util.ThreadUtil;
import union.sdk.stat.StatReporter;

/**
 * <b>描述</b>：插屏监听器代理
 * <p>
 * 实现上报，转换概念，执行上层listener回调
 */
public class InterstitialListenerProxy extends AdListenerBase implements InterstitialAdListener
{
    /**
     * 上层设置的listener
     */
    private InterstitialAdListener listener;

    public InterstitialListenerProxy()
    {
    }

    /**
     * Adapters build their proxy through this constructor with true; the controller uses the
     * no-argument one.
     */
    public InterstitialListenerProxy(boolean enabled)
    {
        super(enabled);
    }

    /**
     * 设置listener
     *
     * @param listener listener
     */
    public void setListener(InterstitialAdListener listener)
    {
        // Posted runnables read this field when they run, so a listener replaced in between
        // receives the event, and with null the event is a no-op.
        this.listener = listener;
    }

    /**
     * 记录加载失败，执行listener
     *
     * @param message message
     */
    @Override
    public void onDownloadFail(final String message)
    {
        Logger.info("demoads-interstitial", message);
        ThreadUtil.post(new Runnable()
        {
            @Override
            public void run()
            {
                if (listener != null)
                {
                    listener.onDownloadFail(message);
                }
            }
        });
    }

    /**
     * 广告点击，执行listener并上报点击
     *
     */
    @Override
    public void onResume()
    {
        Logger.info("demoads-interstitial", "Interstitial ad clicked");
        ThreadUtil.post(new Runnable()
        {
            @Override
            public void run()
            {
                if (listener != null)
                {
                    listener.onResume();
                    // The click is reported only when reportEnabled is set and a listener is
                    // present, and only after the caller has been notified.
                    if (reportEnabled)
                    {
                        StatReporter.reportClick(position, "3");
                    }
                }
            }
        });

    }

    /**
     * 广告关闭，执行listener
     *
     */
    @Override
    public void onPause()
    {
        Logger.info("demoads-interstitial", "Interstitial ad closed");
        ThreadUtil.post(new Runnable()
        {
            @Override
            public void run()
            {
                if (listener != null)
                {
                    listener.onPause();
                }
            }
        });
    }

    /**
     * 广告物料加载完成回调
     *
     */
    @Override
    public void onStop()
    {
        Logger.info("demoads-interstitial", "Interstitial ad loaded");
        ThreadUtil.post(new Runnable()
        {
            @Override
            public void run()
            {
                if (listener != null)
                {
                    listener.onStop();
                }
            }
        });
    }
}
