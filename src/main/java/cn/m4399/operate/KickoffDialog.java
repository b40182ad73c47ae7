/*
 * Shows a non-cancelable message whose single button runs a countdown and logs the user out.
 * showKickoff opens a dialog only when the current activity is alive and no kickoff dialog is
 * showing. The static showing flag guards this, and the dismiss listener clears it. When setupData
 * runs, it starts a Countdown that relabels the positive button every second. At zero, the
 * countdown dismisses the dialog and logs out. dismiss cancels any pending ticks before closing.
 */
package cn.m4399.operate;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Handler;
import android.widget.TextView;

import cn.m4399.operate.account.AccountFacade;
import cn.m4399.operate.ui.BaseDialog;
import cn.m4399.operate.ui.MessageDialog;

class KickoffDialog extends MessageDialog {
    private static boolean showing;
    private final String message2;
    private final int seconds;
    private Countdown countdown;

    public KickoffDialog(final Activity activity, String message1, String message2, int seconds) {
        super(activity, buildDialog(message1, message2));

        this.message2 = message2;
        this.seconds = seconds;
        setOwnerActivity(activity);
    }

    /**
     * This is static because it runs inside the super(...) call, before this instance's fields are
     * set.
     */
    private static BaseDialog.DialogBuilder buildDialog(String message1, String message2) {
        BaseDialog.DialogBuilder dialogBuilder = new BaseDialog.DialogBuilder();
        dialogBuilder.setCancelable(false);
        dialogBuilder.setMessage(message1);
        dialogBuilder.setPositiveButton(message2, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                AccountFacade.logout(false);
                dialog.dismiss();
            }
        });
        return dialogBuilder;
    }

    synchronized static void showKickoff(String message1, String message2, int seconds) {
        Activity activity = SdkContext.getInstance().getActivity();
        // If the activity is gone or a kickoff dialog is already up, the request is dropped
        // without being queued.
        if (ActivityUtils.isAlive(activity) && !showing) {
            KickoffDialog kickoff = new KickoffDialog(activity, message1, message2, seconds);
            kickoff.setOnDismissListener(new OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    KickoffDialog.showing = false;
                }
            });
            kickoff.show();
            showing = true;
        }
    }

    @Override
    public void dismiss() {
        // Pending ticks are removed before closing, so a tick cannot relabel the button or call
        // logout after a manual dismissal.
        countdown.cancel();

        super.dismiss();
    }

    @Override
    protected void setupData() {
        super.setupData();

        // The button is looked up only after super.setupData has run. The countdown then writes
        // over the label that buildDialog set.
        TextView button = (TextView) findViewById(ResourceHelper.getViewId("m4399_id_tv_positive"));
        countdown = new Countdown(button);
        countdown.start();
    }

    /**
     * A countdown on the positive button that logs the user out when it ends, the
     * countdown is stopped when dialog is dismissed.
     */
    private class Countdown {
        private final TextView button;
        private int remaining;

        Countdown(TextView button) {
            this.button = button;
            this.remaining = seconds;
        }

        void start() {
            final int fmt = ResourceHelper.getStringId("m4399_ope_init_kickoff_fmt");
            // The full count shows at once, and the first decrement comes one second later.
            button.setText(ResourceHelper.getFormattedString(fmt, message2, remaining));
            button.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // For example, with seconds = 3 the label reads 3, then 2 and 1, and on the
                    // third tick remaining hits 0, which dismisses the dialog and logs out. A
                    // starting value of 0 or less skips both branches, so the label stays as it
                    // is.
                    if (--remaining > 0) {
                        button.setText(ResourceHelper.getFormattedString(fmt, message2, remaining));
                        button.postDelayed(this, 1000);
                    } else if (remaining == 0) {
                        KickoffDialog.this.dismiss();

                        AccountFacade.logout(false);
                    }
                }
            }, 1000);
        }

        void cancel() {
            // removeCallbacksAndMessages(null) clears every pending post on this view's handler.
            // The handler is null when the view is detached.
            Handler handler = button.getHandler();
            if (handler != null)
                handler.removeCallbacksAndMessages(null);
        }
    }
}
