/*
 * Base for the user center dialogs built on BaseDialog instead of a web view, sharing the builder
 * styling and close-broadcast lifecycle of the web window dialog. The constructor styles the
 * builder, sets the owner activity and registers a receiver that dismisses on the close action;
 * dismiss unregisters it once. setupViews is empty. setupData wires the parent layout so a tap
 * outside the content broadcasts close, and pads it by orientation.
 */
package cn.m4399.operate.extension.person;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import cn.m4399.operate.ActivityUtils;
import cn.m4399.operate.ResourceHelper;
import cn.m4399.operate.extension.index.DialogHelper;
import cn.m4399.operate.ui.BaseDialog;
import cn.m4399.operate.ui.BaseDialog.DialogBuilder;

abstract class BaseUserCenterDialog extends BaseDialog {

    protected RelativeLayout parentLayout;
    private BroadcastReceiver closeReceiver;

    BaseUserCenterDialog(Activity activity, DialogBuilder builder) {
        // prepare runs inside the super call because no statement may come before it, and the
        // builder must be styled before the base reads it.
        super(activity, prepare(builder));
        setOwnerActivity(activity);
        // Registered after setOwnerActivity so dismiss can reach the same activity to unregister.
        registerCloseReceiver(activity);
    }

    private static DialogBuilder prepare(DialogBuilder builder) {
        builder.setCancelable(true);
        builder.setAnimation(ResourceHelper.getStyleId("m4399.Operate.Anim.UserCenterDialog"));
        builder.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        builder.setTheme(ResourceHelper.getStyleId("m4399.Operate.UserCenterDialog.Theme"));
        return builder;
    }

    private void registerCloseReceiver(final Activity activity) {
        closeReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                try {
                    // A dead activity skips the dismiss; any error is only logged.
                    if (ActivityUtils.isAlive(activity)) {
                        dismiss();
                    }
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
        };
        activity.registerReceiver(closeReceiver, DialogHelper.createCloseFilter());
    }

    @Override
    public void dismiss() {
        super.dismiss();
        // The reset makes repeated dismiss calls unregister only once, because unregistering twice
        // throws.
        if (closeReceiver != null) {
            getOwnerActivity().unregisterReceiver(closeReceiver);
            closeReceiver = null;
        }
    }

    @Override
    protected void setupViews() {
    }

    @Override
    protected void setupData() {
        parentLayout = (RelativeLayout) findViewById(ResourceHelper.getViewId("m4399_ope_id_rl_parent"));
        parentLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                closeDialog();
            }
        });

        // Subclasses must call this setup first, since it sets parentLayout, which stays null
        // until then.
        DialogHelper.applyPadding(parentLayout, 0);
    }

    /**
     * Closes this dialog through its own receiver and also closes every other dialog listening for
     * the same action.
     */
    protected void closeDialog() {
        DialogHelper.sendCloseBroadcast(getOwnerActivity());
    }
}
