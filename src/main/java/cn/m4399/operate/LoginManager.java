/*
 * Carries out a login in two stages. First a pre-login is requested through CtPreLoginManager.
 * Then a page built by AuthPageBuilder is passed to c.a.a.a.b.c_2.c().a, and its JSON reply
 * arrives in the d_2 callback. A successful reply is parsed into CtLoginResult and kept in
 * ctResult; its codes, together with the client id, package name and a signature, are then
 * exchanged through LoginExchange using the authToken saved from the config. Failures at either
 * stage go to the client's QuickLoginListener. exchangeWithUsername reads ctResult and authToken,
 * so it depends on a login having succeeded first.
 */
package cn.m4399.operate;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class LoginManager implements OneKeyLoginProvider {
    private boolean initialized;
    private final String loginType;

    private final CtPreLoginManager callbacks;
    private CtLoginResult ctResult;

    private String authToken;

    public LoginManager() {
        loginType = SdkConfig2.getLoginType().name();
        callbacks = new CtPreLoginManager();
    }

    private void startThirdPartyLogin(final Activity activity,
                                      final AuthUiConfig authUi,
                                      final ChoiceCallback exchangeCallback) {
        final QuickLoginListener listener = ClientInfo.getInstance().getLoginListener();
        AuthPageBuilder authPageBuilder = new AuthPageBuilder(activity.getLayoutInflater());
        Logger.logLongMessage("====== 3.2 Login-Ct use 3rd service...");
        c.a.a.a.b.c_2.c().a(activity,
                authPageBuilder.buildPageSpec(authUi), authPageBuilder.buildPage(authUi),
                new c.a.a.a.b.d_2() {

                    @Override
                    public void a(String jsonStr) {
                        c.a.a.a.b.c_2.c().a();
                        CtLoginResult result = CtLoginResult.parse(jsonStr);
                        Logger.logFormatted("====== 3.3 Login-Ct callback: %s", result.isSuccess());
                        Logger.logDebugFormatted("****** 3.3 Login-Ct callback: %s", jsonStr);
                        if (result.isSuccess()) {
                            ctResult = result;
                            // The first exchange passes an empty string as the username, while
                            // exchangeWithUsername passes its token in that slot.
                            LoginExchange.exchangeToken(authToken, buildParams(""),
                                    listener, exchangeCallback);
                        } else {
                            ClientInfo.notifyFailure(listener, result.getCode(), result.getMessage());
                        }
                        // resetPreLogin runs after both success and failure of the reply.
                        callbacks.resetPreLogin();
                    }
                });
    }

    private void initThirdParty(ClientConfig config) {
        c.a.a.a.b.c_2.c().a(
                SdkCore.getAppContext(),
                config.getAppId(), config.getAppKey(),
                SdkCore.getOptions().accountCache);
        // The flag is set without checking any outcome of the call above, so later logins skip
        // initialisation.
        initialized = true;
        Logger.logFormatted("====== 1.2 Init 3rd service: %s ======", getName() + ", " + isInitialized());
    }

    private Map<String, String> buildParams(String tapToken) {
        String clientId = ClientInfo.getInstance().getClientId();
        Map<String, String> newParams = new HashMap<>();
        String pkgName = SdkUtils.getPackageName();
        newParams.put("accessCode", ctResult.accessToken);
        newParams.put("authCode", ctResult.authCode);
        newParams.put("clientId", clientId);
        newParams.put("packageName", pkgName);
        newParams.put("username", tapToken);
        // The signature covers the same five values, in this order: accessCode, authCode,
        // clientId, packageName, username.
        String signature = SdkUtils.sign(new String[]{
                ctResult.accessToken, ctResult.authCode, clientId, pkgName, tapToken});
        newParams.put("sign", signature);
        return newParams;
    }

    @Override
    public void login(final Activity activity, final ClientConfig config,
                      final AuthUiConfig authUi,
                      final QuickLoginListener listener,
                      final ChoiceCallback exchangeCallback) {

        // Initialises here when init was not called first.
        if (!initialized) {
            initThirdParty(config);
            Logger.logFormatted(
                    "====== 3.1 Login-Ct: 3rd service OK: %s",
                    initialized);
        }

        callbacks.requestPreLogin(new Callback<PreLoginResult>() {
            @Override
            public void onResult(Result<PreLoginResult> response) {
                if (response.isSuccess()) {
                    // The auth token is taken only after pre-login succeeds. The exchange in the
                    // reply callback reads it later.
                    authToken = config.getAuthToken();
                    startThirdPartyLogin(
                            activity, authUi, exchangeCallback);
                } else {
                    ClientInfo.notifyFailure(listener, response.getCode(), response.getMessage());
                }
            }
        });
    }

    @Override
    public void preLogin(final LoginCallback callback) {
        // Without initialisation, the callback gets 80103 and a not-initialised message at once,
        // and no pre-login is requested.
        if (!isInitialized()) {
            callback.onResult(80103L, ResourceHelper.getString(
                    ResourceHelper.getStringId("m4399_login_error_not_inited")));
            return;
        }
        callbacks.requestPreLogin(new Callback<PreLoginResult>() {
            @Override
            public void onResult(Result<PreLoginResult> response) {
                callback.onResult(response.getCode(), response.getMessage());
            }
        });
    }

    @Override
    public void init(ClientConfig config, LoginCallback callback) {
        // Initialises on every call, even if already initialised, and then runs a pre-login that
        // reports to the callback.
        initThirdParty(config);
        callbacks.preLoginAndNotify(callback);
    }

    @Override
    public void exchangeWithUsername(String token) {
        LoginExchange.exchangeToken(authToken, buildParams(token),
                ClientInfo.getInstance().getLoginListener());
    }

    public boolean isInitialized() {
        return initialized;
    }

    @Override
    public String getName() {
        return loginType;
    }
}
