/*
 * Asks the user to confirm syncing a game account, then sends the sync request. UserSyncDialog
 * shows text supplied by the server. Its confirm button goes through SyncConfirmListener to
 * requestSyncGameUser, whose UserModel reply reaches the callback. Closing the dialog and
 * confirming the close prompt instead reports success with the account's user as it is, without
 * syncing.
 */
package cn.m4399.operate.account;

import android.app.Activity;
import android.content.DialogInterface;
import android.text.Html;
import android.view.View;

import cn.m4399.operate.UserModel;
import cn.m4399.operate.Callback;
import cn.m4399.operate.Result;
import cn.m4399.operate.ResourceHelper;
import cn.m4399.operate.SdkContext;
import cn.m4399.operate.component.AlignTextView;
import cn.m4399.operate.support.network.RequestBuilder;
import cn.m4399.operate.ui.BaseDialog;
import cn.m4399.operate.ui.ButtonDialog;
import cn.m4399.operate.ui.MessageDialog;

import java.util.HashMap;

class UserSyncHelper {
    /**
     * Requests the server to sync the state of the given game user.
     */
    static void requestSyncGameUser(UserModel user, Callback<UserModel> callback) {
        // Posts the user's state and the device value derived from the user's uid. The reply is
        // parsed as a UserModel and handed to callback.
        HashMap<String, String> p = new HashMap<String, String>();
        p.put("state", user.state);
        p.put("device", SdkContext.getInstance().getDeviceFor(user.uid));

        RequestBuilder builder = RequestBuilder.post();
        builder.setUrl("https://api.example/openapiv2/oauth-syncGameUser.html");
        builder.addParams(p);
        builder.enqueue(UserModel.class, callback);
    }

    void showSyncDialog(Activity activity, OauthModel model, Callback<UserModel> callback) {
        new UserSyncDialog(activity, model, callback).show();
    }

    static class UserSyncDialog extends ButtonDialog {
        private final OauthModel account;
        private final Callback<UserModel> callback;

        UserSyncDialog(Activity activity, OauthModel model, Callback<UserModel> callback) {
            // The builder comes from a static method because it is needed in the super call,
            // before the fields below are set. It therefore takes the model and callback directly.
            super(activity, createBuilder(model, callback));
            // A touch outside the dialog is ignored, so a stray tap cannot close the sync prompt.
            setCanceledOnTouchOutside(false);
            account = model;
            this.callback = callback;
            // showCancelConfirm reads this owner activity back to show its own prompt.
            setOwnerActivity(activity);
        }

        private static BaseDialog.DialogBuilder createBuilder(OauthModel model, Callback<UserModel> callback) {
            BaseDialog.DialogBuilder builder = new BaseDialog.DialogBuilder();
            builder.setLayout(ResourceHelper.getLayoutId("m4399_ope_sync_user_dialog"));
            // The button label is HTML from the server model, rendered through Html.fromHtml.
            builder.setPositiveButton(Html.fromHtml(model.syncUi.okText), new SyncConfirmListener(model, callback));

            return builder;
        }

        @Override
        protected void setupData() {
            // Every text shown here comes from the model's syncUi, and the account and nickname
            // values are rendered as HTML.
            OauthModel.SyncUiModel sync = account.syncUi;

            ((AlignTextView) findViewById(ResourceHelper.getViewId("m4399_ope_id_atv_title")))
                    .setContent(sync.title, ResourceHelper.getColorId("m4399_rec_color_black_333333"), 6, 16);
            ((AlignTextView) findViewById(ResourceHelper.getViewId("m4399_ope_id_atv_content")))
                    .setContent(sync.content, ResourceHelper.getColorId("m4399_ope_color_666666"), 3, 14);
            setText(ResourceHelper.getViewId("m4399_ope_id_tv_account"), Html.fromHtml(sync.account));
            setText(ResourceHelper.getViewId("m4399_ope_id_tv_nick"), Html.fromHtml(sync.nickname));
            setClickListener(ResourceHelper.getViewId("m4399_ope_id_iv_close"), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The close icon asks for confirmation instead of dismissing the dialog
                    // directly.
                    showCancelConfirm();
                }
            });
        }

        private void showCancelConfirm() {
            Activity activity = getOwnerActivity();
            BaseDialog.DialogBuilder builder = new BaseDialog.DialogBuilder();
            // The positive button, labelled cancel, closes only this prompt and leaves the sync
            // dialog open.
            builder.setPositiveButton(ResourceHelper.getStringId("m4399_action_cancel"),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
            builder.setNegativeButton(ResourceHelper.getStringId("m4399_ope_confirm"),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Confirming closes both dialogs and reports SUCCESS with account.user
                            // unchanged, so the flow continues without the sync request.
                            dialog.dismiss();
                            UserSyncDialog.this.dismiss();
                            callback.onResult(new Result<UserModel>(Result.SUCCESS, account.user));
                        }
                    });
            builder.setTitleRes(ResourceHelper.getStringId("m4399_ope_account_sync_user_tip"));
            new MessageDialog(activity, builder).show();
        }
    }
}
