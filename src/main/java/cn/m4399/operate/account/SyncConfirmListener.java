/*
 * Confirm-button handler for the user sync dialog: sends the stored model's user to the sync
 * request, with a SyncCallback that receives this listener and the dialog.
 */
package cn.m4399.operate.account;

import android.content.DialogInterface;

import cn.m4399.operate.Callback;

class SyncConfirmListener implements DialogInterface.OnClickListener {
    final OauthModel model;
    final Callback callback;

    SyncConfirmListener(OauthModel oauthModel, Callback callback) {
        this.model = oauthModel;
        this.callback = callback;
    }

    @Override
    public void onClick(final DialogInterface dialog, int which) {
        UserSyncHelper.requestSyncGameUser(model.user, new SyncCallback(this, dialog));
    }
}
