/*
 * Receives the game-config response and stores a successful AppConfig on the loader. A retryable
 * failure shows a dialog and holds back the result: RetryListener reloads, and CancelListener
 * passes this result on. Any other failure is sent as an ErrorReport with the request params
 * before the callback receives the result.
 */
package cn.m4399.operate;

import android.app.Activity;

import java.util.Map;

import cn.m4399.operate.ui.BaseDialog;
import cn.m4399.operate.ui.MessageDialog;

class ConfigCallback implements Callback<AppConfig> {
    final GameConfigLoader loader;
    final Callback callback;
    final Activity activity;
    final Map params;

    ConfigCallback(GameConfigLoader loader, Callback callback, Activity activity, Map params) {
        this.loader = loader;
        this.callback = callback;
        this.activity = activity;
        this.params = params;
    }

    @Override
    public void onResult(Result<AppConfig> result) {
        final Result<AppConfig> r = result;
        if (result.isSuccess()) {
            // Stored before the callback runs, so the caller can read loader.config inside it.
            loader.config = result.getData();
        } else if (result.isRetryable()) {
            // Ask the user to retry.
            BaseDialog.DialogBuilder build = new BaseDialog.DialogBuilder();
            build.setTitleRes(ResourceHelper.getStringId("m4399_ope_init_failure_dialog_title"));
            build.setNegativeButton(ResourceHelper.getStringId("m4399_action_cancel"),
                    new CancelListener(this, r));
            build.setPositiveButton(ResourceHelper.getStringId("m4399_ope_retry"),
                    new RetryListener(this));
            new MessageDialog(activity, build).show();
            return; // The dialog's buttons decide whether the origin callback is invoked.
        } else {
            // Report the failure.
            ErrorReport report = new ErrorReport();
            report.setAction("init.config");
            report.setParams(params);
            report.setStatusCode(result.getCode());
            report.setErrorResponse(result.getMessage());
            // Reported only for failures that cannot be retried; a retryable failure that the user
            // cancels is not reported.
            report.send();
        }

        callback.onResult(result);
    }
}
