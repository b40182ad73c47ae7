/*
 * Wraps display-cutout handling. The full-screen methods forward activities and dialogs to the ui
 * package's helper, and enableCutoutMode lets a window lay out into the short-edge cutout area.
 * getCutoutSize reports the cutout's thickness through a callback. The measurement runs in a
 * Runnable posted to the decor view, so it happens later on that view's message queue, when root
 * window insets can be read.
 */
package cn.m4399.operate;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.graphics.Rect;
import android.os.Build;
import android.view.DisplayCutout;
import android.view.View;
import android.view.Window;
import android.view.WindowInsets;
import android.view.WindowManager;

import java.util.List;

/**
 * Display cutout helper.
 */
@TargetApi(Build.VERSION_CODES.P)
class DisplayCutoutHelper {

    void applyFullScreen(Activity activity) {
        cn.m4399.operate.ui.DisplayCutoutHelper.applyCutout(activity);
    }

    /**
     * Get display cutout size.
     */
    void getCutoutSize(final Activity activity, final Callback<Integer> callback) {
        Window window = activity.getWindow();
        if (null == window) {
            // Without a window the callback still fires, with FAILURE and 0.
            callback.onResult(new Result<Integer>(Result.FAILURE, 0));
            return;
        }

        final View decorView = window.getDecorView();
        decorView.post(new Runnable() {
            @Override
            public void run() {
                WindowInsets insets = decorView.getRootWindowInsets();

                if (null == insets) {
                    callback.onResult(new Result<Integer>(Result.FAILURE, 0));
                    return;
                }

                DisplayCutout cutout = insets.getDisplayCutout();
                if (null == cutout) {
                    callback.onResult(new Result<Integer>(Result.FAILURE, 0));
                    return;
                }
                // Only the first bounding rect is measured: its width (right - left) in landscape,
                // otherwise its height (bottom - top). For example, a rect from (400,0) to
                // (680,90) gives 90 in portrait and 280 in landscape.
                List<Rect> rects = cutout.getBoundingRects();
                int cutoutWidthOrHeight;
                if (SdkManager.getInstance().getListener().isLandscape()) {
                    cutoutWidthOrHeight = rects.get(0).right - rects.get(0).left;
                } else {
                    cutoutWidthOrHeight = rects.get(0).bottom - rects.get(0).top;
                }
                callback.onResult(new Result<Integer>(Result.SUCCESS, cutoutWidthOrHeight));
            }
        });

    }

    void applyFullScreenDialog(Dialog dialog) {
        cn.m4399.operate.ui.DisplayCutoutHelper.applyCutout(dialog);
    }

    void enableCutoutMode(WindowManager.LayoutParams layoutParams) {
        layoutParams.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
    }
}
