package thirdparty;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * Helper of the vendor ad SDK stand-ins (com.qq.e, com.bytedance.sdk.openadsdk, com.kwad.sdk.api,
 * com.mbridge.msdk): the placeholder that an ad shows, and the main looper that its callbacks run on.
 * A click on the placeholder is the user's click on the ad; its Close button (id android.R.id.closeButton)
 * is the user's close.
 */
public final class AdPlaceholder {
    private static final int AD_COLOUR = Color.rgb(0x3F, 0x51, 0xB5);
    private static final int CLOSE_COLOUR = Color.rgb(0x21, 0x21, 0x21);
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private AdPlaceholder() {
    }

    public static void post(Runnable task) {
        MAIN.post(task);
    }

    public static void postDelayed(Runnable task, long delayMillis) {
        MAIN.postDelayed(task, delayMillis);
    }

    /**
     * Fills the frame with a solid colour and the label; a click on the frame runs click, and a Close
     * button runs close (no button when close is null).
     */
    public static <T extends FrameLayout> T fill(T frame, String label, View.OnClickListener click, View.OnClickListener close) {
        frame.removeAllViews();
        frame.setBackgroundColor(AD_COLOUR);
        frame.setOnClickListener(click);
        TextView text = new TextView(frame.getContext());
        text.setText(label);
        text.setTextColor(Color.WHITE);
        text.setGravity(Gravity.CENTER);
        frame.addView(text, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        if (close != null) {
            TextView button = new TextView(frame.getContext());
            button.setId(android.R.id.closeButton);
            button.setText("Close");
            button.setTextColor(Color.WHITE);
            button.setBackgroundColor(CLOSE_COLOUR);
            button.setPadding(16, 8, 16, 8);
            button.setOnClickListener(close);
            frame.addView(button, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
        }
        return frame;
    }

    /**
     * Shows a full-screen ad: the placeholder in a dialog over the activity. Its Close button or the back
     * key dismisses it, which runs close once.
     */
    public static Dialog showFullScreen(Activity activity, String label, View.OnClickListener click, final Runnable close) {
        final Dialog dialog = new Dialog(activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        dialog.setContentView(fill(new FrameLayout(activity), label, click, v -> dialog.dismiss()));
        dialog.setOnDismissListener(d -> close.run());
        dialog.show();
        return dialog;
    }
}
