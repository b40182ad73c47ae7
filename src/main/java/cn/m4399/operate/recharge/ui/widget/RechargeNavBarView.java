/*
 * Builds the bar in code from two TextView buttons pinned to the left and right edges. The left
 * label is rebuilt from leftText and closeMode whenever either one changes, so its glyph always
 * matches the mode. Taps on both buttons go to a single OnNavClickListener.
 */
package cn.m4399.operate.recharge.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.m4399.operate.ResourceHelper;

/**
 * The recharge pages' title bar: a left button with the page's title (back, or close in close
 * mode) and an optional right button.
 */
public class RechargeNavBarView extends RelativeLayout {
    public interface OnNavClickListener {
        void onLeftClick();

        void onRightClick();
    }

    private final TextView left;
    private final TextView right;
    /**
     * The title is kept on its own so that setCloseMode can redraw the label with the other
     * prefix.
     */
    private String leftText = "";
    private boolean closeMode;

    public RechargeNavBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        left = addButton(ALIGN_PARENT_LEFT);
        right = addButton(ALIGN_PARENT_RIGHT);
        // Gives the left button its back glyph from the start, before any title is set.
        setLeftText("");
    }

    private TextView addButton(int rule) {
        TextView button = new TextView(getContext());
        button.setGravity(Gravity.CENTER_VERTICAL);
        button.setPadding(24, 0, 24, 0);
        button.setTextColor(ResourceHelper.getColor(ResourceHelper.getColorId("m4399_rec_color_black_333333")));
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        params.addRule(rule);
        addView(button, params);
        return button;
    }

    public void setLeftText(String text) {
        leftText = text;
        // The prefix is a cross in close mode and a left angle quote otherwise, followed by a
        // space, so a title of "Pay" shows as "‹ Pay".
        left.setText((closeMode ? "\u2715 " : "\u2039 ") + text);
    }

    public void setRightText(String text) {
        right.setText(text);
    }

    /**
     * In close mode the left button closes the recharge rather than going back a page.
     */
    public void setCloseMode(boolean closeMode) {
        this.closeMode = closeMode;
        // Re-applies the stored title, so the prefix changes without the caller sending the title
        // again.
        setLeftText(leftText);
    }

    public void setRightVisible(boolean visible) {
        right.setVisibility(visible ? VISIBLE : GONE);
    }

    /**
     * This overload takes an OnNavClickListener and wires the two buttons. View's own
     * setOnClickListener for the bar as a whole is a separate method.
     */
    public void setOnClickListener(final OnNavClickListener listener) {
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onLeftClick();
            }
        });
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onRightClick();
            }
        });
    }
}
