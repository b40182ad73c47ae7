/*
 * Picks and shows the verification dialog for model.type. Types 2, 3 and 4 map to three dialog
 * classes built from model.data, and type 4 also uses model.extra. Type 5 reports an error to the
 * callback and shows a message dialog. Any other value falls back to SMS verification with the
 * given phone. Dialogs get the callback and report their outcome later, but type 5 calls it
 * immediately, before its message dialog appears.
 */
package cn.m4399.operate.account.verify;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;

import cn.m4399.operate.Callback;
import cn.m4399.operate.Result;
import cn.m4399.operate.ResourceHelper;
import cn.m4399.operate.SdkContext;
import cn.m4399.operate.ui.BaseDialog;
import cn.m4399.operate.ui.MessageDialog;

public class VerifyDialogLauncher {

    public void showVerifyDialog(Activity activity, VerifyModel model, String phone,
                                 Callback<VerifyParams> callback) {
        Dialog dialog;
        switch (model.type) {
            case 2:
                dialog = new BlockVerifyDialog(activity, model.data, callback);
                break;
            case 3:
                dialog = new ClickVerifyDialog(activity, model.data, callback);
                break;
            case 4:
                dialog = new SmVerifyDialog(activity, model.data, model.extra, callback);
                break;
            case 5:
                // Fails with code 104 and the server message right away; the dialog that follows
                // only informs the user and reports nothing more.
                callback.onResult(new Result<VerifyParams>(104, false, model.message));
                dialog = buildErrorDialog(model.message);
                break;
            default:
                dialog = new SmsVerifyDialog(activity, phone, callback);
                break;
        }
        // Exceptions from show are printed and swallowed; if show fails, the caller hears back
        // only in the type 5 case, where the callback has already run.
        try {
            dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private Dialog buildErrorDialog(String message) {
        // Builds on the SDK's current activity rather than the activity passed to
        // showVerifyDialog.
        Activity topActivity = SdkContext.getInstance().getActivity();
        BaseDialog.DialogBuilder builder = new BaseDialog.DialogBuilder();
        // Not cancelable, so the positive button, which just dismisses, is the way out.
        builder.setCancelable(false);
        builder.setTitle(message);
        builder.setPositiveButton(ResourceHelper.getStringId("m4399_ope_verify_back"), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        return new MessageDialog(topActivity, builder);
    }
}
