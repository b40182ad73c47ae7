/*
 * Builds one history row in code from a HistoryOrder: three text lines stacked in a vertical
 * layout. Each line's colour is looked up by resource name, then turned into a colour value.
 */
package cn.m4399.operate.recharge.ui.widget;

import android.content.Context;
import android.text.format.DateFormat;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.m4399.operate.ResourceHelper;
import cn.m4399.operate.TextUtil;
import cn.m4399.operate.pay.HistoryOrder;
import cn.m4399.operate.pay.PayState;

/**
 * One row of the order history: the order number, the amount and time, and the state.
 */
public class HistoryOrderView extends LinearLayout {
    public HistoryOrderView(Context context, HistoryOrder order, int position) {
        super(context);
        setOrientation(VERTICAL);
        setPadding(24, 16, 24, 16);
        // Rows alternate in shade so that they read apart.
        setBackgroundColor(position % 2 == 0 ? 0xFFFFFFFF : 0xFFF5F5F5);
        addText(order.getPorder(), "m4399_rec_color_black_333333");
        // The amount is followed by the unit string, two spaces and the time. DateFormat.format
        // reads the parsed ptime as milliseconds since the epoch.
        addText(order.getMoney() + ResourceHelper.getString(ResourceHelper.getStringId("m4399_rec_unit_yuan"))
                + "  " + DateFormat.format("yyyy-MM-dd HH:mm", TextUtil.parseLong(order.getPtime(), 0)),
                "m4399_rec_color_gray_bbbbbb");
        PayState state = order.getState();
        // The text is the state's string form. It is green for SUCCESS, red for FAILED and orange
        // for every other state.
        addText(String.valueOf(state), state == PayState.SUCCESS ? "m4399_rec_color_green_36c100"
                : state == PayState.FAILED ? "m4399_rec_color_red_ff2c2c" : "m4399_rec_color_orange_ff9515");
    }

    private void addText(CharSequence text, String color) {
        TextView view = new TextView(getContext());
        view.setText(text);
        // The name is resolved to a colour resource id first, then to the colour itself.
        view.setTextColor(ResourceHelper.getColor(ResourceHelper.getColorId(color)));
        addView(view);
    }
}
