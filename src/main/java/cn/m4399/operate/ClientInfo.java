package cn.m4399.operate;

import android.app.Activity;

/**
 * The one-key login's state: the game's client id, its config (ClientConfigRepo), the carrier's
 * login (LoginController) and the listener of the login under way.
 */
public class ClientInfo {
    private static final ClientInfo instance = new ClientInfo();
    private final ClientConfigRepo configRepo = new ClientConfigRepo();
    private final LoginController controller = new LoginController();
    private String clientId;
    private ClientConfig config;
    private LoginListener loginListener;

    public static ClientInfo getInstance() {
        return instance;
    }

    public static void notifyFailure(LoginListener listener, long code, String msg) {
        if (listener != null) {
            listener.onResult(code, msg, null);
        }
    }

    public String getClientId() {
        return clientId;
    }

    public LoginListener getLoginListener() {
        return loginListener;
    }

    public LoginService getProvider() {
        return controller.getLogin();
    }

    /**
     * Logs in with the account chosen among those of the phone number.
     */
    public void post(DialogInfo2 account) {
        LoginService provider = getProvider();
        if (provider != null) {
            provider.login(account.getTitle());
        }
    }

    /**
     * Loads the config of the client id, then starts the login of the SIM's carrier.
     */
    void init(String clientId, final LoginCallback callback) {
        this.clientId = clientId;
        configRepo.loadConfig(new Callback<ClientConfig>() {
            @Override
            public void onResult(Result<ClientConfig> result) {
                if (!result.isSuccess()) {
                    callback.onResult(result.getCode(), result.getMessage());
                    return;
                }
                config = result.getData();
                controller.initLogin(config, new LoginController.LoginCallback() {
                    @Override
                    public void onResult(long code, String desc, LoginService login) {
                        callback.onResult(code, desc);
                    }
                });
            }
        });
    }

    void login(Activity activity, LoginListener listener, ChoiceCallback choiceCallback, AuthUiConfig authUi) {
        loginListener = listener;
        LoginService provider = getProvider();
        if (provider == null) {
            notifyFailure(listener, 80103L,
                    ResourceHelper.getString3(ResourceHelper.getStringId("m4399_login_error_not_inited")));
        } else {
            provider.login(activity, config, authUi, listener, choiceCallback);
        }
    }
}
