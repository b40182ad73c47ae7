package cn.m4399.operate.account;

import android.content.DialogInterface;

import cn.m4399.operate.Callback;
import cn.m4399.operate.Result;
import cn.m4399.operate.UserModel;

/**
 * Ends the user-centre sync: closes the sync dialog and hands the synced user to the login.
 */
class SyncCallback implements Callback<UserModel> {
    private final SyncConfirmListener listener;
    private final DialogInterface dialog;

    SyncCallback(SyncConfirmListener listener, DialogInterface dialog) {
        this.listener = listener;
        this.dialog = dialog;
    }

    @Override
    public void onResult(Result<UserModel> result) {
        // The dialog closes before the login hears the result, whether it passed or failed.
        dialog.dismiss();
        listener.callback.onResult(result);
    }
}
