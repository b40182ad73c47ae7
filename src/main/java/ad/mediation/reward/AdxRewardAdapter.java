/*
 * Wraps an AdLoader reward video behind RewardAdapter. load creates the loader and requests a
 * RewardedVideoAd for the position's slot id. show plays it with a VideoAdListener that turns its
 * events into calls on the shared RewardListener. load must run first, because show reports not
 * ready while adxAd is null. After each close, the same loader is reloaded on a posted task and a
 * request is reported, so one load call keeps the position refilled.
 */
package ad.mediation.reward;

import android.app.Activity;

import cn.m4399.ad.advert.video.RewardedVideoAd;
import cn.m4399.ad.api.AdLoader;
import cn.m4399.ad.api.AdPresenter;
import cn.m4399.ad.api.UserInfo;
import cn.m4399.ad.api.VideoAdListener;
import cn.m4399.ad.api.VideoAdLoader;
import app.ad.model.AdPosition;
import union.sdk.stat.StatReporter;
import app.ad.listener.VideoAdCallback;
import ad.message.ErrorMessages;
import union.sdk.common.util.ClassUtil;
import union.sdk.common.util.ThreadUtil;

public class AdxRewardAdapter extends BaseRewardAdapter {
    /**
     * Assigned as soon as load passes the class check, before the load listener fires, so a
     * non-null value alone does not mean an ad has arrived.
     */
    private AdLoader adxAd;

    /**
     * Needs an earlier load; otherwise reports not ready.
     */
    @Override
    public void show(Activity activity, final AdPosition position) {
        if (this.adxAd == null) {
            listener.onError(ErrorMessages.loadFailedMessage("Reward Video", "AD not ready now!"));
            return;
        }
        this.adxAd.show(activity, new VideoAdListener() {

            @Override
            public void onVideoClick() {
                super.onVideoClick();
                // A click is forwarded as onSkip, which RewardListener logs and reports as a
                // click.
                listener.onSkip();
            }

            @Override
            public void onError(String error) {
                super.onError(error);
                listener.onError(ErrorMessages.loadFailedMessage("Reward Video", error));
            }

            @Override
            public void onAdClosed() {
                super.onAdClosed();
                // onResume is RewardListener's close event; it reports an incomplete view unless
                // onVideoFinish came first.
                listener.onResume();
                // load the next ad once this one is closed
                ThreadUtil.post(new Runnable() {
                    @Override
                    public void run() {
                        // Reloading reuses this loader instead of calling load again, so the
                        // callback and position bound earlier stay in place.
                        adxAd.reload();
                        StatReporter.reportRequest(position, "5");
                    }
                });
            }

            @Override
            public void onVideoStart() {
                super.onVideoStart();
                listener.onStart();
            }

            @Override
            public void onVideoFinish() {
                super.onVideoFinish();
                // Video finish is the reward point: it sets the rewarded flag before the close
                // arrives.
                listener.onVideoAdComplete();
            }

            @Override
            public void onVideoShown() {
                super.onVideoShown();
            }

            @Override
            public void onShown() {
                super.onShown();
            }
        });
    }

    @Override
    public void load(Activity activity, final AdPosition position, VideoAdCallback callback) {
        // Callback and position are bound before the class check, so even that failure reaches the
        // caller and is reported against this position.
        listener.setCallback(callback);
        listener.setPosition(position);
        // Checked before any AdLoader use, so an absent SDK becomes an error callback instead of a
        // class-loading failure.
        if (ClassUtil.isClassMissing("cn.m4399.ad.api.AdLoader")) {
            listener.onError(ErrorMessages.loadFailedMessage("Reward Video",
                    ErrorMessages.classNotFoundMessage("cn.m4399.ad.api.AdLoader")));
            return;
        }
        this.adxAd = new AdLoader();
        VideoAdLoader.LoadListener loadListener = new VideoAdLoader.LoadListener() {
            @Override
            public void onLoaded(AdPresenter ad) {
                // A loaded ad is signalled through onPause, which RewardListener logs as loaded.
                listener.onPause();
            }

            @Override
            public void onError(String error) {
                listener.onError(ErrorMessages.loadFailedMessage("Reward Video", error));
            }
        };
        RewardedVideoAd.Builder builder = new RewardedVideoAd.Builder();
        builder.withSlotId(position.positionId);
        builder.setListener(new UserInfo());
        adxAd.load(builder, loadListener);
    }
}
