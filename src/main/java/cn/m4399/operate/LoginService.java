package cn.m4399.operate;

import android.app.Activity;

/**
 * One carrier's one-key login (LoginManager for telecom, WoLoginProvider for Unicom), made by
 * {@link SdkConfig2#createLoginImpl()}.
 */
public interface LoginService {
    void login(Activity activity, ClientConfig config, AuthUiConfig authUi, LoginListener listener,
               ChoiceCallback choiceCallback);

    void init(ClientConfig config, LoginCallback callback);

    void preLogin(LoginCallback callback);

    /**
     * Logs in again with the account (user name) chosen among several.
     */
    void login(String username);

    String getLoginType();
}
