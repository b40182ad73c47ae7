/*
 * Adapts the KsAdSDK full-screen video API to AdFormatLoader. load stores the position and
 * orientation and calls loadAd, which requests ads for a scene built from the numeric position id.
 * The first ad returned is kept, reported as loaded and bound to an interaction listener. That
 * listener maps clicks, play start, play end, skip, play errors and dismissal onto the forwarder.
 * Dismissal reports a skip and starts the next load straight away.
 */
package ad.fullscreen;

import android.app.Activity;

import com.kwad.sdk.api.KsAdSDK;
import com.kwad.sdk.api.KsFullScreenVideoAd;
import com.kwad.sdk.api.KsLoadManager;
import com.kwad.sdk.api.KsScene;
import com.kwad.sdk.api.KsVideoPlayConfig;

import app.ad.listener.RewardVideoListener;
import app.ad.model.AdPosition;

import ad.message.ErrorMessages;

import union.sdk.common.util.ClassUtil;

import union.sdk.stat.StatReporter;

import java.util.List;

public class KuaishouFullScreenLoader extends BaseFullScreenLoader {
    private AdPosition position;
    private int orientation;
    private KsFullScreenVideoAd ad;

    public KuaishouFullScreenLoader() {
        super();
    }

    @Override
    public void show(Activity activity, AdPosition position) {
        // A null ad and one that is not enabled both report not ready.
        if (ad != null && ad.isAdEnable()) {
            ad.showFullScreenVideoAd(activity, videoPlayConfig());
        }else {
            forwarder.onError("AD not ready now!");
        }
    }

    @Override
    public void load(Activity activity, AdPosition position, int orientation, RewardVideoListener callback) {
        forwarder.setCallback(callback);
        forwarder.setPosition(position);
        if (ClassUtil.isClassMissing("com.kwad.sdk.api.KsFullScreenVideoAd")) {
            forwarder.onError(ErrorMessages.loadFailedMessage("Full Screen Video", ErrorMessages.classNotFoundMessage("com.kwad.sdk.api.KsFullScreenVideoAd")));
            return;
        }
        this.position = position;
        this.orientation = orientation;
        loadAd();
    }

    private void loadAd() {
        // Cleared first so that a show during the request reports not ready instead of showing the
        // previous round's ad.
        this.ad = null;
        // positionId must parse as a long; otherwise Long.parseLong throws NumberFormatException.
        KsScene scene = new KsScene.Builder(Long.parseLong(this.position.positionId)).screenOrientation(this.orientation).build();
        KsAdSDK.getLoadManager().loadFullScreenVideoAd(scene, new KsLoadManager.FullScreenVideoAdListener() {
            @Override
            public void onError(int code, String msg) {
                KuaishouFullScreenLoader.this.forwarder.onError(ErrorMessages.loadFailedMessage("Full Screen Video", code, msg));
            }

            @Override
            public void onFullScreenVideoAdLoad(List<KsFullScreenVideoAd> list) {
                // A null or empty list leaves ad null and sends no event to the forwarder.
                if (list != null && list.size() > 0) {
                    KuaishouFullScreenLoader.this.ad = list.get(0);
                    // The ad is reported as loaded before bindListener checks isAdEnable. A
                    // disabled ad still counts as loaded but gets no event mapping.
                    KuaishouFullScreenLoader.this.forwarder.onComplete();
                    KuaishouFullScreenLoader.this.bindListener();
                }

            }

            @Override
            public void onRequestResult(int adNumber) {

            }
        });
    }

    private KsVideoPlayConfig videoPlayConfig() {
        // Orientation 2 asks for landscape playback. Any other value passes a null config to
        // showFullScreenVideoAd.
        if (orientation == 2) {
            return new KsVideoPlayConfig.Builder().showLandscape(true).build();
        }
        return null;
    }

    private void bindListener() {
        if (ad != null && ad.isAdEnable()) {
            ad.setFullScreenVideoAdInteractionListener(new KsFullScreenVideoAd.FullScreenVideoAdInteractionListener() {

                @Override
                public void onAdClicked() {
                    KuaishouFullScreenLoader.this.forwarder.onAdVideoBarClick();
                }

                @Override
                public void onPageDismiss() {
                    KuaishouFullScreenLoader.this.forwarder.onSkip();
                    // Reloads with the stored position and orientation so the next show has a new
                    // ad. The skip just before clears the ready flag in AdStrategyLoader until the
                    // reload completes.
                    KuaishouFullScreenLoader.this.loadAd();
                    StatReporter.reportRequest(KuaishouFullScreenLoader.this.position, "6");
                }

                @Override
                public void onVideoPlayError(int code, int extra) {
                    // The extra code becomes the message text.
                    KuaishouFullScreenLoader.this.forwarder.onError(ErrorMessages.loadFailedMessage("Full Screen Video",code, String.valueOf(extra)));
                }

                @Override
                public void onVideoPlayStart() {
                    KuaishouFullScreenLoader.this.forwarder.onStart();
                }

                @Override
                public void onVideoPlayEnd() {
                    KuaishouFullScreenLoader.this.forwarder.onMuteChanged(false);
                }

                @Override
                public void onSkippedVideo() {
                    // true marks a skipped video, which CallbackForwarder reports as incomplete.
                    KuaishouFullScreenLoader.this.forwarder.onMuteChanged(true);
                }
            });
        }
    }
}
