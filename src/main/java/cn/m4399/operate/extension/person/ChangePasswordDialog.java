/*
 * Shows the password-change web page in a window dialog once its URL has been fetched by type. The
 * navigation bar gets a title, a return action that closes the dialog and one text tool. After
 * every page load the page body goes to a script check. A reported error is shown and also sent as
 * an ErrorReport. The success marker brings up a confirmation whose button logs the account out.
 */
package cn.m4399.operate.extension.person;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.View;
import android.webkit.WebView;

import cn.m4399.operate.Callback;
import cn.m4399.operate.ErrorReport;
import cn.m4399.operate.Result;
import cn.m4399.operate.ResourceHelper;
import cn.m4399.operate.account.AccountFacade;
import cn.m4399.operate.extension.index.BaseWindowDialog;
import cn.m4399.operate.support.component.webview.JsBridge;
import cn.m4399.operate.support.component.webview.PageLoadWebViewClient;
import cn.m4399.operate.support.component.webview.WebViewCallback;
import cn.m4399.operate.ui.BaseDialog;
import cn.m4399.operate.ui.MessageDialog;
import cn.m4399.operate.ui.NavigationBar;

/**
 * 修改密码dialog
 */
class ChangePasswordDialog extends BaseWindowDialog {

  /**
   * Extra constructor argument is passed as 0; the dialog is only built from the fetched URL in
   * open.
   */
  private ChangePasswordDialog(Activity activity, String url) {
    super(activity, url, 0, createBuilder());
  }

  /**
   * Builds a dialog spec with only the general HTML layout set.
   */
  private static BaseDialog.DialogBuilder createBuilder() {
    BaseDialog.DialogBuilder builder = new BaseDialog.DialogBuilder();
    builder.setLayout(ResourceHelper.getLayoutId("m4399_ope_uc_general_html"));
    return builder;
  }

  /**
   * Fetches the CHANGE_PASSWORD page URL and opens the dialog only when
   * that fetch succeeds; on failure WebPageLauncher has already shown a toast.
   */
  static void open(final Activity activity) {
    WebPageLauncher.fetchUrl(activity, "CHANGE_PASSWORD", new Callback<String>() {
      @Override
      public void onResult(Result<String> result) {
        if (result.isSuccess()) new ChangePasswordDialog(activity, result.getData()).show();
      }
    });
  }

  /**
   * Binds the navigation bar to the layout container. The return arrow dismisses the dialog, and
   * the added text tool calls createNavBar.
   */
  private void bindNavClose() {
    NavigationBar navigationBar = new NavigationBar(findViewById(ResourceHelper.getViewId("m4399_ope_id_ll_container")));
    navigationBar.setTitle(ResourceHelper.getStringId("m4399_ope_uc_action_change_pwd"));
    navigationBar.setReturnListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        ChangePasswordDialog.this.dismiss();
      }
    });

    // Add the button of navigation bar
    navigationBar.addTool(ResourceHelper.getLayoutId("m4399_ope_extension_nav_tools_single_text"),
            new View.OnClickListener() {
              @Override
              public void onClick(View v) {
                ChangePasswordDialog.this.createNavBar();
              }
            });
  }

  @Override
  protected void setupData() {
    super.setupData();

    bindNavClose();

    // Configure data of JsBridge
    webView.setWebViewClient(new PageLoadWebViewClient(getContext(), webView) {
      @Override
      public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);

        // Runs the timeout check on the finished page's body HTML after every load. The two extra
        // arguments receive any error and the bridge defined below.
        ChangePasswordDialog.this.webView.loadUrl("javascript:window.TimeoutCheck.checkResponse(document.body.innerHTML);",
                new WebViewCallback() {
                  @Override
                  public void showError(String page, String response) {
                    // Keeps the base error display first, then reports the failing page, the web
                    // view's user agent and the response text.
                    ChangePasswordDialog.super.showError(page, response);

                    ErrorReport errorReport = new ErrorReport();
                    errorReport.setUrl(page);
                    errorReport.setUserAgent(ChangePasswordDialog.this.webView.getUserAgent());
                    errorReport.setErrorResponse(response);
                    errorReport.send();
                  }
                },
                new JsBridge() {
                  @Override
                  public String getPattern() {
                    // Marker the bridge is registered for; when handle runs, the change counts as
                    // successful and the account is logged out after confirmation.
                    return "result=success";
                  }

                  @Override
                  public void handle(WebView view, String uri) {
                    // The message dialog is attached to this dialog's owner activity, not to the
                    // web dialog itself.
                    Activity owner = ChangePasswordDialog.this.getOwnerActivity();

                    BaseDialog.DialogBuilder builder = new BaseDialog.DialogBuilder();
                    builder.setPositiveButton(ResourceHelper.getStringId("m4399_ope_confirm"),
                            new DialogInterface.OnClickListener() {
                              @Override
                              public void onClick(DialogInterface dialogInterface, int i) {
                                // On confirm the steps run in this order: close the message, call
                                // createNavBar, then log out the account.
                                dialogInterface.dismiss();
                                ChangePasswordDialog.this.createNavBar();

                                AccountFacade.logout(true);
                              }
                            });
                    builder.setTitleRes(ResourceHelper.getStringId("m4399_ope_uc_change_pwd_warning_msg"));
                    new MessageDialog(owner, builder).show();
                  }
                });
      }
    });
  }
}
