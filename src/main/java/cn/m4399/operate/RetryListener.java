/*
 * Handles the retry button of the config-failure dialog. It closes the dialog and requests the
 * config again with the same loader, activity and callback. The new response gets a new
 * ConfigCallback, so the dialog can appear again.
 */
package cn.m4399.operate;

import android.content.DialogInterface;

class RetryListener implements DialogInterface.OnClickListener {
    final ConfigCallback configCallback;

    RetryListener(ConfigCallback configCallback) {
        this.configCallback = configCallback;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        dialogInterface.dismiss();
        // Load the configuration again.
        configCallback.loader.loadConfig(configCallback.activity, configCallback.callback);
    }
}
