/*
 * Builds the captcha views in code: a frame that stacks the background, the piece, a spinner and
 * the retry text, with a SeekBar below it. The slider's progress is the piece's horizontal offset
 * in pixels, so the position the listener receives is the piece's x offset over the background.
 * The owner sets the listener, calls setCaptcha for each loaded captcha, and switches the loading
 * and retry states around it.
 */
package cn.m4399.operate.account.verify;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import cn.m4399.operate.ResourceHelper;

/**
 * The slider captcha: the background with the gap, the piece that follows the slider, and a
 * loading and retry state. Letting the slider go submits the piece's position.
 */
public class BlockVerifyLayout extends LinearLayout {
    public interface Listener {
        void submitPosition(int pos);

        void reloadCaptcha(boolean needDelay);
    }

    private final ImageView background;
    private final ImageView piece;
    private final SeekBar slider;
    private final ProgressBar loading;
    private final TextView retry;
    private Listener listener;

    public BlockVerifyLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        FrameLayout picture = new FrameLayout(context);
        background = new ImageView(context);
        piece = new ImageView(context);
        loading = new ProgressBar(context);
        retry = new TextView(context);
        retry.setText(ResourceHelper.getStringId("m4399_action_retry"));
        // In a FrameLayout the add order is the drawing order, so the retry text, added last,
        // draws over the rest.
        picture.addView(background);
        picture.addView(piece, new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        picture.addView(loading, new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        picture.addView(retry);
        addView(picture);
        slider = new SeekBar(context);
        addView(slider);

        retry.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // A retry tap passes needDelay as false; with no listener set it does nothing.
                if (listener != null) listener.reloadCaptcha(false);
            }
        });
        slider.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Progress maps one to one onto the piece's translation. For example, progress 120
                // moves the piece 120 px right of its start.
                piece.setTranslationX(progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Only the release submits, so dragging sends nothing; the value sent is the final
                // progress.
                if (listener != null) listener.submitPosition(seekBar.getProgress());
            }
        });
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public void setCaptcha(CaptchaInfo captcha) {
        background.setImageBitmap(captcha.backgroundImage);
        piece.setImageBitmap(captcha.pieceImage);
        // The max keeps the piece inside the picture: a 300 px background and a 60 px piece give a
        // range of 0 to 240. Both bitmaps must be set.
        slider.setMax(captcha.backgroundImage.getWidth() - captcha.pieceImage.getWidth());
        retry.setVisibility(GONE);
    }

    public void showLoading() {
        loading.setVisibility(VISIBLE);
        // The slider stays disabled until hideLoading or setVerifyEnabled(true), so no position
        // can be submitted while loading.
        slider.setEnabled(false);
    }

    public void hideLoading() {
        loading.setVisibility(GONE);
        slider.setEnabled(true);
    }

    public void showRetry() {
        retry.setVisibility(VISIBLE);
    }

    /**
     * Puts the slider back to the start.
     */
    public void reset() {
        // When the progress was not already 0, this fires onProgressChanged, which moves the piece
        // back to offset 0.
        slider.setProgress(0);
        retry.setVisibility(GONE);
    }

    public void refresh() {
        // Resetting first means the next captcha starts with the slider at the start and the retry
        // text hidden.
        reset();
        if (listener != null) listener.reloadCaptcha(false);
    }

    public void setVerifyEnabled(boolean enabled) {
        slider.setEnabled(enabled);
    }
}
