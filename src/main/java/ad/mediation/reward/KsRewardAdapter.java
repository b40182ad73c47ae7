/*
 * Runs KsAdSDK reward videos. loadAd requests one by a scene built from the numeric positionId,
 * keeps the first ad returned and attaches an interaction listener that forwards events to the
 * shared RewardListener. The caller hears that an ad is ready only after that listener is attached
 * and the ad reports itself enabled. When the ad page is dismissed, loadAd runs again on a posted
 * task, so the position is refilled after each view. show plays the held ad only while it is still
 * enabled.
 */
package ad.mediation.reward;

import android.app.Activity;

import com.kwad.sdk.api.KsAdSDK;
import com.kwad.sdk.api.KsLoadManager;
import com.kwad.sdk.api.KsRewardVideoAd;
import com.kwad.sdk.api.KsScene;
import app.ad.model.AdPosition;
import union.sdk.stat.StatReporter;
import app.ad.listener.VideoAdCallback;
import ad.message.ErrorMessages;
import union.sdk.common.util.ClassUtil;
import union.sdk.common.util.ThreadUtil;

import java.util.List;

public class KsRewardAdapter extends BaseRewardAdapter {
    private KsRewardVideoAd ksAd;
    /**
     * Set by load and read by every reload, so loadAd must not run before load.
     */
    private AdPosition position;

    private void loadAd() {
        // Cleared first, so show reports not ready from the moment a new request starts until its
        // result arrives.
        this.ksAd = null;
        // positionId must parse as a long; a value such as "abc" throws NumberFormatException out
        // of loadAd.
        KsScene scene = new KsScene.Builder(Long.parseLong(position.positionId)).build();
        KsAdSDK.getLoadManager().loadRewardVideoAd(scene, new KsLoadManager.RewardVideoAdListener() {
            @Override
            public void onError(int i, String s) {
                listener.onError(ErrorMessages.loadFailedMessage("Reward Video", i, s));
            }

            @Override
            public void onRequestResult(int i) {

            }

            @Override
            public void onRewardVideoAdLoad(List<KsRewardVideoAd> list) {
                // Ads beyond the first are ignored; a null or empty list leaves ksAd null and
                // sends no error.
                if (list != null && list.size() > 0) {
                    ksAd = list.get(0);
                    setupInteraction();
                }
            }
        });
    }

    private void setupInteraction() {
        // A disabled ad gets no listener and no loaded event, so the caller waits without an
        // error.
        if (this.ksAd != null && this.ksAd.isAdEnable()) {
            this.ksAd.setRewardAdInteractionListener(new KsRewardVideoAd.RewardAdInteractionListener() {
                @Override
                public void onAdClicked() {
                    listener.onSkip();
                }

                @Override
                public void onPageDismiss() {
                    listener.onResume();
                    ThreadUtil.post(new Runnable() {
                        @Override
                        public void run() {
                            loadAd();
                            StatReporter.reportRequest(position, "5");
                        }
                    });
                }

                @Override
                public void onVideoPlayError(int i, int i1) {
                    // The first int goes in as the numeric argument and the second is turned into
                    // text; for example, (1, 2) gives 1 with "2".
                    listener.onError(ErrorMessages.loadFailedMessage("Reward Video", i, i1 + ""));
                }

                @Override
                public void onVideoPlayEnd() {
                    // Play end counts as the reward, since onRewardVerify is left empty.
                    listener.onVideoAdComplete();
                }

                @Override
                public void onVideoPlayStart() {
                    listener.onStart();
                }

                @Override
                public void onRewardVerify() {

                }
            });
            listener.onPause();
        }
    }

    @Override
    public void show(Activity activity, AdPosition position) {
        if (this.ksAd != null && this.ksAd.isAdEnable()) {
            this.ksAd.showRewardVideoAd(activity, null);
        } else {
            // Unlike the other errors here, this text is not wrapped by loadFailedMessage.
            listener.onError("AD not ready now!");
        }
    }

    @Override
    public void load(Activity activity, AdPosition position, VideoAdCallback callback) {
        listener.setCallback(callback);
        listener.setPosition(position);
        this.position = position;
        if (ClassUtil.isClassMissing("com.kwad.sdk.api.KsRewardVideoAd")) {
            listener.onError(
                    ErrorMessages.loadFailedMessage("Reward Video",
                            ErrorMessages.classNotFoundMessage("com.kwad.sdk.api.KsRewardVideoAd")));
            return;
        }
        // Reached only after the class check, so KsAdSDK classes are not touched when the SDK is
        // absent.
        loadAd();
    }
}
