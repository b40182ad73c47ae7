/*
 * A full-screen, cancelable web dialog that loads the given url into the support HTML layout. It
 * adjusts the dialog through StatusBarHelper once the base data setup has run.
 */
package cn.m4399.operate.component;

import android.app.Activity;
import android.view.ViewGroup;

import cn.m4399.operate.ResourceHelper;
import cn.m4399.operate.StatusBarHelper;
import cn.m4399.operate.ui.BaseDialog;
import cn.m4399.operate.ui.WebViewDialog;

public class SupportHtmlDialog extends WebViewDialog {
    public SupportHtmlDialog(Activity owner, String url, BaseDialog.DialogBuilder builder) {
        // Theme, layout, match-parent width and cancelable are set on the caller's builder before
        // it is passed to WebViewDialog.
        super(owner, url, 0, builder.setTheme(ResourceHelper.getStyleId("m4399.Operate.Theme.Dialog.Fullscreen"))
                .setLayout(ResourceHelper.getLayoutId("m4399_ope_support_fragment_html"))
                .setWidth(ViewGroup.LayoutParams.MATCH_PARENT)
                .setCancelable(true));
        setOwnerActivity(owner);
    }

    @Override
    protected void setupData() {
        super.setupData();
        // Called after super.setupData, so the adjustment applies once the base dialog setup is
        // done.
        StatusBarHelper.adjustDialog(this);
    }
}
