/*
 * Adapts RewardVideoAD to RewardAdapter, with the adapter itself registered as the SDK listener.
 * load builds a new RewardVideoAD on each call and starts loading; show checks the ad's validity
 * before playing it. SDK events map onto the shared RewardListener: cached becomes loaded, expose
 * becomes start, onReward becomes completion and click becomes onSkip. Close becomes onResume
 * followed by a posted reload. position is kept so that reload can be reported against it.
 */
package ad.mediation.reward;

import android.app.Activity;

import com.qq.e.ads.rewardvideo.RewardVideoAD;
import com.qq.e.ads.rewardvideo.RewardVideoADListener;
import com.qq.e.comm.util.AdError;
import com.qq.e.comm.util.VideoAdValidity;
import app.ad.model.AdPosition;
import union.sdk.stat.StatReporter;
import app.ad.listener.VideoAdCallback;
import ad.message.ErrorMessages;
import union.sdk.common.util.ClassUtil;
import union.sdk.common.util.ThreadUtil;

import java.util.Map;

public class GdtRewardAdapter extends BaseRewardAdapter implements RewardVideoADListener {
    private RewardVideoAD gdtAd;
    /**
     * Saved by load for the post-close request report; RewardListener receives its own copy
     * through setPosition.
     */
    private AdPosition position;

    private void loadAd() {
        if (this.gdtAd != null) {
            this.gdtAd.loadAD();
        }
    }

    @Override
    public void show(Activity activity, AdPosition position) {
        String message = null;
        if (this.gdtAd != null) {
            VideoAdValidity validity = this.gdtAd.checkValidity();
            // Only SHOWED, OVERDUE and NONE_CACHE block playback; any other validity falls to
            // default and plays if not yet shown.
            switch (validity) {
                case SHOWED:
                case OVERDUE:
                    message = validity.getMessage();
                    break;
                case NONE_CACHE:
                    message = "广告素材未缓存成功！";
                    break;
                default:
                    if (!this.gdtAd.hasShown()) {
                        this.gdtAd.showAD(activity);
                    }
                    // Returns with no error even when the ad was already shown, so a repeated show
                    // of a valid ad does nothing.
                    return;
            }
        } else {
            message = "AD not ready now!";
        }
        // Every blocked case ends here, wrapped as a Reward Video load failure.
        listener.onError(ErrorMessages.loadFailedMessage("Reward Video", message));
    }

    @Override
    public void load(Activity activity, AdPosition position, VideoAdCallback callback) {
        listener.setCallback(callback);
        listener.setPosition(position);
        this.position = position;
        if (ClassUtil.isClassMissing("com.qq.e.ads.rewardvideo.RewardVideoAD")) {
            listener.onError(
                    ErrorMessages.loadFailedMessage("Reward Video", ErrorMessages.classNotFoundMessage("com.qq.e.ads.rewardvideo.RewardVideoAD"))
            );
            return;
        }
        // Each load replaces gdtAd with a new instance, dropping whatever the previous one held.
        this.gdtAd = new RewardVideoAD(activity, position.positionId, this);
        this.loadAd();
    }

    @Override
    public void onADLoad() {
    }

    @Override
    public void onVideoCached() {
        // The cached event, not onADLoad, tells the caller the ad is ready.
        listener.onPause();
    }

    @Override
    public void onADShow() {

    }

    @Override
    public void onADExpose() {
        listener.onStart();
    }

    @Override
    public void onReward(Map<String, Object> map) {
        // onReward, not onVideoComplete, sets the rewarded flag that decides the incomplete report
        // on close.
        listener.onVideoAdComplete();
    }

    @Override
    public void onADClick() {
        listener.onSkip();
    }

    @Override
    public void onVideoComplete() {
    }

    @Override
    public void onADClose() {
        listener.onResume();
        ThreadUtil.post(new Runnable() {
            @Override
            public void run() {
                if (gdtAd != null) {
                    gdtAd.loadAD();
                    StatReporter.reportRequest(position, "5");
                }
            }
        });

    }

    @Override
    public void onError(AdError adError) {
        // Used only when the SDK passes a null error.
        String message = "no ad filling";
        if (adError != null) {
            message = ErrorMessages.loadFailedMessage("Reward Video",
                    adError.getErrorCode(), adError.getErrorMsg());
        }
        listener.onError(message);
    }
}
