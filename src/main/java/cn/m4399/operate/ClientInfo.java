/*
 * A single shared instance links the config repository to the login controller. init loads the
 * config and sets up the carrier provider, and checkSupport asks that provider for a pre-login.
 * login reloads the current config, then hands the activity, keys, UI config, listener and account
 * chooser to the provider. Until init has produced a provider, checkSupport and login report
 * -10008.
 */
package cn.m4399.operate;

import android.app.Activity;

/**
 * The one-key login's state: the client config, the carrier's provider and the listener of the
 * login under way.
 */
public class ClientInfo {
    private static final ClientInfo instance = new ClientInfo();
    private final ClientConfigRepo configRepo = new ClientConfigRepo();
    private final LoginController controller = new LoginController();
    /**
     * Set at each login and returned by getLoginListener, so a later login replaces the earlier
     * listener.
     */
    private QuickLoginListener loginListener;

    public static ClientInfo getInstance() {
        return instance;
    }

    public static void notifyFailure(QuickLoginListener listener, long code, String message) {
        if (listener != null) {
            listener.onResult(code, message, null);
        }
    }

    public String getClientId() {
        return SdkContext.getInstance().getOperateConfig().gameClientId;
    }

    public QuickLoginListener getLoginListener() {
        return loginListener;
    }

    public OneKeyLoginProvider getProvider() {
        return controller.getLogin();
    }

    void init(final LoginCallback callback) {
        configRepo.loadConfig(new Callback<ClientConfig>() {
            @Override
            public void onResult(Result<ClientConfig> result) {
                // A failed config load skips the controller and passes its own code and message
                // on.
                if (!result.isSuccess()) {
                    callback.onResult(result.getCode(), result.getMessage());
                    return;
                }
                controller.initLogin(result.getData(), new LoginController.LoginCallback() {
                    @Override
                    public void onResult(long code, String desc, OneKeyLoginProvider provider) {
                        callback.onResult(code, desc);
                    }
                });
            }
        });
    }

    void checkSupport(LoginCallback callback) {
        OneKeyLoginProvider provider = getProvider();
        // Without a provider, the callback gets -10008 with the over-limit string.
        if (provider == null) {
            callback.onResult(-10008, ResourceHelper.getString(
                    ResourceHelper.getStringId("m4399_login_error_over_limit")));
        } else {
            provider.preLogin(callback);
        }
    }

    void login(final Activity activity, final QuickLoginListener listener, final ChoiceCallback choices,
               final AuthUiConfig authUi) {
        loginListener = listener;
        configRepo.loadCurrentConfig(new Callback<ClientConfig>() {
            @Override
            public void onResult(Result<ClientConfig> result) {
                OneKeyLoginProvider provider = getProvider();
                if (!result.isSuccess() || provider == null) {
                    // A config failure reports its own code; a missing provider reports -10008
                    // with the result's message.
                    notifyFailure(listener, result.isSuccess() ? -10008 : result.getCode(), result.getMessage());
                    return;
                }
                provider.login(activity, result.getData(), authUi, listener, choices);
            }
        });
    }

    /**
     * The account the user picked among those bound to the phone number.
     */
    void post(DialogInfo2 account) {
        // Only the picked account's title reaches the provider, through exchangeWithUsername.
        getProvider().exchangeWithUsername(account.getTitle());
    }
}
