/*
 * Base for the verification dialogs. It makes the dialog non-cancelable and puts a titled
 * navigation bar over the fragment container. When the user taps return, it closes the dialog and
 * reports a failed result with code 3 and a cancelled message to the callback shared with
 * subclasses. Subclasses that override setupData call super first so the bar is wired.
 */
package cn.m4399.operate.account.verify;

import android.content.Context;
import android.view.View;

import cn.m4399.operate.Callback;
import cn.m4399.operate.Result;
import cn.m4399.operate.ResourceHelper;
import cn.m4399.operate.ui.BaseDialog;
import cn.m4399.operate.ui.NavigationBar;

abstract class BaseVerifyDialog extends BaseDialog {
    protected final Callback<VerifyParams> callback;

    public BaseVerifyDialog(Context context, DialogBuilder builder, Callback<VerifyParams> callback) {
        super(context, builder);
        this.callback = callback;
    }

    @Override
    protected void setupViews() {
        // Back key and outside touches cannot close the dialog, so closing goes through the
        // navigation return or through subclass code that reports its own result.
        setCancelable(false);
    }

    @Override
    protected void setupData() {
        NavigationBar navigationBar = new NavigationBar(findViewById(ResourceHelper.getViewId("m4399_fragment_container")));
        navigationBar.setTitle(ResourceHelper.getStringId("m4399_ope_verify_dialog_title"));
        navigationBar.setReturnListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Calls BaseDialog's dismiss directly, skipping any subclass override of dismiss,
                // and only then tells the callback.
                BaseVerifyDialog.super.dismiss();
                callback.onResult(new Result<>(3, false, ResourceHelper.getStringId("m4399_ope_verify_cancelled")));
            }
        });
    }
}
