/*
 * Callback contract for one ad's life: load, show, impression, click, video end, reward,
 * completion, close, error and failure, each passed the ad object and some an extra argument.
 */
package ad.callback;

import com.mbridge.msdk.out.o;
import com.mbridge.msdk.out.u;

/**
 * 广告数据回调
 */
public interface AdListener {
    void onAdClosed(boolean complete, o ad);

    void onAdShown(o ad);

    void onAdVideoEnd(o ad, u progress);

    /**
     * 广告被点击时回调
     */
    void onAdClicked(o ad);

    void onAdRewarded(o ad, u rewardItem);

    void onAdImpression(o ad);

    /**
     * 广告错误是回调
     */
    void onAdError(o ad, String arg1);

    /**
     * 广告失败是回调
     */
    void onAdFailed(o ad, String error);

    /**
     * 广告加载成功回调
     */
    void onAdLoaded(o ad);

    void onAdCompleted(o ad);
}
