/*
 * Drives the real-name authentication flow by posting requests to one label endpoint and reacting
 * to the replies. fetchRealNameInfo loads the page config for the window. showRealNameWithCallback
 * builds an IdCardAuthDialog from that config only on success, with a close button that cancels
 * login and an account button that switches account through submitRealNameAuth. A failed fetch
 * shows a toast and cancels login, so no dialog appears. confirmRealName asks the same endpoint
 * for a confirmation tip using a different key.
 */
package cn.m4399.operate.dialog;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.View;

import cn.m4399.operate.UserModel;
import cn.m4399.operate.PageConfig;
import cn.m4399.operate.Result;
import cn.m4399.operate.SdkManager;
import cn.m4399.operate.SdkContext;
import cn.m4399.operate.ToastUtil;
import cn.m4399.operate.Callback;
import cn.m4399.operate.account.AccountFacade;
import cn.m4399.operate.aga.anti.IdCardAuthDialog;
import cn.m4399.operate.support.network.RequestBuilder;

import java.util.HashMap;

public class RealNameDialogs {
    /**
     * Shows the real-name authentication dialog.
     *
     * @param activity            Activity
     * @param loginCallback       Callback for the login process.
     * @param completionCallback  Callback for the authentication result.
     */
    public static void showRealName(Activity activity, SdkManager.LoginCallback loginCallback, Callback<RealNameVerifier.IdInfo> completionCallback) {
        showRealNameWithCallback(activity, null, loginCallback, completionCallback);
    }

    /**
     * Shows the real-name authentication dialog.
     *
     * @param activity            Activity
     * @param callback            Callback invoked after the account has been refreshed.
     * @param loginCallback       Callback for the login process.
     * @param completionCallback  Callback for the authentication result.
     */
    public static void showRealNameWithCallback(Activity activity, Callback<Void> callback,
                                                SdkManager.LoginCallback loginCallback, Callback<RealNameVerifier.IdInfo> completionCallback) {
        // Failures are handled inside fetchRealNameInfo, so this callback acts only on success and
        // otherwise does nothing.
        fetchRealNameInfo(loginCallback, new Callback<PageConfig>() {
            @Override
            public void onResult(Result<PageConfig> result) {
                if (result.isSuccess()) {
                    // The boolean tells the dialog whether a post-refresh callback was supplied; a
                    // null callback passes false.
                    final IdCardAuthDialog dialog = new IdCardAuthDialog(activity, null != callback, result.getData(), loginCallback, completionCallback);

                    // Closing cancels the pending login before dismissing, so the login caller is
                    // told the flow ended.
                    dialog.setCloseListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (null != loginCallback) {
                                loginCallback.onCancel();
                            }

                            dialog.dismiss();
                        }
                    });
                    dialog.setAccountListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The dialog is passed so it can be dismissed once the account switch
                            // succeeds.
                            RealNameDialogs.submitRealNameAuth(dialog, callback);
                        }
                    });
                    dialog.show();
                }
            }
        });
    }

    /**
     * Posts the device id, the user state and the window key. On success the reply goes to
     * callback unchanged; on failure the server message is toasted, login is cancelled and
     * callback is never called.
     */
    public static void fetchRealNameInfo(final SdkManager.LoginCallback loginCallback, final Callback<PageConfig> callback) {
        HashMap<String, String> params = new HashMap<>();
        params.put("device", SdkContext.getInstance().getDeviceId());
        params.put("state", SdkContext.getInstance().getUser().state);
        // Only this key differs from the request in confirmRealName, which posts to the same URL.
        params.put("key", "sdk_smrz_window_v2");

        RequestBuilder request = RequestBuilder.post();
        request.setUrl("https://m.operator-api.example/openapiv2/label-index.html");
        request.addParams(params);
        request.enqueue(PageConfig.class, new Callback<PageConfig>() {
            @Override
            public void onResult(Result<PageConfig> result) {
                if (result.isSuccess()) {
                    callback.onResult(result);
                } else {
                    ToastUtil.show(result.getMessage());

                    if (null != loginCallback) {
                        loginCallback.onCancel();
                    }
                }
            }
        });
    }

    /**
     * Switches account from the SDK's current activity. On success it dismisses the dialog,
     * reports success to callback and forwards the new account to the login listener; a failed
     * switch calls none of these.
     */
    private static void submitRealNameAuth(final DialogInterface dialog, final Callback<Void> callback) {
        AccountFacade.switchAccount(SdkContext.getInstance().getActivity(), 21, new Callback<UserModel>() {
            @Override
            public void onResult(Result<UserModel> result) {
                if (result.isSuccess()) {
                    if (null != dialog) {
                        dialog.dismiss();
                    }

                    // The callback is optional; when supplied it receives only the shared success
                    // result, with no data.
                    if (null != callback) {
                        callback.onResult(Result.SUCCESS);
                    }

                    // Pass the updated account to the login listener
                    SdkManager.getInstance().getLoginListener().onLoginResult(false, result.getData().toEntity());
                }
            }
        });
    }

    /**
     * Requests the real-name confirmation tip.
     */
    public static void confirmRealName(SdkManager.LoginCallback loginCallback, Callback<TipInfo> callback) {
        // Builds the same request shape as fetchRealNameInfo, differing only in the key and the
        // reply type.
        HashMap<String, String> params = new HashMap<>();
        params.put("device", SdkContext.getInstance().getDeviceId());
        params.put("state", SdkContext.getInstance().getUser().state);
        params.put("key", "sdk_smrz_window_ok");

        RequestBuilder request = RequestBuilder.post();
        request.setUrl("https://m.operator-api.example/openapiv2/label-index.html");
        request.addParams(params);
        request.enqueue(TipInfo.class, new Callback<TipInfo>() {
            @Override
            public void onResult(Result<TipInfo> result) {
                // Unlike fetchRealNameInfo, the callback gets every result, failures included,
                // before login is cancelled, so callers must check isSuccess themselves.
                callback.onResult(result);

                if (!result.isSuccess()) {
                    if (null != loginCallback) {
                        loginCallback.onCancel();
                    }
                }
            }
        });
    }
}
