package cn.m4399.ad.advert.video;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;

import cn.m4399.ad.api.AdListener;
import cn.m4399.ad.api.AdPresenter;
import cn.m4399.ad.api.VideoAdListener;
import lib.ad.sdk.ResourceStrings;
import lib.ad.sdk.ads.AdBuilder;
import lib.ad.sdk.ads.AdSdk;
import lib.ad.sdk.ads.request.AdRequest;
import app.core.Logger;

public abstract class VideoAdPresenter implements AdPresenter {
    protected AdBuilder options;
    protected AdRequest request;
    protected boolean fullScreen;

    public VideoAdPresenter(AdRequest request, AdBuilder builder, boolean fullScreen) {
        this.request = request;
        this.options = builder;
        this.fullScreen = fullScreen;
    }

    /**
     * Get the fragment class for this video ad.
     *
     * @return The video fragment according to the video type.
     */
    protected abstract Class<? extends Fragment> getFragmentClass();

    /**
     * Get the activity to show the video ad.
     *
     * @param activity The current activity being at top of the stack
     * @return The activity to display fragment.
     */
    protected abstract Class<? extends Activity> getActivityClass(Activity activity);

    @Override
    public void show(Activity activity, AdListener listener) {
        AdSdk sdk = AdSdk.getInstance();
        // Listener and session must be set before the activity starts, because its onCreate reads
        // the session and reports errors to this listener.
        sdk.setListener(listener);
        sdk.prepare(request, options, fullScreen, getFragmentClass());
        // Remember the orientation of the calling activity
        sdk.setOrientation(activity.getRequestedOrientation());

        Class<? extends Activity> activityClass = getActivityClass(activity);
        Intent intent = new Intent(activity, activityClass);
        try {
            Logger.printError("======> Will start Media player " + activityClass.getName());
            // onShown fires once the start call returns, not when playback begins. A start failure
            // reports an error instead.
            activity.startActivity(intent);
            if (listener != null) {
                ((VideoAdListener) listener).onShown();
            }
        } catch (Exception e) {
            e.printStackTrace();
            VideoUtils.notifyError(listener, ResourceStrings.m4399ad_error_show_video_player);
        }
    }

    @Override
    public void dismiss() {
        Logger.logWtf("Ads presented in Activity do not support such method");
    }
}
