/*
 * Connects k to RewardAdapter. The first load builds k from placementId and positionId. Every load
 * registers an anonymous v whose callbacks map onto the shared RewardListener, then calls
 * mbAd.a(). show checks for the SDK class again and calls mbAd.a("1") only when CallbackGuard
 * accepts mbAd. The a(o, u) callback is forwarded as onResume and then posts a task that calls
 * mbAd.a() again and reports a request.
 */
package ad.mediation.reward;

import android.app.Activity;

import com.mbridge.msdk.out.k;
import com.mbridge.msdk.out.o;
import com.mbridge.msdk.out.u;
import com.mbridge.msdk.out.v;
import app.ad.model.AdPosition;
import union.sdk.stat.StatReporter;
import app.ad.listener.VideoAdCallback;
import ad.message.ErrorMessages;
import union.sdk.common.util.CallbackGuard;
import union.sdk.common.util.ClassUtil;
import union.sdk.common.util.ThreadUtil;

public class MintegralRewardAdapter extends BaseRewardAdapter implements RewardAdapter {
    /**
     * Kept across load calls, so later loads reuse the placementId and positionId from the first
     * one.
     */
    private k mbAd;

    public MintegralRewardAdapter() {

    }

    @Override
    public void show(Activity activity, AdPosition position) {
        // Checked here too, because show can be called without load having run.
        if (ClassUtil.isClassMissing("com.mbridge.msdk.out.MBRewardVideoHandler")) {
            listener.onError(ErrorMessages.loadFailedMessage("Reward Video",
                    ErrorMessages.classNotFoundMessage("com.mbridge.msdk.out.MBRewardVideoHandler")));
            return;
        }

        // CallbackGuard.isValid alone decides whether the ad is shown or the caller gets not
        // ready.
        if (CallbackGuard.isValid(mbAd)) {
            mbAd.a("1");
        } else {
            listener.onError(ErrorMessages.loadFailedMessage("Reward Video", "AD not ready now!"));
        }
    }

    @Override
    public void load(Activity activity, final AdPosition position, VideoAdCallback callback) {
        this.listener.setCallback(callback);
        this.listener.setPosition(position);
        if (ClassUtil.isClassMissing("com.mbridge.msdk.out.MBRewardVideoHandler")) {
            this.listener.onError(ErrorMessages.loadFailedMessage("Reward Video",
                    ErrorMessages.classNotFoundMessage("com.mbridge.msdk.out.MBRewardVideoHandler")));
            return;
        }
        // Built only once, while the listener below is registered again on every load call.
        if (this.mbAd == null) {
            this.mbAd = new k(activity, position.placementId, position.positionId);
        }

        // a(o) goes to onStart (shown), c(o) to onPause (loaded), e(o) to completion and f(o) to
        // onSkip (click); both string callbacks become Reward Video failures.
        this.mbAd.a(new v() {
            @Override
            public void a(o o) {
                listener.onStart();
            }

            @Override
            public void b(o o) {

            }

            @Override
            public void a(o o, String s) {
                listener.onError(ErrorMessages.loadFailedMessage("Reward Video", s));
            }

            @Override
            public void c(o o) {
                listener.onPause();
            }

            @Override
            public void d(o o) {

            }

            @Override
            public void e(o o) {
                listener.onVideoAdComplete();
            }

            @Override
            public void a(o o, u u) {
                // onResume reports an incomplete view unless e(o) arrived first.
                listener.onResume();
                ThreadUtil.post(new Runnable() {
                    @Override
                    public void run() {
                        if (mbAd != null) {
                            mbAd.a();
                            StatReporter.reportRequest(position, "5");
                        }
                    }
                });
            }

            @Override
            public void f(o o) {
                listener.onSkip();
            }

            @Override
            public void b(o o, String s) {
                listener.onError(ErrorMessages.loadFailedMessage("Reward Video", s));
            }
        });
        this.mbAd.a();
    }

}
