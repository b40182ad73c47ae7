/*
 * Rewarded video presenter that only accepts a VideoAdListener (or null). Before handing off to
 * VideoAdPresenter.show, it checks that the activity is alive and, when the SDK asks for it, gets
 * user consent through a network dialog. The player activity is picked from the caller's requested
 * orientation. The nested Builder produces instances through AdFactory with the interstitial flag
 * off.
 */
package cn.m4399.ad.advert.video;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;

import cn.m4399.ad.api.AdListener;
import cn.m4399.ad.api.AdOptions;
import cn.m4399.ad.api.AdPresenter;
import cn.m4399.ad.api.UserInfo;
import cn.m4399.ad.api.VideoAdListener;
import lib.ad.sdk.ResourceStrings;
import lib.ad.sdk.ads.AdBuilder;
import lib.ad.sdk.ads.AdFactory;
import lib.ad.sdk.ads.AdSdk;
import lib.ad.sdk.ads.request.AdRequest;
import app.core.ContextUtils;
import app.core.Logger;
import app.dialog.NetworkConfirmDialog;

public abstract class RewardedVideoAd extends VideoAdPresenter {

    public RewardedVideoAd(AdRequest request, AdBuilder options, boolean isInterstitial) {
        super(request, options, isInterstitial);
    }

    /**
     * Runs before any dialog so a wrong listener type fails at once; the parent show casts the
     * listener to VideoAdListener to call onShown.
     */
    private void checkListener(AdListener listener) {
        if (listener != null && !(listener instanceof VideoAdListener)) {
            String content = "Only VideoAdListener acceptable for Rewarded video here";
            Logger.logErrorFormat(content);
            throw new IllegalArgumentException(content);
        }
    }

    /**
     * RewardedVideoAd.super.show is called directly so the listener check is not repeated. Any
     * button other than the positive one, including cancel, reports the non-wifi denial error.
     */
    private void showWithWifiPrompt(final Activity activity, final AdListener listener) {
        if (!ContextUtils.isContextAlive(activity))
            VideoUtils.notifyError(listener, ResourceStrings.m4399ad_error_invalid_context);
        else if (AdSdk.getInstance().needsWifiPrompt()) {
            NetworkConfirmDialog.showDialog(activity,
                    new int[]{ResourceStrings.m4399ad_dialog_title_confirm_video
                            , ResourceStrings.m4399ad_action_display_ad
                            , ResourceStrings.m4399ad_action_cancel_display},
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (which == DialogInterface.BUTTON_POSITIVE) {
                                RewardedVideoAd.super.show(activity, listener);
                            } else {
                                VideoUtils.notifyError(listener
                                        , ResourceStrings.m4399ad_error_denied_for_non_wifi);
                            }
                        }
                    });
        } else {
            super.show(activity, listener);
        }
    }

    @Override
    protected Class<? extends Activity> getActivityClass(Activity activity) {
        switch (activity.getRequestedOrientation()) {
            case ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE:
            case ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE:
                return VideoActivityLand.class;
            case ActivityInfo.SCREEN_ORIENTATION_PORTRAIT:
            case ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT:
            default:
                return VideoActivityPort.class;
        }
    }

    @Override
    public void show(Activity activity, AdListener listener) {
        checkListener(listener);
        showWithWifiPrompt(activity, listener);
    }

    @Override
    public void dismiss() {
        // The parent only logs here; this class then drops its request and options references.
        super.dismiss();

        options = null;
        request = null;
    }

    public final static class Builder extends AdBuilder {
        /**
         * Sets the builder's flag to false before any other setter runs.
         */
        public Builder() {
            super.flag = new AdOptions.BooleanFlag(false);
        }

        /**
         * Despite its name, this stores user info, not a listener.
         */
        public Builder setListener(UserInfo userInfo) {
            super.setUserInfo(userInfo);
            return this;
        }

        @Override
        public AdPresenter build(AdRequest request) {
            // Passes false as the third constructor argument, so built ads are not interstitial.
            return AdFactory.forType(request.getType()).create(request, this, false);
        }

        public Builder withSlotId(String slotId) {
            super.setSlotId(slotId);
            return this;
        }
    }
}
