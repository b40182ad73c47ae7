/*
 * A web dialog that shows a maintenance page with a title. Each link the page tries to open goes
 * to an ACTION_VIEW intent instead of loading in the dialog. If no activity handles the intent, it
 * is tried again with the stock browser component. After each page finishes, a script restyles the
 * page, and when the builder is cancelable a close icon appears that dismisses the dialog.
 */
package cn.m4399.operate;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;

import cn.m4399.operate.support.component.webview.PageLoadWebViewClient;
import cn.m4399.operate.ui.BaseDialog;
import cn.m4399.operate.ui.WebViewDialog;

class MaintainDialog extends WebViewDialog {
    /**
     * cancel2Close sets the builder's cancelable flag, which setupData also uses to decide whether
     * the close icon is shown.
     */
    MaintainDialog(Activity activity, String url, String title, boolean cancel2Close) {
        super(activity, url, 2, createBuilder(title, cancel2Close));
    }

    private static BaseDialog.DialogBuilder createBuilder(String title, boolean cancel2Close) {
        BaseDialog.DialogBuilder build = new BaseDialog.DialogBuilder();
        build.setTheme(ResourceHelper.getStyleId("m4399.Theme.Dialog.Base"));
        build.setLayout(ResourceHelper.getLayoutId("m4399_ope_maintain_dialog"));
        build.setWidth(ResourceHelper.getDimenId("m4399_dialog_width_medium"));
        build.setTitle(title);
        build.setCancelable(cancel2Close);
        return build;
    }

    @Override
    protected void setupData() {
        super.setupData();

        // Set after super.setupData, so this client replaces any client the base class set on
        // webView.
        webView.setWebViewClient(new PageLoadWebViewClient(getContext(), webView) {
            @Override
            public boolean shouldOverrideUrlLoading(WebView webView, String url) {
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    MaintainDialog.this.getContext().startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    intent.setClassName("com.android.browser",
                            "com.android.browser.BrowserActivity");
                    MaintainDialog.this.getContext().startActivity(intent);
                }
                // Returning true stops the WebView from loading the URL itself, so the dialog
                // keeps showing the maintenance page.
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Set the background of the maintain page to white.
                view.loadUrl("javascript:(function () { var e = document.getElementsByClassName('section'); if(e != null) e[0].style.background = '#fff';})()");
            }
        });

        // This is the cancel2Close value given to the constructor; without it, the close icon
        // keeps the visibility set in the layout.
        if (builder.cancelable) {
            setVisible(ResourceHelper.getViewId("m4399_ope_id_iv_close"), true);
            setClickListener(ResourceHelper.getViewId("m4399_ope_id_iv_close"),
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            dismiss();
                        }
                    });
        }
    }
}
