/*
 * Base for video fragments, sharing access to the SDK singleton, a listener that is never null,
 * and a centered quit-confirmation dialog. While the dialog is up the fragment's own onPause and
 * onResume are called directly, so subclasses that put playback in those methods get it paused and
 * resumed. Confirming calls quit, which reports onAdClosed and finishes the hosting activity.
 */
package cn.m4399.ad.advert.video;

import android.app.Dialog;
import android.content.DialogInterface;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.Toast;

import cn.m4399.ad.api.AdListener;
import cn.m4399.ad.api.VideoAdListener;
import lib.ad.sdk.ResourceDimens;
import lib.ad.sdk.ResourceIds;
import lib.ad.sdk.ResourceLayouts;
import lib.ad.sdk.ResourceStyles;
import lib.ad.sdk.ads.AdSdk;
import app.core.ContextUtils;
import app.core.Logger;
import app.core.SdkCore;

public abstract class VideoFragment extends Fragment {
    protected Dialog dialog;
    protected View view;

    /**
     * The subclass must have set view first; the cast is unchecked, so a wrong type shows up as a
     * ClassCastException where the result is assigned.
     */
    protected final <T extends View> T findView(int resId) {
        return (T) view.findViewById(resId);
    }

    protected void quit() {
        // The close is reported even when the fragment is no longer attached; finishing only
        // happens if there is an activity.
        getVideoListener().onAdClosed();
        if (getActivity() != null) {
            getActivity().finish();
        }
    }

    protected final AdSdk getVideoManager() {
        return AdSdk.getInstance();
    }

    /**
     * Display video quit countdown.
     */
    protected final void showQuitDialog() {
        // To make dialog in the center of screen, we need wrap our content by a FrameLayout or
        // something else can work as parent window.
        // -------------------------------------
        // | another window            *****   |
        // | *****************         *****   |
        // | * SCREEN WINDOW *         *****   |
        // | *****************                 |
        // ---------------^--------------------
        //     all these space will be filled
        if (!ContextUtils.isContextAlive(getActivity())) return;

        View contentView = LayoutInflater.from(getActivity())
                .inflate(ResourceLayouts.m4399ad_dialog_quit_video_alert, null);
        // The width comes from a dimension resource and the height wraps the content. The
        // FrameLayout params are what let setContentView center it.
        int width = getActivity().getResources()
                .getDimensionPixelOffset(ResourceDimens.m4399ad_video_dialog_width);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                width, FrameLayout.LayoutParams.WRAP_CONTENT);

        dialog = new Dialog(getActivity(), ResourceStyles.m4399ad_Dialog_Alert);
        dialog.setContentView(contentView, params);
        dialog.show();
        // A cancel by back or touching outside resumes just like the cancel button.
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                onResume();
            }
        });
        // Called after show, so playback is paused while the dialog is visible.
        onPause();

        contentView.findViewById(ResourceIds.m4399ad_id_alert_sure)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        quit();
                    }
                });
        contentView.findViewById(ResourceIds.m4399ad_id_alert_cancel)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (dialog != null) {
                            dialog.dismiss();
                        }
                        onResume();
                    }
                });
    }

    protected final VideoAdListener getVideoListener() {
        final AdListener listener = getVideoManager().getListener();
        return listener == null ? new VideoAdListener() {
            @Override
            public void onError(String description) {
                Logger.logWtf("Waring: No outer video listener set, maybe released");
                Toast.makeText(SdkCore.getAppContext(), description, Toast.LENGTH_SHORT).show();
            }
        } : (VideoAdListener) listener;
    }

    protected boolean isDialogShowing() {
        return dialog != null && dialog.isShowing();
    }

    protected final void dismissDialog() {
        if (isDialogShowing()) {
            dialog.dismiss();
        }
        // Cleared even when the dialog was not showing, so isDialogShowing is false afterwards.
        dialog = null;
    }
}
