/*
 * Drives login through the external app named by GAMEBOX_PKG. launchGameBox starts that app's
 * OAuth activity with request code 520, and handleActivityResult accepts only results for that
 * same code. The returned refresh token and uid are exchanged through SdkContext.refreshOauth.
 * When the resulting OauthModel needs verification, a verify dialog collects a captcha and the
 * refresh is sent again with it; that answer goes back through handleOauthResult, so further
 * rounds can follow. Every outcome of a 520 result ends in AccountLoginManager.onOauthResponse and
 * the host activity finishing, and failures also send an ErrorReport.
 */
package cn.m4399.operate.account;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;

import cn.m4399.operate.ActivityUtils;
import cn.m4399.operate.Callback;
import cn.m4399.operate.ErrorReport;
import cn.m4399.operate.Logger;
import cn.m4399.operate.ParamMap;
import cn.m4399.operate.Result;
import cn.m4399.operate.ResourceHelper;
import cn.m4399.operate.SdkContext;
import cn.m4399.operate.SdkCore;
import cn.m4399.operate.SdkManager;
import cn.m4399.operate.ToastUtil;
import cn.m4399.operate.account.verify.VerifyDialogLauncher;
import cn.m4399.operate.account.verify.VerifyParams;
import cn.m4399.operate.support.network.RequestBuilder;

class GameBoxLogin {
  static final String GAMEBOX_PKG = "com.m4399.gamecenter";

  /**
   * A uid can come as a String or a long (getStringExtra gives null for a long, it doesn't throw).
   * When no uid is present it stays "".
   */
  private void loginFromIntent(Activity activity, Intent data) {
    String uid = "";
    if (data.hasExtra("uid")) {
      Object value = data.getExtras().get("uid");
      uid = value instanceof Long ? String.valueOf(value) : data.getStringExtra("uid");
    }
    refreshToken(activity, data.getStringExtra("refresh_token"), uid);
  }

  /**
   * The manager is told first, then the host activity is closed.
   */
  private void finishWithResult(Activity activity, Result<OauthModel> result) {
    AccountLoginManager.getInstance().onOauthResponse(result);
    activity.finish();
  }

  private void handleOauthResult(final Activity activity, Result<OauthModel> result,
      final String refreshToken, final String uid) {
    OauthModel model = result.getData();
    // A model that needs verification does not end the login here; the captcha answer restarts the
    // exchange.
    if (model.needsVerify()) {
      new VerifyDialogLauncher().showVerifyDialog(activity, model.verifyModel, uid,
          new Callback<VerifyParams>() {
            @Override public void onResult(Result<VerifyParams> result) {
              if (result.isSuccess()) {
                refreshWithCaptcha(activity, refreshToken, uid, result.getData());
              } else {
                // A failed or cancelled verification is wrapped as an OauthModel result and ends
                // the login.
                finishWithResult(activity, new Result<>(result));
              }
            }
          });
    } else {
      finishWithResult(activity, result);
    }
  }

  private void refreshToken(final Activity activity, final String refreshToken, final String uid) {
    SdkContext.getInstance().refreshOauth(refreshToken, uid, new Callback<OauthModel>() {
      @Override public void onResult(Result<OauthModel> result) {
        if (result.isSuccess()) {
          handleOauthResult(activity, result, refreshToken, uid);
        } else {
          reportAndFinish(activity, result);
        }
      }
    });
  }

  /**
   * Posts the verify parameters as JSON together with the same refresh token and the device value
   * for this uid. The reply is handled like the first refresh, so the server can ask for another
   * verification.
   */
  private void refreshWithCaptcha(final Activity activity, final String refreshToken,
      final String uid, VerifyParams verifyParams) {
    ParamMap<String, String> data = new ParamMap<>();
    data.putParam("captcha", verifyParams.toJson());
    data.putParam("refresh_token", refreshToken);
    data.putParam("device", SdkContext.getInstance().getDeviceFor(uid));

    RequestBuilder request = RequestBuilder.post();
    request.setUrl("https://m.service.example/openapiv2/oauth-getinfobyrefresh.html");
    request.addParams(data);
    request.enqueue(OauthModel.class, new Callback<OauthModel>() {
      @Override public void onResult(Result<OauthModel> re) {
        if (re.isSuccess()) {
          handleOauthResult(activity, re, refreshToken, uid);
        } else {
          reportAndFinish(activity, re);
        }
      }
    });
  }

  /**
   * Like finishWithResult, but sends an error report with the status code and message first.
   */
  private void reportAndFinish(Activity activity, Result<OauthModel> re) {
    // Report the unexpected error code and response.
    ErrorReport report = new ErrorReport();
    report.setAction("login.auth.refresh_token");
    report.setEntry(activity.getClass().getSimpleName());
    report.setStatusCode(re.getCode());
    report.setErrorResponse(re.getMessage());
    report.send();

    AccountLoginManager.getInstance().onOauthResponse(re);
    // Back to previous screen.
    activity.finish();
  }

  void handleActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
    // Results with other request codes are ignored, because the hosting fragments forward every
    // activity result here.
    if (requestCode == 520) {
      // Login goes ahead only with RESULT_OK and a non-null intent. Any other answer is reported
      // with its resultCode and intent (which may be null), and the login fails with code 18 and
      // the user-cancelled message.
      if (resultCode == Activity.RESULT_OK && data != null) {
        // Save the udid for mobile user identify.
        SdkContext.getInstance().setUdid(data.getStringExtra("udid"));
        // Login with the response.
        loginFromIntent(activity, data);
      } else {
        ErrorReport report = new ErrorReport();
        report.setAction("login.auth.refresh_token");
        report.setIntent(data);
        report.setStatusCode(resultCode);
        report.send();

        finishWithResult(activity, new Result<OauthModel>(18, false,
            ResourceHelper.getStringId("m4399_ope_account_login_user_cancelled")));
      }
    }
  }

  /**
   * The intent carries the client id, the game id, the device id, the game key and the channel, so
   * the external app can identify the caller.
   */
  void launchGameBox(Fragment fragment, String oauthAction) {
    // Launch GameBox's OAuth activity.
    Intent intent = new Intent(oauthAction);
    intent.setPackage(GAMEBOX_PKG);
    intent.putExtra("client_id", SdkContext.getInstance().getOperateConfig().gameClientId);
    intent.putExtra("game_id", SdkContext.getInstance().getServerConfig().getPopupConfig().gameBoxId);
    intent.putExtra("device_id", SdkContext.getInstance().getDeviceId());
    intent.putExtra("game_key", SdkManager.getInstance().getListener().getGameKey());
    intent.putExtra("channel", SdkContext.getInstance().getChannelId());

    Activity activity = fragment.getActivity();
    Logger.logDebugFormatted("Use GameBox Intent, action=[%s], extra=[%s]", intent.getAction(),
        intent.getExtras());

    // startActivityForResult throws when no activity handles the action. The catch shows a toast
    // and sends a report, but it does not finish the activity or send a login response.
    try {
      // When the activity is not alive, nothing is started.
      if (ActivityUtils.isAlive(activity)) {
        // Request code 520 must match the check in handleActivityResult.
        fragment.startActivityForResult(intent, 520);
        SdkCore.Options options = SdkCore.getOptions();
        activity.overridePendingTransition(options.enterAnim, options.exitAnim);
      }
    } catch (Exception e) {
      ToastUtil.show(ResourceHelper.getStringId("m4399_ope_game_box_start_error"));
      e.printStackTrace();

      ErrorReport report = new ErrorReport();
      report.setAction("operate.gamebox.launch_app");
      report.setIntent(intent);
      report.setError(e);
      report.setEntry(activity.getClass().getSimpleName());
      report.send();
    }
  }
}
