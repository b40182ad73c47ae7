package thirdparty.mbridge;

import com.mbridge.msdk.out.o;
import com.mbridge.msdk.out.u;

/**
 * Stand-in for the Mintegral (com.mbridge) ad SDK's interstitial video listener, the vendor ad service is not
 * rebuilt.
 */
public interface InterstitialVideoCallback {
    void onLoadStart(o ids);

    void onLoadSuccess(o ids);

    void onLoadFail(o ids, String message);

    void onAdShow(o ids);

    void onShowFail(o ids, String message);

    void onVideoStart(o ids);

    void onVideoComplete(o ids);

    void onAdClick(o ids);

    void onAdClose(o ids, u rewardInfo);

    void onAdCloseWithReward(o ids, u rewardInfo);
}
