/*
 * Drives quick login. startQuickLogin calls the quick-login SDK, and a successful result's token
 * and device id are exchanged for an OAuth model. Failures, cancellations and final results all
 * end in the account login manager's onOauthResponse. When the server asks for verification, a
 * verify dialog collects captcha data, the account info is requested again with it, and the reply
 * goes back through the same verification check. This repeats until no verification is needed or a
 * step fails. Setup is separate: checkQuickLoginSwitch asks the server whether the feature is on,
 * then initQuickLogin starts the SDK, and its init and support callbacks report readiness to the
 * given callback.
 */
package cn.m4399.operate.account;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

import cn.m4399.operate.ActivityUtils;
import cn.m4399.operate.SdkCore;
import cn.m4399.operate.AuthUiConfig;
import cn.m4399.operate.Callback;
import cn.m4399.operate.ChoiceCallback;
import cn.m4399.operate.DialogInfo2;
import cn.m4399.operate.ErrorReport;
import cn.m4399.operate.JsonResponse;
import cn.m4399.operate.ParamMap;
import cn.m4399.operate.QuickLogin;
import cn.m4399.operate.QuickLoginInfo;
import cn.m4399.operate.QuickLoginListener;
import cn.m4399.operate.QuickLoginParams;
import cn.m4399.operate.Result;
import cn.m4399.operate.ResourceHelper;
import cn.m4399.operate.SdkInitParams;
import cn.m4399.operate.SdkContext;
import cn.m4399.operate.SdkManager;
import cn.m4399.operate.account.verify.VerifyDialogLauncher;
import cn.m4399.operate.account.verify.VerifyParams;
import cn.m4399.operate.component.SupportHtmlDialog;
import cn.m4399.operate.support.network.RequestBuilder;
import cn.m4399.operate.ui.BaseDialog;

import java.util.HashMap;
import java.util.List;

/**
 * The controller for launching quick login.
 *
 * @see QuickLogin
 */
class QuickLoginController {
    /**
     * Every outcome in this class is routed to the shared AccountLoginManager instance.
     */
    private AccountLoginManager getLoginManager() {
        return AccountLoginManager.getInstance();
    }

    /**
     * Builds the SDK's UI config with three extra clickable views: the caller's other-login
     * listener, the caller's account-switch listener, and an agreement link that is handled here.
     */
    private AuthUiConfig createActionButtons(View.OnClickListener otherLogin, View.OnClickListener accountSwitcher) {
        AuthUiConfig authUiConfig = new AuthUiConfig();

        authUiConfig.setExtendedViews(
                new AuthUiConfig.ExtendedView(ResourceHelper.getViewId("m4399_ope_id_tv_other_login"), otherLogin),
                new AuthUiConfig.ExtendedView(ResourceHelper.getViewId("m4399_ope_id_tv_account_login"), accountSwitcher),
                new AuthUiConfig.ExtendedView(ResourceHelper.getViewId("m4399_ope_id_tv_agreement"), new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Context context = view.getContext();

                        // The HTML dialog is shown only when the tapped view's context is an
                        // Activity that ActivityUtils.isAlive accepts. Otherwise the tap does
                        // nothing.
                        if (context instanceof Activity && ActivityUtils.isAlive((Activity) context)) {
                            Activity activity = (Activity) context;
                            String htmlMessage = ResourceHelper.getString(
                                    ResourceHelper.getStringId("m4399_login_privacy_protocol_4399"));
                            BaseDialog.DialogBuilder builder = new BaseDialog.DialogBuilder();
                            builder.setTitleRes(ResourceHelper.getStringId("ct_account_title_privacy_activity"));

                            new SupportHtmlDialog(activity, htmlMessage, builder).show();
                        }
                    }
                })
        );
        return authUiConfig;
    }

    void startQuickLogin(final Activity activity, final View.OnClickListener otherLogin,
                         final View.OnClickListener accountSwitcher) {
        QuickLogin.login(activity, new QuickLoginListener() {
            @Override
            public void onResult(long code, String message, QuickLoginInfo info) {
                // Code 0 is the only success. Any other code becomes a failed Result sent to the
                // login manager.
                if (code == 0L) {
                    loginWithToken(activity, info.getToken(), info.getDeviceId());
                } else {
                    // Code 102 also clears the stored quick-login state before the failure is
                    // reported.
                    if (code == 102L) {
                        getLoginManager().clearQuickLogin();
                    }
                    // The reported status is 1 for code 80200 and 22 for every other failure code.
                    // For example, code 102 reports 22.
                    int status = code == 80200L ? 1 : 22;

                    getLoginManager().onOauthResponse(new Result<OauthModel>(status, false, message));
                }
            }
        }, new ChoiceCallback() {
            @Override
            public void showChoices(String title, List<DialogInfo2> accounts) {
                Dialog dialog = new AccountChoiceDialog(activity, title, accounts);
                dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        getLoginManager().onOauthResponse(new Result<OauthModel>(18,
                                false, ResourceHelper.getStringId("m4399_ope_account_login_user_cancelled")));
                    }
                });
                dialog.show();
            }
        }, createActionButtons(otherLogin, accountSwitcher));
    }

    /**
     * Exchanges the quick-login token for an OAuth model. The token and device id are carried
     * along for any later verification round.
     */
    private void loginWithToken(final Activity activity, final String token,
                                final String deviceId) {
        SdkContext.getInstance().refreshOauth(token, deviceId, new Callback<OauthModel>() {
            @Override
            public void onResult(Result<OauthModel> result) {
                if (result.isSuccess()) {
                    handleVerification(activity, result, token, deviceId);
                } else {
                    reportResult(activity, result);
                }
            }
        });
    }

    /**
     * Sends an error report tagged with the refresh-token action, the calling activity's simple
     * class name, and the result's code and message. It then forwards the same failed result so
     * the login manager still receives an answer.
     */
    private void reportResult(Activity activity, Result<OauthModel> result) {
        ErrorReport report = new ErrorReport();
        report.setAction("login.auth.refresh_token");
        report.setEntry(activity.getClass().getSimpleName());
        report.setStatusCode(result.getCode());
        report.setErrorResponse(result.getMessage());
        report.send();

        getLoginManager().onOauthResponse(result);
    }

    /**
     * Repeats the account lookup with the verify dialog's captcha data as JSON, the quick-login
     * token as refresh_token, and the device value derived from the device id. The reply re-enters
     * handleVerification, so if the server asks again, another verify dialog is shown.
     */
    private void refreshAccountInfo(final Activity activity, final String refreshToken, final String deviceId,
                                    VerifyParams params) {
        ParamMap<String, String> p = new ParamMap<String, String>();
        p.putParam("captcha", params.toJson());
        p.putParam("refresh_token", refreshToken);
        p.putParam("device", SdkContext.getInstance().getDeviceFor(deviceId));

        RequestBuilder builder = RequestBuilder.post();
        builder.setUrl("https://api.example/openapiv2/oauth-getinfobyrefresh.html");
        builder.addParams(p);
        builder.enqueue(OauthModel.class, new Callback<OauthModel>() {
            @Override
            public void onResult(Result<OauthModel> result) {
                if (result.isSuccess()) {
                    handleVerification(activity, result, refreshToken, deviceId);
                } else {
                    reportResult(activity, result);
                }
            }
        });
    }

    /**
     * Both callers pass only successful results into this method.
     */
    private void handleVerification(final Activity activity, Result<OauthModel> result, final String refreshToken,
                                    final String deviceId) {
        OauthModel info = result.getData();

        if (info.needsVerify()) {
            new VerifyDialogLauncher().showVerifyDialog(activity, info.verifyModel, deviceId,
                    new Callback<VerifyParams>() {
                        @Override
                        public void onResult(Result<VerifyParams> capRes) {
                            if (capRes.isSuccess()) {
                                refreshAccountInfo(activity, refreshToken, deviceId, capRes.getData());
                            } else {
                                // A failed verification clears quick-login state and forwards the
                                // verify result converted to an OAuth result.
                                getLoginManager().clearQuickLogin();
                                getLoginManager().onOauthResponse(new Result<OauthModel>(capRes));
                            }
                        }
                    });
        } else {
            // When no verification is needed, the successful result ends the flow.
            getLoginManager().onOauthResponse(result);
        }
    }

    /**
     * Initializes the SDK with debugging off, the application context, and the game key as the app
     * key. QuickLoginInitCallback then runs the support check and passes its code on to callback.
     */
    private void initQuickLogin(Callback<Void> callback) {
        QuickLoginParams params = new QuickLoginParams();
        params.setDebug(false);
        params.setContext(SdkCore.getAppContext());
        SdkInitParams initParams = new SdkInitParams();
        initParams.setAppKey(SdkManager.getInstance().getListener().getGameKey());
        QuickLogin.init(params, initParams, new QuickLoginInitCallback(this, callback));
    }

    // Quick login is only initialized when the server-side switch is on.
    void checkQuickLoginSwitch(final Callback<Void> callback) {
        // Sends the current user's state, the device value and the switch key name. The JSON
        // reply's func_switch field must equal 1 to continue.
        HashMap<String, String> p = new HashMap<String, String>();
        p.put("state", SdkContext.getInstance().getUser().state);
        p.put("device", SdkContext.getInstance().getDevice());
        p.put("key", "sdk_third_login_swith");

        RequestBuilder builder = RequestBuilder.post();
        builder.setUrl("https://api.example/openapiv2/label-index.html");
        builder.addParams(p);
        builder.enqueue(JsonResponse.class, new Callback<JsonResponse>() {
            @Override
            public void onResult(Result<JsonResponse> result) {
                // A failed request or any other switch value reports FAILURE without initializing.
                // For example, func_switch 0 or a missing field (optInt gives 0) both fail.
                if (result.isSuccess() && result.getData().getJson().optInt("func_switch") == 1) {
                    initQuickLogin(callback);
                    return;
                }
                callback.onResult(new Result<Void>(Result.FAILURE));
            }
        });
    }
}
