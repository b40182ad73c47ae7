/*
 * Handles the cancel button of the config-retry dialog. It closes the dialog and gives the failed
 * result to the original callback, which ends the retry flow.
 */
package cn.m4399.operate;

import android.content.DialogInterface;

class CancelListener implements DialogInterface.OnClickListener {
    final ConfigCallback configCallback;
    final Result result;

    CancelListener(ConfigCallback configCallback, Result result) {
        this.configCallback = configCallback;
        this.result = result;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        dialogInterface.dismiss();
        configCallback.callback.onResult(result);
    }
}
