package cn.m4399.operate;

import android.app.Activity;

/**
 * A carrier's one-key login, as ClientInfo drives it.
 */
public interface OneKeyLoginProvider {
    /**
     * init and preLogin report through the LoginCallback. login reports through its listener and
     * choices.
     */
    void init(ClientConfig config, LoginCallback callback);

    void preLogin(LoginCallback callback);

    void login(Activity activity, ClientConfig config, AuthUiConfig authUi, QuickLoginListener listener,
               ChoiceCallback choices);

    /**
     * Exchanges the last carrier token again, for the account the user picked.
     */
    void exchangeWithUsername(String username);

    String getName();
}
