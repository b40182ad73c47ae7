/*
 * Asks the user to confirm before continuing on a connection that is not Wi-Fi, and skips asking
 * when Wi-Fi is already on. showDialog either calls the listener at once with BUTTON_POSITIVE or
 * shows a dialog that cannot be cancelled. The dialog's title and two buttons take their text from
 * labels. While it shows, an application-wide lifecycle callback and a connectivity receiver both
 * call dismissIfResumed. So switching to Wi-Fi while the app is in the foreground dismisses the
 * dialog and reports BUTTON_POSITIVE. The dismiss listener unregisters both.
 */
package app.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import lib.ad.sdk.ResourceDimens;
import lib.ad.sdk.ResourceIds;
import lib.ad.sdk.ResourceLayouts;
import lib.ad.sdk.ResourceStyles;
import app.core.Logger;
import app.core.NetUtils;
import app.core.PackageUtils;
import app.core.ResourceHelper;

public class NetworkConfirmDialog extends Dialog {
    private final Activity activity;
    private final DialogInterface.OnClickListener clickListener;
    /**
     * String resource ids in the order title, confirm button, cancel button. onCreate reads
     * indexes 0 to 2, so the array needs at least three entries.
     */
    private final int[] labels;

    /**
     * Starts true, so a Wi-Fi change before any pause can dismiss the dialog. The lifecycle
     * callback updates it.
     */
    private boolean resumed = true;

    private ActivityLifecycleAdapter activityCallback;

    private NetworkReceiver networkReceiver;

    private NetworkConfirmDialog(Activity activity, int[] labels, DialogInterface.OnClickListener clickListener) {
        super(activity, ResourceStyles.m4399ad_Dialog_Alert);
        setCancelable(false);

        this.activity = activity;
        this.clickListener = clickListener;
        this.labels = labels;
    }

    private void registerNetworkReceiver() {
        networkReceiver = new NetworkReceiver();
        final IntentFilter intentFilter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        // Registered on the application context, so it has to be unregistered on that same
        // context, which the dismiss listener does.
        activity.getApplicationContext().registerReceiver(networkReceiver, intentFilter);
    }

    public static void showDialog(Activity activity, int[] labels, DialogInterface.OnClickListener clickListener) {
        if (NetUtils.isWifi()) {
            // No dialog exists on this path, so the listener receives a null DialogInterface.
            clickListener.onClick(null, DialogInterface.BUTTON_POSITIVE);
        } else {
            new NetworkConfirmDialog(activity, labels, clickListener).show();
        }
    }

    private void createLifecycleCallback() {
        activityCallback = new ActivityLifecycleAdapter() {
            // Registered on the Application, so any activity's pause or resume updates resumed,
            // not only this dialog's activity.
            @Override
            public void onActivityPaused(Activity applies) {
                resumed = false;
            }

            @Override
            public void onActivityResumed(Activity applies) {
                resumed = true;
                Logger.logDebugFormat("******: network type: %s, activity onResumed: %s, dialog showing: %s", NetUtils.getNetworkType(), resumed, isShowing());
                dismissIfResumed();
            }
        };

        addLifecycleCallback(activity, activityCallback);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Inflates through SdkCore's application context rather than the dialog's own context.
        LayoutInflater layoutInflater = PackageUtils.getLayoutInflater();
        View dialogView = layoutInflater.inflate(ResourceLayouts.m4399ad_dialog_network_confirm, null);

        TextView title = (TextView) dialogView.findViewById(ResourceIds.m4399ad_id_alert_title);
        title.setText(labels[0]);

        TextView sure = (TextView) dialogView.findViewById(ResourceIds.m4399ad_id_alert_sure);
        sure.setText(labels[1]);
        sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                clickListener.onClick(NetworkConfirmDialog.this, DialogInterface.BUTTON_POSITIVE);
            }
        });

        TextView cancel = (TextView) dialogView.findViewById(ResourceIds.m4399ad_id_alert_cancel);
        cancel.setText(labels[2]);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                // Cancel is reported as BUTTON_NEUTRAL, not BUTTON_NEGATIVE, so listeners must
                // test for that value.
                clickListener.onClick(NetworkConfirmDialog.this, DialogInterface.BUTTON_NEUTRAL);
            }
        });

        // Width is a fixed pixel size from a dimension resource; height wraps the content.
        int alertWidth = ResourceHelper.getResources().getDimensionPixelOffset(ResourceDimens.m4399ad_video_dialog_width);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(alertWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
        setContentView(dialogView, layoutParams);
    }

    @Override
    public void show() {
        super.show();

        // The callback and receiver are created here rather than in the constructor, so they live
        // only from showing until dismissal.
        createLifecycleCallback();

        registerNetworkReceiver();

        setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                removeLifecycleCallback(activity, activityCallback);
                activity.getApplicationContext().unregisterReceiver(networkReceiver);
            }
        });
    }

    private void dismissIfResumed() {
        // All three must hold. The showing check stops the receiver and the lifecycle callback
        // from both dismissing and reporting BUTTON_POSITIVE twice.
        if (isShowing() && resumed && NetUtils.isWifi()) {
            dismiss();
            clickListener.onClick(this, DialogInterface.BUTTON_POSITIVE);
        }
    }

    void addLifecycleCallback(Activity activity, ActivityLifecycleAdapter callbacks) {
        // A null activity has no Application to register on, so nothing is registered. Removal
        // uses the same guard.
        if (activity == null) {
            return;
        }

        activity.getApplication().registerActivityLifecycleCallbacks(callbacks);
    }

    void removeLifecycleCallback(Activity activity, ActivityLifecycleAdapter callbacks) {
        if (activity == null) {
            return;
        }

        activity.getApplication().unregisterActivityLifecycleCallbacks(callbacks);
    }

    private final class NetworkReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            Logger.logDebugFormat("+++++: network type: %s, activity onResumed: %s, dialog showing: %s", NetUtils.getNetworkType(), resumed, isShowing());
            dismissIfResumed();
        }
    }
}
