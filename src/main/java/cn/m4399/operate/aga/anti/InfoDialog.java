/*
 * Button dialog that shows a title, a subtitle and an optional tappable detail line. Text and
 * listeners are set through chained setters. setupData copies those fields into AlignTextView and
 * TextView widgets when it runs, so later setter calls change only the fields. Touch-down events
 * on the dialog go to an optional TouchListener before normal handling.
 */
package cn.m4399.operate.aga.anti;

import android.app.Activity;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import cn.m4399.operate.ResourceHelper;
import cn.m4399.operate.component.AlignTextView;
import cn.m4399.operate.ui.BaseDialog;
import cn.m4399.operate.ui.ButtonDialog;

public class InfoDialog extends ButtonDialog {
    private String titleText;
    private String subtitleText;
    private String detailText;
    private TouchListener touchListener;
    private View.OnClickListener detailClickListener;

    public InfoDialog(final Activity activity, BaseDialog.DialogBuilder builder) {
        super(activity, builder);
        // Outside touches do not close the dialog; touches the dialog's views don't consume still
        // reach onTouchEvent, where ACTION_DOWN goes to touchListener.
        setCanceledOnTouchOutside(false);
    }

    public InfoDialog setDetailClickListener(View.OnClickListener detailClickListener) {
        this.detailClickListener = detailClickListener;
        return this;
    }

    public InfoDialog setTouchListener(TouchListener listener) {
        this.touchListener = listener;
        return this;
    }

    public InfoDialog setTitleText(String text) {
        this.titleText = text;
        return this;
    }

    public InfoDialog setDetailText(String text) {
        this.detailText = text;
        return this;
    }

    @Override
    protected void setupData() {
        AlignTextView title = (AlignTextView) findViewById(ResourceHelper.getViewId("m4399_ope_id_tv_title_content"));
        // Title and subtitle are passed to AlignTextView with different color resources and
        // different trailing arguments (4, 14 for the title, 3, 12 for the subtitle).
        title.setContent(titleText, ResourceHelper.getColorId("m4399_ope_color_666666"), 4, 14);

        AlignTextView subtitle = (AlignTextView) findViewById(ResourceHelper.getViewId("m4399_ope_id_tv_sub_content"));
        // Padding is set before setContent for the subtitle only; the title keeps AlignTextView's
        // own padding.
        subtitle.setVerticalPadding(8.0F);
        subtitle.setHorizontalPadding(8.0F);
        subtitle.setContent(subtitleText, ResourceHelper.getColorId("m4399_ope_color_888888"), 3, 12);

        TextView detail = (TextView) findViewById(ResourceHelper.getViewId("m4399_ope_id_tv_detail"));
        // Only when detailText is non-empty is the container made visible and given
        // detailClickListener, which may be null; null or empty text leaves the container as the
        // layout defines it.
        if (!TextUtils.isEmpty(detailText)) {
            detail.setText(detailText);
            View container = findViewById(ResourceHelper.getViewId("m4399_ope_id_ll_detail"));
            container.setVisibility(View.VISIBLE);
            container.setOnClickListener(detailClickListener);
        }
    }

    public InfoDialog setSubtitleText(String text) {
        this.subtitleText = text;
        return this;
    }

    @Override
    public boolean onTouchEvent(final MotionEvent event) {
        // Only ACTION_DOWN is forwarded, and the event still goes on to super, so the listener
        // observes the touch but cannot consume it.
        if (MotionEvent.ACTION_DOWN == event.getAction() && null != touchListener) {
            touchListener.onTouch(event);
        }
        return super.onTouchEvent(event);
    }
}
