package ad.mediation.reward;

import android.app.Activity;

import cn.m4399.ad.api.g;
import cn.m4399.ad.api.h;
import cn.m4399.ad.api.j;
import cn.m4399.ad.api.l;
import app.ad.model.AdPosition;
import union.sdk.stat.StatReporter;
import app.ad.listener.VideoAdCallback;
import ad.message.ErrorMessages;
import union.sdk.common.util.ClassUtil;
import union.sdk.common.util.ThreadUtil;

public class AdxRewardAdapter extends BaseRewardAdapter {
    private l adxAd;

    /**
     * Needs an earlier three-argument show; otherwise reports not ready.
     */
    @Override
    public void show(Activity activity, final AdPosition position) {
        if (this.adxAd == null) {
            listener.onError(ErrorMessages.loadFailedMessage("Reward Video", "AD not ready now!"));
            return;
        }
        this.adxAd.a(activity, new j() {

            // Each override calls super first, so the base handler still runs.
            @Override
            public void a() {
                super.a();
                listener.onSkip();
            }

            @Override
            public void a(String error) {
                super.a(error);
                listener.onError(ErrorMessages.loadFailedMessage("Reward Video", error));
            }

            // Close reports the session end, which counts as incomplete unless the ad was
            // rewarded, before the reload below.
            @Override
            public void b() {
                super.b();
                listener.onResume();
                // load the next ad once this one is closed
                ThreadUtil.post(new Runnable() {
                    @Override
                    public void run() {
                        adxAd.a();
                        StatReporter.reportRequest(position, "5");
                    }
                });
            }

            @Override
            public void c() {
                super.c();
                listener.onStart();
            }

            @Override
            public void d() {
                super.d();
                listener.onVideoAdComplete();
            }

            @Override
            public void e() {
                super.e();
            }

            @Override
            public void f() {
                super.f();
            }
        });
    }

    @Override
    public void show(Activity activity, final AdPosition position, VideoAdCallback callback) {
        // Callback and position are bound first, so the class-check error reaches this callback.
        listener.setCallback(callback);
        listener.setPosition(position);
        if (ClassUtil.isClassMissing("cn.m4399.ad.api.AdLoader")) {
            listener.onError(ErrorMessages.loadFailedMessage("Reward Video",
                    ErrorMessages.classNotFoundMessage("cn.m4399.ad.api.AdLoader")));
            return;
        }
        // show only checks for null, so from here on it stops reporting not ready, even before the
        // load completes.
        this.adxAd = l.b();
        cn.m4399.ad.api.c_2.a_2 loadListener = new cn.m4399.ad.api.c_2.a_2() {
            @Override
            public void a(h ad) {
                // Load success is signalled as onPause, as in the other adapters.
                listener.onPause();
            }

            @Override
            public void a(String error) {
                listener.onError(ErrorMessages.loadFailedMessage("Reward Video", error));
            }
        };
        cn.m4399.ad.advert.video.a_2.a_3 builder = new cn.m4399.ad.advert.video.a_2.a_3();
        builder.b_5(position.positionId);
        builder.a_6(new g());
        adxAd.a(builder, loadListener);
    }
}
