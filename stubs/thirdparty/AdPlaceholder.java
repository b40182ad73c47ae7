package thirdparty;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * Helper of the vendor ad SDK stand-ins (com.qq.e, com.bytedance.sdk.openadsdk, com.kwad.sdk.api,
 * com.mbridge.msdk): the placeholder view that an ad shows, and the main looper that its callbacks run on.
 * A click on the placeholder is the user's click on the ad; its Close button (id android.R.id.closeButton)
 * is the user's close.
 */
public class AdPlaceholder extends FrameLayout {
    private static final int AD_COLOUR = Color.rgb(0x3F, 0x51, 0xB5);
    private static final int CLOSE_COLOUR = Color.rgb(0x21, 0x21, 0x21);
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private Runnable exposure;

    public AdPlaceholder(Context context) {
        super(context);
    }

    public static void onMain(Runnable task) {
        MAIN.post(task);
    }

    public static void onMain(Runnable task, long delayMillis) {
        MAIN.postDelayed(task, delayMillis);
    }

    /**
     * Shows the label on a solid colour. A click on the view runs click, a Close button runs close (no
     * button when close is null), and exposure runs once, when the view is on screen.
     */
    public void fill(String label, OnClickListener click, OnClickListener close, Runnable exposure) {
        removeAllViews();
        setBackgroundColor(AD_COLOUR);
        setOnClickListener(click);
        TextView text = new TextView(getContext());
        text.setText(label);
        text.setTextColor(Color.WHITE);
        text.setGravity(Gravity.CENTER);
        addView(text, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        if (close != null) {
            TextView button = new TextView(getContext());
            button.setId(android.R.id.closeButton);
            button.setText("Close");
            button.setTextColor(Color.WHITE);
            button.setBackgroundColor(CLOSE_COLOUR);
            button.setPadding(16, 8, 16, 8);
            button.setOnClickListener(close);
            addView(button, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
        }
        this.exposure = exposure;
        onMain(this::expose);
    }

    /**
     * Empties the view: it shows nothing and is exposed no more.
     */
    public void clear() {
        exposure = null;
        removeAllViews();
        setOnClickListener(null);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        onMain(this::expose);
    }

    private void expose() {
        if (exposure != null && isAttachedToWindow()) {
            Runnable task = exposure;
            exposure = null;
            task.run();
        }
    }

    /**
     * Shows a full-screen ad: a placeholder in a dialog over the activity. Its Close button or the back
     * key dismisses it, which runs close.
     */
    public static void showFullScreen(Activity activity, String label, OnClickListener click, final Runnable close) {
        final Dialog dialog = new Dialog(activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        AdPlaceholder view = new AdPlaceholder(activity);
        view.fill(label, click, v -> dialog.dismiss(), null);
        dialog.setContentView(view);
        dialog.setOnDismissListener(d -> close.run());
        dialog.show();
    }
}
