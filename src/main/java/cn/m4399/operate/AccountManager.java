/*
 * Keeps the current account and a logged-in flag, and tells observers about account changes. login
 * tries the account from AccountCache first and falls back to the values stored in the "device"
 * preferences before passing the account to AccountFacade. saveAccount and logout replace the
 * account and notify observers. fetchOAuth posts the device and the account state, then stores the
 * returned account either through saveAccount, which notifies observers, or straight to the cache,
 * which does not. refreshToken sends the given state as a refresh token and hands the reply to the
 * caller.
 */
package cn.m4399.operate;

import android.app.Activity;
import android.text.TextUtils;

import cn.m4399.operate.account.AccountFacade;
import cn.m4399.operate.account.OauthModel;
import cn.m4399.operate.support.network.RequestBuilder;

import java.util.HashMap;
import java.util.Map;
import java.util.Observable;

/**
 * Holds the current account and tells observers about it; observers receive the UserModel
 * instance itself as the argument.
 */
class AccountManager extends Observable {
    /**
     * Assigned only in fetchOAuth's success path, from that call's loggedIn argument; logout
     * leaves it as it is.
     */
    boolean loggedIn;
    /**
     * Null until login or saveAccount runs, yet logout and fetchOAuth read it without a check, so
     * one of those must come first.
     */
    UserModel account;

    // Reads the account stored in the "device" preferences.
    private void loadAccountFromCache() {
        // Fills the existing account field in place. If a stored number cannot be parsed,
        // Integer.parseInt throws partway, and the fields already set keep their new values.
        Prefs2 prefs = Prefs2.of("device");
        account.state = prefs.get("state", "");
        account.code = prefs.get("code", "");
        account.name = prefs.get("USER_NAME", "");
        account.nick = prefs.get("NICK", "");
        account.uid = prefs.get("UID", "");
        account.bindedPhone = prefs.get("bindedphone", "");
        account.server = prefs.get("SERVER_SERIAL", "");
        // avatar and greeting are cleared rather than read, so a cache-restored account never has
        // them.
        account.avatar = "";
        account.accessToken = prefs.get("access_token", "");
        account.setAccountType(prefs.get("account_type", ""));
        account.greeting = "";
        account.pending = Boolean.parseBoolean(prefs.get("id_checked", "false"));
        account.idCheckedReal = Boolean.parseBoolean(prefs.get("id_checked_real", "false"));
        account.idCardState = Integer.parseInt(prefs.get("idcard_state", "0"));
        account.activated = Boolean.parseBoolean(prefs.get("activated", "false"));
        // A missing key gives -1, which stays apart from any stored 0.
        account.phoneBound = Integer.parseInt(prefs.get("phone_bound", "-1"));
        account.idCardEditable = Boolean.parseBoolean(prefs.get("idcard_editable", "false"));
    }

    void logout() {
        // Observers get the new empty UserModel, not the instance that was reset.
        account.reset();
        account = new UserModel();

        // Observable drops notifyObservers unless setChanged was called first.
        setChanged();
        notifyObservers(account);
    }

    void login(Activity activity, Callback<UserModel> callback) {
        account = AccountCache.load(UserModel.class);

        // A cached account with a state is used directly.
        if (!TextUtils.isEmpty(account.state)) {
            AccountFacade.loginWithAccount(activity, account, 1, callback);
            return;
        }

        // A parse failure in the preference fallback is only printed, and login still goes ahead
        // with whatever fields were filled.
        try {
            // Fall back to the account stored in preferences.
            loadAccountFromCache();
        } catch (Exception e) {
            e.printStackTrace();
        }
        AccountFacade.loginWithAccount(activity, account, 1, callback);
    }

    void saveAccount(UserModel account) {
        this.account = account;

        AccountCache.save(account);

        // Notify when state changed.
        setChanged();
        notifyObservers(account);
    }

    /**
     * The state argument goes out under the refresh_token key, and the device value is derived
     * from savedDeviceCode.
     */
    void refreshToken(String state, String savedDeviceCode, Callback<OauthModel> callback) {
        Map<String, String> params = new HashMap<String, String>();
        {
            params.put("refresh_token", state);
            params.put("device", SdkContext.getInstance().getDeviceFor(savedDeviceCode));
        }
        RequestBuilder builder = RequestBuilder.post();
        {
            builder.setUrl("https://m.openapi.example/openapiv2/oauth-getinfobyrefresh.html");
            builder.addParams(params);
        }
        builder.enqueue(OauthModel.class, callback);
    }

    public void fetchOAuth(final boolean useManager, final boolean loggedIn, final Callback<UserModel> callback) {
        // Fails fast with NOT_LOGGED_IN and sends no request.
        if (!account.isLoggedIn()) {
            callback.onResult(new Result<UserModel>(Result.NOT_LOGGED_IN));
            return;
        }
            Map<String, String> params = new HashMap<String, String>();
            {
                params.put("device", SdkContext.getInstance().getDevice());
                params.put("state", account.state);
            }
            RequestBuilder builder = RequestBuilder.post();
            {
                builder.setUrl("https://m.openapi.example/openapiv2/oauth.html");
                builder.addParams(params);
            }
            builder.enqueue(UserModel.class, new Callback<UserModel>() {
                @Override
                public void onResult(Result<UserModel> result) {
                    if (result.isSuccess()) {
                        account = result.getData();
                        // Takes the outer loggedIn argument, and only on success.
                        AccountManager.this.loggedIn = loggedIn;

                        // With useManager, saveAccount assigns the same instance again, saves it
                        // and notifies observers; otherwise it is only saved, silently.
                        if (useManager) saveAccount(account);
                        else AccountCache.save(account);
                    }
                    // The caller is called back on both success and failure, after the account has
                    // been updated.
                    callback.onResult(result);
                }
            });
    }
}
