/*
 * Shows a button dialog with an optional scrollable message and closes itself when the
 * close.secondary.dialog broadcast arrives. The constructors chain into one that records the owner
 * activity and registers the receiver on it. The message constructors first switch the builder to
 * the confirm layout. dismiss unregisters the receiver once, and setupData inflates the message
 * view only for a non-empty message.
 */
package cn.m4399.operate.ui;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.view.ViewStub;
import android.widget.TextView;

import cn.m4399.operate.ActivityUtils;
import cn.m4399.operate.ResourceHelper;

public class MessageDialog extends ButtonDialog {
    private CharSequence message;

    private BroadcastReceiver closeReceiver;

    public MessageDialog(Activity activity, BaseDialog.DialogBuilder builder) {
        super(activity, builder);
        // A message set on the builder; the three-argument constructor passes its own.
        message = builder.message;

        // Mark the owner of the current dialog
        setOwnerActivity(activity);

        registerCloseReceiver(activity);
    }

    public MessageDialog(Activity activity, BaseDialog.DialogBuilder builder, CharSequence message) {
        // withConfirmLayout changes the caller's builder itself before it is used.
        this(activity, withConfirmLayout(builder));

        // Overwrites any builder message set by the chained constructor.
        this.message = message;
    }

    public MessageDialog(Activity activity, BaseDialog.DialogBuilder builder, int messageRes) {
        this(activity, builder, activity.getText(messageRes));
    }

    private static BaseDialog.DialogBuilder withConfirmLayout(BaseDialog.DialogBuilder builder) {
        builder.setLayout(ResourceHelper.getLayoutId("m4399_ope_support_dialog_confirm_layout"));

        return builder;
    }

    private void registerCloseReceiver(final Activity activity) {
        IntentFilter filter = new IntentFilter();
        filter.addAction("close.secondary.dialog");
        closeReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                try {
                    // Dismisses only while the activity is alive; any error is printed rather than
                    // thrown from the receiver.
                    if (ActivityUtils.isAlive(activity)) {
                        dismiss();
                    }
                } catch (Throwable t) {
                    t.printStackTrace();
                }
            }
        };
        activity.registerReceiver(closeReceiver, filter);
    }

    @Override
    public void dismiss() {
        super.dismiss();

        // 保证在任何时候，关闭 MessageDialog，都会注销掉接收器。
        if (null != closeReceiver) {
            // Uses the owner activity recorded in the constructor, the same one the receiver was
            // registered on.
            getOwnerActivity().unregisterReceiver(closeReceiver);

            // 移除引用，防止重复注销。
            closeReceiver = null;
        }
    }

    @Override
    protected void setupData() {
        // A null or empty message leaves the stub uninflated.
        if (!TextUtils.isEmpty(message)) {
            ((ViewStub) findViewById(ResourceHelper.getViewId("m4399_component_stub_msg_view"))).inflate();

            // setup message
            TextView msgView = (TextView) findViewById(ResourceHelper.getViewId("m4399_component_tv_message"));
            // Lets long messages scroll inside the text view.
            msgView.setMovementMethod(new ScrollingMovementMethod());
            msgView.setText(message);
        }
    }
}
