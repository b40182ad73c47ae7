package cn.m4399.operate;

import android.app.Activity;

/**
 * The one-key (carrier) login: init, a check that the device's carrier supports it, and the login,
 * all run by ClientInfo.
 */
public class QuickLogin {
    public static void init(QuickLoginParams params, SdkInitParams initParams, LoginCallback callback) {
        // Only the callback is passed on to ClientInfo.
        ClientInfo.getInstance().init(callback);
    }

    public static void checkSupport(LoginCallback callback) {
        ClientInfo.getInstance().checkSupport(callback);
    }

    public static void login(Activity activity, QuickLoginListener listener, ChoiceCallback choices,
                             AuthUiConfig authUi) {
        ClientInfo.getInstance().login(activity, listener, choices, authUi);
    }
}
