/*
 * Adapts UnifiedInterstitialAD to AdFormatLoader. load records the position and activity and
 * requests a full-screen ad with this object as the listener. SDK callbacks are translated into
 * forwarder events: a cached video becomes onComplete, exposure becomes onStart, a click becomes
 * onAdVideoBarClick, and no-fill or video errors become onError. When the ad closes, the loader
 * reports a skip and loads the next ad at once, so a later show has fresh content.
 */
package ad.fullscreen;

import android.app.Activity;

import com.qq.e.ads.cfg.VideoOption;
import com.qq.e.ads.interstitial2.UnifiedInterstitialAD;
import com.qq.e.ads.interstitial2.UnifiedInterstitialADListener;
import com.qq.e.ads.interstitial2.UnifiedInterstitialMediaListener;
import com.qq.e.comm.util.AdError;

import app.ad.listener.RewardVideoListener;
import app.ad.model.AdPosition;

import ad.message.ErrorMessages;

import union.sdk.stat.StatReporter;

import union.sdk.common.util.ClassUtil;

public class GdtInterstitialLoader extends BaseFullScreenLoader implements UnifiedInterstitialADListener, UnifiedInterstitialMediaListener {
    private AdPosition position;
    private Activity activity;
    private UnifiedInterstitialAD ad;

    public GdtInterstitialLoader() {
        super();
    }

    @Override
    public void show(Activity activity, AdPosition position) {
        // Checked before any SDK type is touched, so a build without the SDK reports an error
        // instead of failing on class loading.
        if (ClassUtil.isClassMissing("com.qq.e.ads.interstitial2.UnifiedInterstitialAD")) {
            forwarder.onError(ErrorMessages.loadFailedMessage("Full Screen Video",ErrorMessages.classNotFoundMessage("com.qq.e.ads.interstitial2.UnifiedInterstitialAD")));
            return;
        }
        if (ad != null) {
            // An ad that exists but is not valid and a missing ad each report their own
            // load-failure message through the forwarder.
            if (ad.isValid()) {
                ad.showFullScreenAD(activity);
            }else {
                forwarder.onError(ErrorMessages.loadFailedMessage("Full Screen Video", "广告素材未缓存成功！"));
            }
        }else {
            forwarder.onError(ErrorMessages.loadFailedMessage("Full Screen Video", "AD not ready now!"));
        }
    }

    @Override
    public void load(Activity activity, AdPosition position, int orientation, RewardVideoListener callback) {
        // Callback and position are set before the SDK check, so even that failure reaches the
        // caller and is reported with the right position.
        forwarder.setCallback(callback);
        forwarder.setPosition(position);
        if (ClassUtil.isClassMissing("com.qq.e.ads.interstitial2.UnifiedInterstitialAD")) {
            forwarder.onError(ErrorMessages.loadFailedMessage("Full Screen Video", ErrorMessages.classNotFoundMessage("com.qq.e.ads.interstitial2.UnifiedInterstitialAD")));
            return;
        }
        this.position = position;
        this.activity = activity;
        loadAd();
    }

    protected void loadAd() {
        // A new ad object replaces the previous one on every call, including the reload after a
        // close.
        ad = new UnifiedInterstitialAD(activity, position.positionId, this);
        configureVideo();
        ad.loadFullScreenAD();
    }

    private void configureVideo() {
        VideoOption videoOption = new VideoOption.Builder()
                .setAutoPlayMuted(false)
                .setAutoPlayPolicy(0)
                .build();
        ad.setVideoOption(videoOption);
        ad.setMaxVideoDuration(30);
    }

    @Override
    public void onADReceive() {
        // Media callbacks such as onVideoComplete and onVideoError are wired to this object only
        // once the ad has been received.
        ad.setMediaListener(this);
    }

    @Override
    public void onVideoCached() {
        forwarder.onComplete();
    }

    @Override
    public void onNoAD(AdError adError) {
        if (adError != null) {
            forwarder.onError(ErrorMessages.loadFailedMessage("Full Screen Video", adError.getErrorCode(), adError.getErrorMsg()));
        }else {
            forwarder.onError("no ad filling");
        }
    }

    @Override
    public void onADOpened() {

    }

    @Override
    public void onADExposure() {
        forwarder.onStart();
    }

    @Override
    public void onADClicked() {
        forwarder.onAdVideoBarClick();
    }

    @Override
    public void onADLeftApplication() {

    }

    @Override
    public void onADClosed() {
        // The skip clears the ready flag in AdStrategyLoader. The reload that follows sets it
        // again through onVideoCached, or reports an error that counts as a failed attempt there.
        forwarder.onSkip();
        loadAd();
        StatReporter.reportRequest(position, "6");
    }

    @Override
    public void onVideoReady(long l) {

    }

    @Override
    public void onVideoInit() {

    }

    @Override
    public void onVideoLoading() {

    }

    @Override
    public void onVideoError(AdError adError) {
        if (adError != null) {
            forwarder.onError(ErrorMessages.loadFailedMessage("Full Screen Video", adError.getErrorCode(), adError.getErrorMsg()));
        }else {
            forwarder.onError("no ad filling");
        }
    }

    @Override
    public void onVideoPageOpen() {

    }

    @Override
    public void onVideoPageClose() {

    }

    @Override
    public void onVideoStart() {

    }

    @Override
    public void onVideoPause() {

    }

    @Override
    public void onVideoComplete() {
        // false marks a video watched to the end, so CallbackForwarder sends no incomplete
        // statistic.
        forwarder.onMuteChanged(false);
    }

    @Override
    public void onRenderSuccess() {

    }

    @Override
    public void onRenderFail() {

    }
}
