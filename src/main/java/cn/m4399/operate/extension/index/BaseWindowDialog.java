/*
 * Base for full-width, cancelable web page dialogs that close together on a shared broadcast. The
 * constructor styles the builder before the superclass uses it, then registers a receiver on the
 * owner activity; dismiss unregisters it once. After the inherited data setup, a tap on the parent
 * layout outside the content container sends the close broadcast. That broadcast reaches this
 * dialog's own receiver and the receiver of every other open dialog listening for the same action.
 */
package cn.m4399.operate.extension.index;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import cn.m4399.operate.ActivityUtils;
import cn.m4399.operate.ResourceHelper;
import cn.m4399.operate.ui.BaseDialog.DialogBuilder;
import cn.m4399.operate.ui.WebViewDialog;

public abstract class BaseWindowDialog extends WebViewDialog {
    protected RelativeLayout parentLayout;
    private BroadcastReceiver closeReceiver;

    public BaseWindowDialog(final Activity activity, String entryUrl, int style, DialogBuilder builder) {
        // prepare runs inside the super call because Java allows no statement before it, and the
        // builder must be styled before the superclass reads it.
        super(activity, entryUrl, style, prepare(builder));
        setOwnerActivity(activity);
        // Registered after setOwnerActivity so that dismiss can later reach the same activity
        // through getOwnerActivity to unregister.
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
                    // A dead activity skips the dismiss; any error while dismissing is only
                    // logged, so a broadcast never crashes the receiver.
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
        // The null check and reset make repeated dismiss calls unregister only once, since
        // unregistering a receiver that is not registered throws.
        if (closeReceiver != null) {
            getOwnerActivity().unregisterReceiver(closeReceiver);
            closeReceiver = null;
        }
    }

    @Override
    protected void setupData() {
        super.setupData();

        parentLayout = (RelativeLayout) findViewById(ResourceHelper.getViewId("m4399_ope_id_rl_parent"));
        // Clicks that land on the parent layout itself, outside the content, close this dialog and
        // every other dialog listening for the close action.
        parentLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                createNavBar();
            }
        });

        DialogHelper.applyPadding(parentLayout, 0);
    }

    /**
     * Only broadcasts the close action; this dialog then closes through its own receiver, not
     * through a direct dismiss.
     */
    protected void createNavBar() {
        DialogHelper.sendCloseBroadcast(getOwnerActivity());
    }
}
