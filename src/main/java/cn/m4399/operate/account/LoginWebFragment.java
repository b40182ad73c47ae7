/*
 * Web login screen. It loads entryUrl in the webView, and any navigation matching the OAuth
 * callback pattern is fetched as an OauthModel behind a progress dialog. When verification is
 * needed, a captcha dialog is shown and the request is repeated with a captcha query parameter;
 * cancelling verification reloads the entry page instead of ending the login. Every final outcome
 * goes to AccountLoginManager.onOauthResponse and closes the activity. The page can also start the
 * app-based login through WechatSupport.doOauthLogin; its result comes back through
 * onActivityResult to GameBoxLogin, and GameBoxDownloader handles downloads of that app.
 */
package cn.m4399.operate.account;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Keep;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import cn.m4399.operate.ActivityUtils;
import cn.m4399.operate.ApkUtils;
import cn.m4399.operate.Callback;
import cn.m4399.operate.DownloadTask;
import cn.m4399.operate.DownloadTracker;
import cn.m4399.operate.ErrorReport;
import cn.m4399.operate.Logger;
import cn.m4399.operate.Result;
import cn.m4399.operate.ResourceHelper;
import cn.m4399.operate.SdkContext;
import cn.m4399.operate.StatusBarHelper;
import cn.m4399.operate.ToastUtil;
import cn.m4399.operate.account.verify.VerifyDialogLauncher;
import cn.m4399.operate.account.verify.VerifyParams;
import cn.m4399.operate.support.component.webview.JsBridge;
import cn.m4399.operate.support.component.webview.WebViewCallback;
import cn.m4399.operate.support.network.RequestBuilder;
import cn.m4399.operate.ui.HtmlFragment;
import cn.m4399.operate.ui.ProgressDialog;

import java.io.File;

public class LoginWebFragment extends HtmlFragment {
  private String oauthAction;
  private GameBoxLogin gameBoxLogin;
  private ProgressDialog loadingDialog;

  /**
   * Order of steps: close the progress dialog, close the screen, then hand the result to the
   * manager.
   */
  private void finishLogin(Result<OauthModel> result) {
    loadingDialog.dismiss();

    // Back to previous screen.
    finishActivity();

    // Try login.
    AccountLoginManager.getInstance().onOauthResponse(result);
  }

  /**
   * loadingDialog is created only here. requestLoginWithCaptcha and the later handlers reuse it,
   * so this method must run first.
   */
  private void requestLogin(final String url) {
    loadingDialog = new ProgressDialog(getActivity(), ResourceHelper.getStringId("m4399_ope_loading"));
    loadingDialog.show();

    RequestBuilder request = RequestBuilder.get();
    request.setUrl(url);
    request.enqueue(OauthModel.class, new Callback<OauthModel>() {
      @Override public void onResult(Result<OauthModel> result) {
        if (!result.isSuccess()) {
          // An unhappy end.
          completeLogin(url, result);
        } else {
          handleLoginResponse(url, result);
        }
      }
    });
  }

  private void requestLoginWithCaptcha(final String url, VerifyParams verifyParams) {
    RequestBuilder request = RequestBuilder.get();
    request.setUrl(url);
    // The captcha JSON is added as a query parameter to the same callback URL that was requested
    // first.
    request.addQueryParam("captcha", verifyParams.toJson());

    request.enqueue(OauthModel.class, new Callback<OauthModel>() {
      @Override public void onResult(Result<OauthModel> result) {
        if (!result.isSuccess()) {
          completeLogin(url, result);
        } else {
          handleLoginResponse(url, result);
        }
      }
    });
  }

  /**
   * The failure path: the progress dialog is closed, an error report is sent, the manager is told,
   * and the screen closes.
   */
  private void completeLogin(String url, Result<OauthModel> result) {
    loadingDialog.dismiss();

    // Report the unexpected error code and response.
    ErrorReport report = new ErrorReport();
    report.setAction("login.web.calllback");
    report.setUrl(url);
    report.setStatusCode(result.getCode());
    report.setErrorResponse(result.getMessage());
    report.send();

    AccountLoginManager.getInstance().onOauthResponse(result);
    // Back to previous screen.
    finishActivity();
  }

  private void handleLoginResponse(final String url, Result<OauthModel> result) {
    OauthModel oauth = result.getData();
    if (oauth.needsVerify()) {
      // Passes an empty uid, because the web flow has no uid at this point.
      new VerifyDialogLauncher().showVerifyDialog(getActivity(), oauth.verifyModel, "",
          new Callback<VerifyParams>() {
            @Override public void onResult(Result<VerifyParams> result) {
              if (result.isSuccess()) {
                requestLoginWithCaptcha(url, result.getData());
              } else {
                String cancelled =
                    ResourceHelper.getString(ResourceHelper.getStringId("m4399_ope_verify_cancelled"));
                // Cancellation is detected by comparing the message with the verify-cancelled
                // string resource. In that case the entry page is reloaded so the user can try
                // again; any other failure ends the login.
                if (cancelled.equals(result.getMessage())) {
                  createNavigationBar();
                  loadingDialog.dismiss();
                } else {
                  finishLogin(new Result<>(result));
                }
              }
            }
          });
    } else {
      // Passed oauth now.
      finishLogin(result);
      // Quick login is cleared only after a login that passed OAuth.
      AccountLoginManager.getInstance().clearQuickLogin();
    }
  }

  private void createNavigationBar() {
    // Every URL matching getPattern is passed to requestLogin. Load errors show the base error
    // view and are also reported with the WebView's user agent.
    webView.loadUrl(entryUrl, new WebViewCallback() {
      @Override public void showError(String url, String errorMsg) {
        LoginWebFragment.super.showError(url, errorMsg);

        ErrorReport report = new ErrorReport();
        report.setAction("login.web.load_url");
        report.setUrl(url);
        report.setUserAgent(webView.getUserAgent());
        report.setErrorResponse(errorMsg);
        report.send();
      }
    }, new JsBridge() {
      @Override public String getPattern() {
        return "https://m.service.example/openapi/oauth-callback.html";
      }

      @Override public void handle(WebView view, String url) {
        requestLogin(url);
      }
    });
  }

  @Override
  protected boolean shouldShow() {
    // Sets oauthAction and gameBoxLogin before handing over to the base shouldShow. Uses the same
    // argument key and default as LoginRelayFragment.
    oauthAction = getArguments().getString("LoginRelayFragment.KEY_ACTION_OAUTH",
        "com.m4399.gamecenter.action.OAUTH");
    gameBoxLogin = new GameBoxLogin();
    return super.shouldShow();
  }

  /**
   * Back moves through the page history while the webView can go back from entryUrl. Otherwise it
   * closes the screen and fails the login with code 18, the user-cancelled code. Both branches
   * return true.
   */
  @Override public boolean interceptBack() {
    if (webView.canGoBackFrom(entryUrl)) {
      webView.navigateBack();
    } else {
      finishActivity();
      // Reject to login.
      AccountLoginManager.getInstance().onOauthResponse(new Result<OauthModel>(18, false,
          ResourceHelper.getStringId("m4399_ope_account_login_user_cancelled")));
    }

    return true;
  }

  @Override public void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    gameBoxLogin.handleActivityResult(getActivity(), requestCode, resultCode, data);
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    // Inject a JS object for calling GameBox's Intent.
    webView.addJsInterface(new WechatSupport(), "javaWechatLoginSupport");
    webView.setDownloader(new GameBoxDownloader());

    createNavigationBar();

    // Adjust status bar.
    StatusBarHelper.adjustActivity(getActivity());
  }

  /**
   * JS interface for OAuth login through GameBox and Wechat.
   */
  @Keep @SuppressWarnings("unused")
  public class WechatSupport {
    @JavascriptInterface @Deprecated public boolean isWechatInstalled() {
      //noinspection deprecation
      return ApkUtils.isInstalled("com.tencent.mm");
    }

    @JavascriptInterface @Deprecated @SuppressWarnings("unused")
    public boolean isGameBoxInstalled() {
      //noinspection deprecation
      return ApkUtils.isInstalled("com.m4399.gamecenter");
    }

    @JavascriptInterface @Deprecated @SuppressWarnings("deprecation")
    public void startDownloadGameBox() {
      // JS calls arrive off the UI thread, so the download tracker is started on the UI thread,
      // and only while the activity is alive.
      if (ActivityUtils.isAlive(LoginWebFragment.this.getActivity())) {
        LoginWebFragment.this.getActivity().runOnUiThread(new Runnable() {
          @Override public void run() {
            new DownloadTracker().showStatusWithFile(SdkContext.getInstance().getServerConfig().getPopupConfig().gamestoreApkUrl,
                GameBoxLogin.GAMEBOX_PKG);
          }
        });
      }
    }

    @JavascriptInterface @SuppressWarnings("unused")
    public int getUrlStatus(String url) {
      // Returns the status of the task that pairs this URL with GAMEBOX_PKG; the page decides what
      // to do with it.
      DownloadTask task = DownloadTracker.getTaskWithFile(url, GameBoxLogin.GAMEBOX_PKG);
      return task.getStatus();
    }

    @JavascriptInterface @SuppressWarnings("unused") public void doOauthLogin() {
      gameBoxLogin.launchGameBox(LoginWebFragment.this, oauthAction);
    }
  }

  /**
   * Shows a toast for the state of the GameBox download.
   */
  private static class GameBoxDownloader extends DownloadTracker {
    /**
     * Branches on the status of the existing task found by URL and package. Status 0 only logs.
     * Status 2 shows the running toast. Status 8 installs the file if it exists, or starts the
     * task again if it does not. Any other status starts the task.
     */
    @Override protected void showTaskToast(DownloadTask task) {
      DownloadTask exist = DownloadTracker.getTaskWithFile(task.getUrl(), GameBoxLogin.GAMEBOX_PKG);
      switch (exist.getStatus()) {
      case 0:
        Logger.logDebugObject("game box already download and use it");
        break;
      default:
        task.start();
        ToastUtil.show(ResourceHelper.getStringId("m4399_download_toast_pending"));
        break;
      case 8:
        File file = new File(task.getFilePath());
        if (!file.exists()) {
          // Notify new task pending.
          ToastUtil.show(ResourceHelper.getStringId("m4399_download_toast_pending"));
          task.start();
        } else {
          // The result of installApk chooses between the success toast and the open-file toast.
          String message = ApkUtils.installApk(file)
              ? "m4399_download_toast_success" : "m4399_download_toast_open_file";
          ToastUtil.show(ResourceHelper.getStringId(message));
        }
        break;
      case 2:
        ToastUtil.show(ResourceHelper.getStringId("m4399_download_toast_running"));
        break;
      }
    }

    @Override public void showStatus(String action) {
      // Every status request is tied to GAMEBOX_PKG, so the same task lookup is used as in
      // showTaskToast.
      super.showStatusWithFile(action, GameBoxLogin.GAMEBOX_PKG);
    }
  }
}
