/*
 * Web dialog for binding a phone number. showBindPhoneDialog first asks WebPageLauncher for the
 * BIND_PHONE URL and opens the dialog only when that fetch succeeds. setupData adds a navigation
 * bar and replaces the web view client. After each page finishes, a script hands the page body to
 * window.TimeoutCheck, passing an error callback that shows the base error view and sends an
 * ErrorReport. A bridge for result=success refreshes the user, reports SUCCESS to the caller and
 * dismisses.
 */
package cn.m4399.operate.extension.person;

import android.app.Activity;
import android.view.View;
import android.webkit.WebView;

import cn.m4399.operate.Callback;
import cn.m4399.operate.ErrorReport;
import cn.m4399.operate.ResourceHelper;
import cn.m4399.operate.Result;
import cn.m4399.operate.SdkContext;
import cn.m4399.operate.UserModel;
import cn.m4399.operate.extension.index.BaseWindowDialog;
import cn.m4399.operate.support.component.webview.JsBridge;
import cn.m4399.operate.support.component.webview.PageLoadWebViewClient;
import cn.m4399.operate.support.component.webview.WebViewCallback;
import cn.m4399.operate.ui.BaseDialog.DialogBuilder;
import cn.m4399.operate.ui.NavigationBar;

class BindPhoneDialog extends BaseWindowDialog {
    /**
     * May be null; a bind then only dismisses the dialog.
     */
    private final Callback<Void> callback;

    BindPhoneDialog(Activity activity, String entryUrl, Callback<Void> resultCallback) {
        super(activity, entryUrl, 0, createBuilder());

        this.callback = resultCallback;
    }

    private static DialogBuilder createBuilder() {
        DialogBuilder dialogBuilder = new DialogBuilder();
        dialogBuilder.setLayout(ResourceHelper.getLayoutId("m4399_ope_uc_general_html"));
        return dialogBuilder;
    }

    static void showBindPhoneDialog(final Activity activity, final Callback<Void> onBound) {
        WebPageLauncher.fetchUrl(activity, "BIND_PHONE", new Callback<String>() {
            @Override
            public void onResult(Result<String> re) {
                if (re.isSuccess()) {
                    // A failed URL fetch shows nothing and never calls onBound.
                    new BindPhoneDialog(activity, re.getData(), onBound).show();
                }
            }
        });
    }

    private void bindNavClose() {
        final NavigationBar navBar = new NavigationBar(findViewById(ResourceHelper.getViewId("m4399_ope_id_ll_container")));

        navBar.setTitle(Integer.valueOf(ResourceHelper.getStringId("m4399_ope_uc_action_bind_phone")));

        navBar.setReturnListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Back dismisses only this dialog, while the tool broadcasts close to every
                // listening dialog.
                dismiss();
            }
        });
        navBar.addTool(ResourceHelper.getLayoutId("m4399_ope_extension_nav_tools_single_text"), new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                createNavBar();
            }
        });
    }

    @Override
    protected void setupData() {
        super.setupData();

        bindNavClose();

        // Set after the inherited setup, so it replaces any client installed earlier.
        webView.setWebViewClient(new PageLoadWebViewClient(getContext(), webView) {
            @Override
            public void onPageFinished(WebView view, String url) {
                // Runs on every finished page, so each page body is checked, and the error
                // callback and bridge are supplied anew each time.
                BindPhoneDialog.this.webView.loadUrl("javascript:window.TimeoutCheck.checkResponse(document.body.innerHTML);",
                        new WebViewCallback() {
                            @Override
                            public void showError(String url, String entry) {
                                // BindPhoneDialog.super calls the inherited showError, not this
                                // callback's own method, so the usual error view still appears.
                                BindPhoneDialog.super.showError(url, entry);

                                // The report carries the failing URL, the web view's user agent
                                // and the error response text.
                                ErrorReport report = new ErrorReport();
                                report.setUrl(url);
                                report.setUserAgent(BindPhoneDialog.this.webView.getUserAgent());
                                report.setErrorResponse(entry);
                                report.send();
                            }
                        },
                        new JsBridge() {
                            @Override
                            public String getPattern() {
                                return "result=success";
                            }

                            @Override
                            public void handle(WebView webView, String url) {
                                // The user is fetched again so the new phone number is present
                                // before the caller re-reads it; SUCCESS is sent whatever the
                                // fetch result.
                                SdkContext.getInstance().fetchUser(false, false, new Callback<UserModel>() {
                                    @Override
                                    public void onResult(Result<UserModel> response) {
                                        if (callback != null) {
                                            callback.onResult(Result.SUCCESS);
                                        }
                                        dismiss();
                                    }
                                });
                            }
                        });
                // The base client still gets the event after the check has been queued.
                super.onPageFinished(view, url);
            }
        });
    }
}
