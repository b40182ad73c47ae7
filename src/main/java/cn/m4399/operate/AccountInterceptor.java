/*
 * Blocks play until a user is logged in. Each check runs a login through AccountFacade. If the
 * result has no logged-in user and the server config does not mark login as optional, a message
 * dialog appears whose one button runs the same check again, so the loop ends only on a successful
 * login or when login becomes optional. checkAccount signals nothing when it finishes, and its
 * dialog is skipped unless singleLogin is on. checkAccountThen always shows its dialog and calls
 * the given callback with Result.SUCCESS once the user passes.
 */
package cn.m4399.operate;

import android.app.Activity;
import android.content.DialogInterface;

import cn.m4399.operate.account.AccountFacade;
import cn.m4399.operate.ui.BaseDialog;
import cn.m4399.operate.ui.MessageDialog;

public class AccountInterceptor {

    /**
     * Fire-and-forget check: a logged-in result does nothing, and no caller is told when the check
     * ends.
     */
    public static void checkAccount(final Activity activity) {
        AccountFacade.login(activity, 10, new Callback<UserModel>() {
            @Override
            public void onResult(Result<UserModel> result) {
                UserModel user = result.getData();
                // A result with no data counts the same as a logged-out user.
                if (user == null || !user.isLoggedIn()) {
                    if (SdkContext.getInstance().getServerConfig().getCommonConfig().loginOptional) {
                        return;
                    }
                    showInterceptDialog(activity);
                }
            }
        });
    }

    /**
     * Returns without showing anything when singleLogin is off, so checkAccount then leaves a
     * logged-out user alone.
     */
    public static void showInterceptDialog(final Activity activity) {
        if (!SdkContext.getInstance().getOperateConfig().singleLogin) {
            return;
        }

        BaseDialog.DialogBuilder builder = new BaseDialog.DialogBuilder();
        builder.setTitleRes(ResourceHelper.getStringId("m4399_ope_account_intercept_dialog_title"));
        builder.setPositiveButton(ResourceHelper.getStringId("m4399_ope_account_intercept_dialog_action"),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // Retrying re-enters checkAccount, so each further failed login brings up
                        // another dialog; only a positive button is set on the builder.
                        checkAccount(activity);
                    }
                });

        int msgId = ResourceHelper.getStringId("m4399_ope_account_intercept_dialog_content");
        new MessageDialog(activity, builder, msgId).show();
    }

    /**
     * The callback receives Result.SUCCESS in both passing cases and is never called with a
     * failure; while the user stays logged out, it is not called at all.
     */
    public static void checkAccountThen(final Activity activity, final Callback<Void> callback) {
        AccountFacade.login(activity, 10, new Callback<UserModel>() {
            @Override
            public void onResult(Result<UserModel> result) {
                UserModel user = result.getData();
                if (user == null || !user.isLoggedIn()) {
                    if (SdkContext.getInstance().getServerConfig().getCommonConfig().loginOptional) {
                        callback.onResult(Result.SUCCESS);
                        return;
                    }
                    showInterceptDialogThen(activity, callback);
                } else {
                    callback.onResult(Result.SUCCESS);
                }
            }
        });
    }

    /**
     * Unlike showInterceptDialog, this ignores singleLogin, so the wait ends only through the
     * checks in checkAccountThen.
     */
    private static void showInterceptDialogThen(final Activity activity, final Callback<Void> callback) {
        BaseDialog.DialogBuilder builder = new BaseDialog.DialogBuilder();
        builder.setTitleRes(ResourceHelper.getStringId("m4399_ope_account_intercept_dialog_title"));
        builder.setPositiveButton(ResourceHelper.getStringId("m4399_ope_account_intercept_dialog_action"),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // The same callback is passed on, so the original caller gets the final
                        // outcome after any number of retries.
                        checkAccountThen(activity, callback);
                    }
                });

        int msgId = ResourceHelper.getStringId("m4399_ope_account_intercept_dialog_content");
        new MessageDialog(activity, builder, msgId).show();
    }
}
