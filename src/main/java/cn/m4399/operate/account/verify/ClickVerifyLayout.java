/*
 * Builds the captcha views in code: a hint text above a frame holding the picture, a spinner and
 * the retry text. Each tap on the picture becomes a point in a fixed 544 by 306 space, whatever
 * the image's on-screen scale, and is added to the points list. setCaptcha empties that list and
 * sets how many taps to expect, and the listener gets a copy of the list when it reaches that
 * count.
 */
package cn.m4399.operate.account.verify;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.Pair;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import cn.m4399.operate.ResourceHelper;

/**
 * The click captcha: a picture and the characters to tap on it in order; once as many points as
 * characters are tapped they are submitted.
 */
public class ClickVerifyLayout extends LinearLayout {
    public interface Listener {
        void submitPoints(List<Pair<Integer, Integer>> points);

        void reloadCaptcha(boolean needDelay);
    }

    private final TextView hint;
    private final ImageView picture;
    private final ProgressBar loading;
    private final TextView retry;
    private final List<Pair<Integer, Integer>> points = new ArrayList<>();
    private Listener listener;
    /**
     * The tap count that triggers a submit; it stays 0 until a captcha with text is set, and while
     * it is 0 taps are ignored.
     */
    private int expected;

    public ClickVerifyLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        hint = new TextView(context);
        addView(hint);
        FrameLayout frame = new FrameLayout(context);
        picture = new ImageView(context);
        loading = new ProgressBar(context);
        retry = new TextView(context);
        retry.setText(ResourceHelper.getStringId("m4399_action_retry"));
        frame.addView(picture);
        frame.addView(loading, new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        frame.addView(retry);
        addView(frame);

        retry.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) listener.reloadCaptcha(false);
            }
        });
        picture.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Only the lift of a finger counts. Checking expected first also keeps the
                // drawable lookup below from running before any setCaptcha.
                if (event.getAction() == MotionEvent.ACTION_UP && expected > 0) {
                    // Mapping the drawable's bounds through the image matrix gives the image's
                    // rectangle as shown, after the view's scaling and offset.
                    RectF shown = new RectF(picture.getDrawable().getBounds());
                    picture.getImageMatrix().mapRect(shown);
                    // Example: for an image shown from x 20 and 272 px wide, a tap at x 120 gives
                    // (120 - 20) * 544 / 272 = 200; the result is truncated to an int.
                    points.add(new Pair<>((int) ((event.getX() - shown.left) * 544 / shown.width()),
                            (int) ((event.getY() - shown.top) * 306 / shown.height())));
                    if (points.size() == expected && listener != null) {
                        // A copy is handed over so that a later reset or new captcha clearing the
                        // list does not change what the listener holds.
                        listener.submitPoints(new ArrayList<>(points));
                    }
                }
                // Returning true also consumes the down event, which is what lets the view receive
                // the later ACTION_UP.
                return true;
            }
        });
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public void setCaptcha(Bitmap bitmap, String text) {
        picture.setImageBitmap(bitmap);
        hint.setText(text);
        // Taking the retry text's colour restores the hint after markWrong has changed it.
        hint.setTextColor(retry.getCurrentTextColor());
        // One tap per hint character: a three-character hint submits after the third tap, and a
        // null text gives 0.
        expected = text == null ? 0 : text.length();
        points.clear();
        retry.setVisibility(GONE);
    }

    public void showLoading() {
        // Only the spinner shows; taps on the picture still register while loading.
        loading.setVisibility(VISIBLE);
    }

    public void hideLoading() {
        loading.setVisibility(GONE);
    }

    public void showRetry() {
        retry.setVisibility(VISIBLE);
    }

    public void reset() {
        // Empties the taps so the user can start over on the same picture.
        points.clear();
        retry.setVisibility(GONE);
    }

    /**
     * Shows that the tapped points were wrong.
     */
    public void markWrong() {
        hint.setTextColor(0xFFE53935);
    }

    public void refresh() {
        reset();
        if (listener != null) listener.reloadCaptcha(false);
    }
}
