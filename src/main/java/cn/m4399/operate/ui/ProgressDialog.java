/*
 * Shows a wrap-width progress dialog with a circular progress indicator and an optional message
 * from a string resource. showProgress builds and shows one and returns it so the caller can
 * dismiss it later.
 */
package cn.m4399.operate.ui;

import android.app.Activity;
import android.text.TextUtils;
import android.view.WindowManager;
import android.widget.ImageView;

import cn.m4399.operate.ResourceHelper;
import cn.m4399.operate.support.component.progress.CircularProgress;

public class ProgressDialog extends BaseDialog {
    private final CharSequence message;

    public ProgressDialog(Activity activity, int resId) {
        super(activity, createBuilder());

        // Resolved once here; setupViews shows it only if it is non-empty.
        message = ResourceHelper.getString(resId);
    }

    private static DialogBuilder createBuilder() {
        DialogBuilder builder = new DialogBuilder();
        builder.setLayout(ResourceHelper.getLayoutId("m4399_ope_support_dialog_progress_layout"));
        builder.setWidth(WindowManager.LayoutParams.WRAP_CONTENT);
        builder.setTheme(ResourceHelper.getStyleId("m4399.Theme.Dialog.Base"));
        return builder;
    }

    public static ProgressDialog showProgress(Activity activity, int msgId) {
        ProgressDialog dialog = new ProgressDialog(activity, msgId);
        dialog.show();
        return dialog;
    }

    @Override
    protected void setupViews() {
        // Cancelability follows the builder created by createBuilder.
        setCancelable(builder.cancelable);

        if (!TextUtils.isEmpty(message)) {
            setText(ResourceHelper.getViewId("m4399_id_tv_progress_message"), message);
        }
    }

    @Override
    protected void setupData() {
        // Attaches the circular animation to the image view, tinted with the progress color
        // resource.
        CircularProgress.attach((ImageView) findViewById(ResourceHelper.getViewId("m4399_id_iv_cpb")),
                ResourceHelper.getColor(ResourceHelper.getColorId("m4399_color_progress")),
                0
        );
    }
}
