/*
 * Opens with the coupon choice layout and fills its list once the pay coupon list for the amount
 * arrives. Rows built from getUsedCoupons come first and are enabled; rows from the answer's items
 * follow, disabled. Both the close icon and a row tap end with cancel, not dismiss.
 */
package cn.m4399.operate.coupon;

import android.app.Activity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.m4399.operate.Callback;
import cn.m4399.operate.ResourceHelper;
import cn.m4399.operate.Result;
import cn.m4399.operate.ToastUtil;
import cn.m4399.operate.coupon.f.PayCouponList;
import cn.m4399.operate.pay.PayOrder;
import cn.m4399.operate.ui.BaseDialog;

/**
 * The order's coupons for an amount: a tap on one that can pay it selects it for the order and
 * cancels the dialog, whose cancel listener refreshes the pay page; the others show disabled.
 */
public class CouponDialog extends BaseDialog {
    private final String amount;
    /**
     * The id of the coupon the order holds now; its row shows as selected, and a null id marks no
     * row.
     */
    private final String selectedId;

    public CouponDialog(Activity activity, String amount, String selectedId) {
        super(activity, new DialogBuilder().setLayout(ResourceHelper.getLayoutId("m4399_ope_coupon_choice_dialog")));
        this.amount = amount;
        this.selectedId = selectedId;
    }

    @Override
    protected void setupViews() {
        setClickListener(ResourceHelper.getViewId("m4399_ope_id_base_dialog_iv_close"), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancel();
            }
        });
    }

    @Override
    protected void setupData() {
        // The holder comes from the order singleton, and a row's tap writes its choice into this
        // same holder.
        final PayCouponList coupons = PayOrder.getInstance().getCoupon();
        coupons.requestPayList(amount, new Callback<CouponList>() {
            @Override
            public void onResult(Result<CouponList> result) {
                // When the request fails only a toast shows; the list stays empty and the dialog
                // stays open.
                if (!result.isSuccess()) {
                    ToastUtil.show(result.getMessage());
                    return;
                }
                LinearLayout list = (LinearLayout) findViewById(ResourceHelper.getViewId("m4399_ope_id_ll_coupons"));
                for (CouponList.CouponItem item : coupons.getUsedCoupons()) {
                    addRow(list, item, true, coupons);
                }
                for (CouponList.CouponItem item : result.getData().items) {
                    addRow(list, item, false, coupons);
                }
            }
        });
    }

    private void addRow(LinearLayout list, final CouponList.CouponItem item, boolean usable, final PayCouponList coupons) {
        TextView row = (TextView) getLayoutInflater().inflate(
                ResourceHelper.getLayoutId("m4399_ope_coupon_item"), list, false);
        row.setText(ResourceHelper.getFormattedString(ResourceHelper.getStringId("m4399_ope_coupon_item"),
                item.amount, item.name, item.expireTime));
        // A disabled row takes no click, so only enabled rows can change the choice.
        row.setEnabled(usable);
        row.setSelected(item.id.equals(selectedId));
        row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The new id is stored before cancel, so the cancel listener that refreshes the
                // pay page already reads it.
                coupons.selectedId = item.id;
                cancel();
            }
        });
        list.addView(row);
    }
}
