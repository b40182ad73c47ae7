/*
 * Drives the SDK's login and account-switch flows through one shared instance. login and
 * switchAccount fetch login info through OauthApi, then take one of three paths: hand off to a
 * relay activity, offer the quick-login screen through QuickLoginController, or validate the web
 * login URLs and open LoginWebFragment. loginWithInfo instead asks the server for OAuth info on a
 * user it already holds. Each path that reaches deliverResult maps the response code there and
 * passes it to the stored callback, which deliverResult then clears. The activity, source, title
 * and callback fields are overwritten by each entry call, so starting a new flow replaces the
 * pending flow's callback.
 */
package cn.m4399.operate.account;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.view.Gravity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.TextView;

import cn.m4399.operate.UserModel;
import cn.m4399.operate.SdkCore;
import cn.m4399.operate.ApkUtils;
import cn.m4399.operate.Callback;
import cn.m4399.operate.Prefs2;
import cn.m4399.operate.Logger;
import cn.m4399.operate.ActivityUtils;
import cn.m4399.operate.Result;
import cn.m4399.operate.ResourceHelper;
import cn.m4399.operate.SdkContext;
import cn.m4399.operate.account.notice.NoticeManager;
import cn.m4399.operate.component.BannerNotification;
import cn.m4399.operate.component.OperateActivity;
import cn.m4399.operate.ui.BaseActivity;
import cn.m4399.operate.ui.HtmlFragment;
import cn.m4399.operate.ui.ProgressDialog;

import java.lang.ref.WeakReference;

public class AccountLoginManager {
    /**
     * Single instance, so every flow writes into the same fields below.
     */
    private static final AccountLoginManager INSTANCE = new AccountLoginManager();

    /**
     * Held weakly so a pending network callback does not keep a finished activity alive;
     * handleOauthModel and showBanner read it back.
     */
    private WeakReference<Activity> activityRef;
    /**
     * Source value given by the caller; handleLoginResult compares it against a fixed set to
     * decide whether the previous user is logged out first.
     */
    private int loginFrom;
    /**
     * Set only by login and switchAccount; openWebLogin uses it, so loginWithInfo keeps whatever
     * title the last of those calls set.
     */
    private int titleRes;
    /**
     * Consumed at most once: deliverResult nulls it before invoking it.
     */
    private Callback<UserModel> loginCallback;

    static AccountLoginManager getInstance() {
        return INSTANCE;
    }

    /**
     * Launches OperateActivity with LoginRelayFragment as its entry fragment, passing the intent
     * action as an argument.
     */
    static void startOauthActivity(Activity activity, String intentAction) {
        BaseActivity.ActivityBuilder builder = BaseActivity.create(activity, OperateActivity.class);
        builder.setEntryFragment(LoginRelayFragment.class);
        builder.putArgument("LoginRelayFragment.KEY_ACTION_OAUTH", intentAction);
        builder.start();
    }

    void login(final Activity activity, int sourceActivity, Callback<UserModel> callback) {
        activityRef = new WeakReference<>(activity);
        loginFrom = sourceActivity;
        titleRes = ResourceHelper.getStringId("m4399_ope_account_login");
        loginCallback = callback;
        // Fetch login info.
        final Dialog dialog = ProgressDialog.showProgress(activity, ResourceHelper.getStringId("m4399_ope_loading"));
        final OauthApi request = new OauthApi();
        request.fetchLoginInfo(true, new Callback<OauthModel>() {
            @Override
            public void onResult(Result<OauthModel> result) {
                // A failed fetch is rewrapped as a UserModel result, and the dialog is dismissed
                // at the end of this method.
                if (!result.isSuccess()) deliverResult(new Result<UserModel>(result));
                else {
                    final OauthModel model = result.getData();
                    // A model that is already logged in is rewrapped with code 20, which
                    // deliverResult passes through unchanged, so the callback sees 20 rather than
                    // the mapped 16.
                    if (model.isLoginSuccess())
                        onOauthResponse(new Result<>(20, result.isSuccess(), result.getMessage(), result.getData()));
                    else {
                        // The relay path needs no dialog, so it falls through to the dismissal
                        // below.
                        if (canUseQuickLogin())
                            // Quick login first.
                            startOauthActivity(activity, "com.m4399.gamecenter.action.OAUTH");
                        else {
                            // Both branches here take ownership of the dialog and dismiss it when
                            // their own async work ends, hence the early return that skips the
                            // dismissal below.
                            if (useQuickLogin()) runVerify(activity, dialog, request, model);
                            else validateAndLogin(activity, dialog, model.webMainUrl, model.webBackupUrl, request);
                            return;
                        }
                    }
                }
                dismissDialog(activity, dialog);
            }
        });
    }

    /**
     * Re-authorizes a user the caller already holds, without showing any dialog.
     */
    public void loginWithInfo(final Activity activity,
                              UserModel uinfo,
                              int fromActivity,
                              Callback<UserModel> callback) {
        activityRef = new WeakReference<>(activity);
        // A user that is not logged in gets FAILURE directly, bypassing deliverResult, so no code
        // mapping happens and the stored callback is left unchanged.
        if (!uinfo.isLoggedIn()) {
            callback.onResult(new Result<UserModel>(Result.FAILURE, uinfo));
            return;
        }
        loginFrom = fromActivity;
        loginCallback = callback;
        // Fetch oauth info.
        new OauthApi().fetchOauthInfo(uinfo, new Callback<OauthModel>() {
            @Override
            public void onResult(Result<OauthModel> result) {
                onOauthResponse(result);
            }
        });
    }

    /**
     * Only a model whose user is logged in continues; otherwise the caller gets the model's user,
     * or an empty UserModel when there is no model.
     */
    void onOauthResponse(Result<OauthModel> result) {
        final OauthModel model = result.getData();
        if (model != null && model.user.isLoggedIn())
            handleOauthModel(model);
        else {
            deliverResult(new Result<>(result,
                    model == null ? new UserModel() : model.user));
            // The returned user is stored in the runtime context after the callback has already
            // run.
            if (model != null) SdkContext.getInstance().updateUser(model.user);
        }
    }

    /**
     * Probes the main URL and then the backup URL, and opens the first one that responds. When
     * both fail, the code is 23, which deliverResult passes through. The dialog is dismissed in
     * either case.
     */
    final void validateAndLogin(final Activity activity,
                                final Dialog dialog,
                                final String mainUrl,
                                final String backupUrl,
                                final OauthApi request) {
        request.validateLoginUrls(mainUrl, backupUrl, new Callback<String>() {
            @Override
            public void onResult(Result<String> result) {
                if (result.isSuccess()) openWebLogin(activity, result.getData());
                else deliverResult(new Result<UserModel>(result));
                dismissDialog(activity, dialog);
            }
        });
    }

    /**
     * Same shape as login, but without the logged-in shortcut: any successful fetch goes to quick
     * login or web login.
     */
    public void switchAccount(final Activity activity, int fromActivity, Callback<UserModel> callback) {
        activityRef = new WeakReference<>(activity);
        loginFrom = fromActivity;
        titleRes = ResourceHelper.getStringId("m4399_ope_account_switch");
        loginCallback = callback;
        // Quickly switch to the account use for login.
        if (canUseQuickLogin()) startOauthActivity(activity, "com.m4399.gamecenter.action.SWITCH_USER");
        else {
            final Dialog dialog = ProgressDialog.showProgress(activity, ResourceHelper.getStringId("m4399_ope_loading"));
            final OauthApi request = new OauthApi();
            // Passing false leaves the current user's state out of the request.
            request.fetchLoginInfo(false, new Callback<OauthModel>() {
                @Override
                public void onResult(Result<OauthModel> result) {
                    if (result.isSuccess()) {
                        OauthModel model = result.getData();
                        if (useQuickLogin()) runVerify(activity, dialog, request, model);
                        else
                            validateAndLogin(activity, dialog, model.webMainUrl, model.webBackupUrl, request);
                    } else {
                        deliverResult(new Result<UserModel>(result));
                        dismissDialog(activity, dialog);
                    }
                }
            });
        }
    }

    /**
     * Asks QuickLoginController whether quick login is enabled. If it is, the quick-login screen
     * is shown, with one button for the SMS URLs and one for the web URLs. Otherwise the flow
     * falls back to plain web-login validation.
     */
    private void runVerify(final Activity activity, final Dialog dialog, final OauthApi request,
                           final OauthModel model) {
        final AccountLoginManager self = this;
        final QuickLoginController controller = new QuickLoginController();
        controller.checkQuickLoginSwitch(new Callback<Void>() {
            private void validateUrls(final View from, String urlMain, String urlBackup) {
                request.validateLoginUrls(urlMain, urlBackup, new Callback<String>() {
                    @Override
                    public void onResult(Result<String> result) {
                        if (result.isSuccess()) self.openWebLogin(activity, result.getData());
                        else deliverResult(new Result<UserModel>(result));
                        // A null view means there is no screen to close; otherwise the activity
                        // hosting the clicked button is finished once validation completes.
                        if (from == null) return;
                        if (from.getContext() instanceof Activity) ((Activity) from.getContext()).finish();
                    }
                });
            }

            @Override
            public void onResult(Result<Void> result) {
                if (result.isSuccess()) {
                    controller.startQuickLogin(activity, new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            validateUrls(view, model.smsMainUrl, model.smsBackupUrl);
                        }
                    }, new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            validateUrls(view, model.webMainUrl, model.webBackupUrl);
                        }
                    });
                    // The dialog can go once the quick-login screen is started; the fallback
                    // branch leaves the dismissal to validateAndLogin.
                    dismissDialog(activity, dialog);
                } else validateAndLogin(activity, dialog, model.webMainUrl, model.webBackupUrl, request);
            }
        });
    }

    final void openWebLogin(final Activity activity, String webLoginUrl) {
        HtmlFragment.Builder builder = HtmlFragment.newBuilder();
        builder.setFragmentClass(LoginWebFragment.class);
        builder.setTitleRes(titleRes);
        builder.setEntryUrl(webLoginUrl);
        builder.showIn(activity, OperateActivity.class);
    }

    /**
     * If the activity has died, a failure is delivered with code 3, which deliverResult maps to
     * 25. Models that need a sync (codes 102 or 10219) go through the sync dialog before
     * handleLoginResult.
     */
    private void handleOauthModel(final OauthModel model) {
        final Activity activity = activityRef.get();
        if (!ActivityUtils.isAlive(activity)) {
            deliverResult(new Result<UserModel>(3, false,
                    ResourceHelper.getStringId("m4399_error_broken_state"), new UserModel()));
            return;
        }
        // Check if need sync user center.
        if (model.isSyncRequired())
            new UserSyncHelper().showSyncDialog(activity, model, new Callback<UserModel>() {
                @Override
                public void onResult(Result<UserModel> result) {
                    handleLoginResult(activity, result);
                }
            });
        else handleLoginResult(activity, new Result<>(Result.SUCCESS, model.user));
    }

    private void handleLoginResult(final Activity activity, final Result<UserModel> result) {
        if (!result.isSuccess()) {
            deliverResult(result);
            return;
        }
        UserModel userInfo = result.getData();
        // For these source values the previous runtime user is logged out and reported before the
        // new user is stored; once stored, the new user would be the one logged out and cleared.
        if (loginFrom == 20
                || loginFrom == 24
                || loginFrom == 22
                || loginFrom == 21
                || loginFrom == 23)
            LogoutHelper.logoutAndReport(SdkContext.getInstance().getUser());
        SdkContext.getInstance().updateUser(userInfo);
        // The stored names are later sent as the usernames parameter by OauthApi.fetchLoginInfo.
        AccountHistory.addAccount(userInfo.name);
        // Activation process
        if (userInfo.activated) onVerified(result);
        else new Activation().activate(activity, userInfo, new Callback<UserModel>() {
            @Override
            public void onResult(Result<UserModel> activationResult) {
                onVerified(activationResult);
            }
        });
    }

    /**
     * Delivers first, which clears the callback, and then shows the greeting banner and turns
     * notices on.
     */
    private void onVerified(Result<UserModel> result) {
        deliverResult(result);
        showBanner(result.getData());
        NoticeManager.getInstance().setNoticeEnabled(true);
    }

    /**
     * Dismisses only while the activity is alive; any exception thrown by dismiss is printed and
     * swallowed.
     */
    private void dismissDialog(Activity a, Dialog dialog) {
        if (ActivityUtils.isAlive(a)) {
            try {
                dialog.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private boolean canUseQuickLogin() {
        // Both the installed package and a phoneBound value of exactly 1 on the current runtime
        // user are required.
        return ApkUtils.isInstalled("com.m4399.gamecenter") && SdkContext.getInstance().getUser().phoneBound == 1;
    }

    private void showBanner(UserModel user) {
        // Use customized view to apply different style for text
        final TextView textView = (TextView) SdkCore
                .inflateLayout(ResourceHelper.getLayoutId("m4399_ope_banner_login_greeting"));
        textView.setText(user.greeting);
        textView.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @SuppressLint("RtlHardcoded")
            @Override
            public boolean onPreDraw() {
                // The listener removes itself, so it runs on the first draw pass only. Returning
                // false cancels that frame so the view redraws with the new gravity when the
                // greeting wraps past one line.
                textView.getViewTreeObserver().removeOnPreDrawListener(this);
                if (textView.getLineCount() > 1) textView.setGravity(Gravity.LEFT);
                return false;
            }
        });
        final BannerNotification bannerNotification = BannerNotification.create();
        bannerNotification.setView(textView);
        bannerNotification.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
        bannerNotification.setAnimationStyle(android.R.style.Animation_Toast);
        bannerNotification.setWidth(activityRef.get().getResources().getDimensionPixelOffset(
                ResourceHelper.getDimenId("m4399_ope_login_banner_width")));
        // The banner appears after 1000 ms. The dismiss timer is scheduled at that same 1000 ms
        // mark, so it counts its 3000 ms from when the banner is due to show.
        bannerNotification.showAfter(1000L);
        textView.postDelayed(new Runnable() {
            @Override
            public void run() {
                bannerNotification.dismissAfter(3000L);
            }
        }, 1000L);
    }

    /**
     * Maps server codes to callback codes. For example, 200 becomes 16 and keeps its success flag,
     * 23 stays 23, and 3 becomes 25. Codes 607 and 608 pass through with success forced to false.
     */
    final void deliverResult(Result<UserModel> result) {
        if (null != loginCallback) {
            // Map the response code to the code passed to the login callback
            int errorCode = result.getCode();
            if (errorCode == 0
                    || errorCode == 200
                    || errorCode == 100) {
                errorCode = 16;
            } else if (errorCode != 22
                    && errorCode != 18
                    && errorCode != 20
                    && errorCode != 23
                    && errorCode != 607
                    && errorCode != 608)
                errorCode = 25;
            // The field is cleared before the call, so a deliverResult triggered from inside the
            // callback only logs the warning.
            Callback<UserModel> callback = loginCallback;
            loginCallback = null;
            callback.onResult(new Result<>(errorCode,
                    errorCode != 607
                            && errorCode != 608
                            && result.isSuccess(),
                    result.getMessage(), result.getData()));
        } else {
            Logger.logError("WARNING: Login callback is NULL!");
        }
    }

    boolean useQuickLogin() {
        // Defaults to true until clearQuickLogin stores false. From then on, login and
        // switchAccount skip runVerify and validate the web URLs directly.
        return Prefs2.getBoolean("Login.KEY_USE_QUICK_LOGIN", true);
    }

    void clearQuickLogin() {
        Prefs2.putBoolean("Login.KEY_USE_QUICK_LOGIN", false);
    }
}
