/*
 * Drives interstitial loading for one position group. loadAd stores the activity weakly and a
 * fresh listener proxy, then starts at the inherited index through loadAt, which comes back into
 * loadPosition. loadPosition gets an adapter from the factory and gives it a listener that turns
 * adapter events into retry bookkeeping: failures raise attempts and either move on through next()
 * or give up, while a load success resets the count. show hands off to whichever adapter was
 * created last.
 */
package ads.interstitial.platform;

import android.app.Activity;

import app.ad.listener.InterstitialAdListener;
import app.ad.model.AdPosition;
import app.ad.model.AdPositionGroup;
import ad.base.AdHolderBase;
import union.sdk.common.util.AdFailureLogger;
import ad.message.ErrorMessages;

import java.lang.ref.WeakReference;

/**
 * <b>描述</b>：插屏广告控制类
 * <p>
 * <b>功能</b>：
 * <p>完成插屏广告的拉取、加载成功等操作，并进行相应的事件回调
 * <p>继承AdHolderBase
 */

public class InterstitialController extends AdHolderBase
{
    /**
     * 当前广告适配器
     */
    AdPositionListener adapter;
    private static final String TAG = InterstitialController.class.getSimpleName();
    /**
     * 监听器代理
     * 实现上报，转换概念
     */
    private InterstitialListenerProxy listener;
    /**
     * 加载广告所用Activity的弱引用
     */
    private WeakReference<Activity> activityRef;

    public InterstitialController(AdPositionGroup positionGroup)
    {
        super(positionGroup);
    }

    /**
     * 加载插屏广告
     *
     * @param activity   上下文
     * @param adListener 上层listener
     */
    public void loadAd(Activity activity, InterstitialAdListener adListener)
    {
        // Held weakly so the controller does not keep the activity alive; if it has been collected
        // by the time loadPosition runs, the load fails with the null-parameter message.
        activityRef = new WeakReference<Activity>(activity);
        // A new proxy on each call; the adapter callback below reads this field when it fires, so
        // events from an earlier load go to the latest caller.
        listener = new InterstitialListenerProxy();
        listener.setListener(adListener);

        if (null == positionMeta)
        {
            listener.onDownloadFail("Can not load ad,please check the posId is correct");
            return;
        }

        if (hasPositions())
        {
            loadAt(index);
        } else
        {
            listener.onDownloadFail("Not found the target ad platform");
        }
    }

    /**
     * 为指定广告位创建适配器并加载插屏广告
     * <p>失败时按重试次数切换到下一个广告位</p>
     *
     * @param adPosition 广告位
     */
    @Override
    protected void loadPosition(final AdPosition adPosition)
    {

        listener.setPosition(adPosition);
        // The factory may hand back a cached adapter for the same key, so one adapter object can
        // serve repeated loads of a position.
        adapter = InterstitialAdapterFactory.getInstance().createAdapter(adPosition);
        if (adapter == null)
        {
            listener.onDownloadFail(ErrorMessages.platformNotFoundMessage(adPosition.platformName));
            return;
        }

        Activity activity = null;
        if (null != activityRef)
        {
            activity = activityRef.get();
        }

        if (null == activity)
        {
            listener.onDownloadFail("The parameter cannot be null");
            return;
        }

        /*广告回调配置*/
        adapter.loadAd(activity, adPosition, new InterstitialAdListener()
        {
            @Override
            public void onDownloadFail(String s)
            {
                // Failure handling stops the current attempt first, then counts it toward
                // size.
                clearLoading();

                attempts++;

                AdFailureLogger.logFailure(TAG, attempts, index, adPosition, s);
                // Once the limit is reached the error goes up and the counter resets, e.g. with
                // size 3 the third failure is reported and the next load starts from 0.
                if (attempts >= size)
                {
                    listener.onDownloadFail(s);
                    attempts = 0;
                } else
                {
                    next();
                }
            }

            @Override
            public void onResume()
            {
                listener.onResume();
            }

            @Override
            public void onPause()
            {
                // A close clears the loading state before the caller is notified.
                clearLoading();
                listener.onPause();
            }

            @Override
            public void onStop()
            {
                setLoading();
                listener.onStop();
                // A success restores the full failure budget for the next round.
                attempts = 0;
                AdFailureLogger.logSuccess(TAG, adPosition);
            }
        });
    }

    public void show()
    {
        // Hands off even if the last load failed; the adapter's own readiness check then produces
        // the not-ready failure.
        if (adapter != null)
        {
            adapter.showAd();
        } else
        {
            listener.onDownloadFail("AD not ready now!");
        }
    }

}
