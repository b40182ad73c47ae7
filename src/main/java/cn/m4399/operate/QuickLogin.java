package cn.m4399.operate;

import android.app.Activity;

/**
 * The one-key (carrier) login: init loads the game's config and starts the SIM carrier's login,
 * checkSupport asks it for a pre-login, login opens its auth page and ends in the listener.
 */
public class QuickLogin {
    public static void init(QuickLoginParams params, SdkInitParams initParams, LoginCallback callback) {
        ClientInfo.getInstance().init(initParams.appKey, callback);
    }

    public static void checkSupport(LoginCallback callback) {
        LoginService provider = ClientInfo.getInstance().getProvider();
        if (provider == null) {
            callback.onResult(80103L,
                    ResourceHelper.getString3(ResourceHelper.getStringId("m4399_login_error_not_inited")));
        } else {
            provider.preLogin(callback);
        }
    }

    public static void login(Activity activity, LoginListener listener, ChoiceCallback choiceCallback,
                             AuthUiConfig authUi) {
        ClientInfo.getInstance().login(activity, listener, choiceCallback, authUi);
    }
}
