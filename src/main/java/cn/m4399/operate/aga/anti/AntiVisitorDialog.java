/*
 * A message dialog that fills title, destroy and tip text views from a DialogInfo, parsing each as
 * html. Touches outside do not cancel it, and its buttons come from the builder the caller
 * configured.
 */
package cn.m4399.operate.aga.anti;

import android.app.Activity;
import android.text.Html;
import android.widget.TextView;

import cn.m4399.operate.DialogInfo;
import cn.m4399.operate.ResourceHelper;
import cn.m4399.operate.ui.MessageDialog;
import cn.m4399.operate.ui.BaseDialog;

class AntiVisitorDialog extends MessageDialog {
    private final DialogInfo tipContent;

    AntiVisitorDialog(Activity activity, DialogInfo dialog, BaseDialog.DialogBuilder builder) {
        super(activity, builder);
        tipContent = dialog;
        setCanceledOnTouchOutside(false);
    }

    @Override
    protected void setupData() {
        TextView title = findViewById(ResourceHelper.getViewId("m4399_ope_id_tv_title"));
        TextView destroy = findViewById(ResourceHelper.getViewId("m4399_ope_id_tv_destroy"));
        TextView tip = findViewById(ResourceHelper.getViewId("m4399_ope_id_tv_tip"));

        // The three views are used without null checks, so the builder's layout must contain all
        // three ids.
        title.setText(Html.fromHtml(tipContent.title));
        destroy.setText(Html.fromHtml(tipContent.destroyText));
        tip.setText(Html.fromHtml(tipContent.tip));
    }
}
