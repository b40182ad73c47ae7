/*
 * One-key login provider built on the object returned by getWoSdk. init and login both set that
 * object up with the app id and key from ClientConfig. login then runs a pre-login and, on
 * success, opens WoLoginActivity with the masked number and access code. The activity reports back
 * through loginCallback, which stores the returned code as accessToken, signs it with the client
 * id and package name, and exchanges it through LoginExchange.
 */
package cn.m4399.operate.account.onekey.wo;

import static cn.m4399.operate.ResourceHelper.getString;
import static cn.m4399.operate.ResourceHelper.getStringId;

import android.app.Activity;
import android.content.Intent;

import cn.m4399.operate.AuthUiConfig;
import cn.m4399.operate.Callback;
import cn.m4399.operate.ChoiceCallback;
import cn.m4399.operate.ClientConfig;
import cn.m4399.operate.ClientInfo;
import cn.m4399.operate.SdkCore;
import cn.m4399.operate.LoginCallback;
import cn.m4399.operate.LoginExchange;
import cn.m4399.operate.Logger;
import cn.m4399.operate.OneKeyLoginProvider;
import cn.m4399.operate.QuickLoginListener;
import cn.m4399.operate.Result;
import cn.m4399.operate.SdkConfig2;
import cn.m4399.operate.SdkUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * 统一认证提供者
 */
public class WoLoginProvider implements OneKeyLoginProvider {

  /**
   * Holds the cached pre-login result that supplies the masked number and access code.
   */
  private final WoPreLoginHelper preLoginHelper = new WoPreLoginHelper();
  /**
   * Set only after a successful pre-login in login; exchangeWithUsername reuses it.
   */
  private String appId;
  private boolean initialized;
  private Callback<String> loginCallback;
  private AuthUiConfig config;
  /**
   * The last access code reported by the activity; buildLoginParams reads it.
   */
  private String accessToken;

  @Override
  public void login(final Activity activity,
      final ClientConfig clientConfig,
      final AuthUiConfig config,
      final QuickLoginListener loginListener,
      final ChoiceCallback listener) {
    // Setup runs at most once here, while init always reruns it.
    if (!initialized) {
      initThirdPartySdk(clientConfig);
      Logger.logFormatted("====== 3.1 Login-Wo: 3rd service OK: %s", initialized);
    }

    // 尝试刷新本地数据
    preLoginHelper.preLoginWithState(new Callback<WoPreLoginStatus>() {
      @Override
      public void onResult(Result<WoPreLoginStatus> response) {
        // appId is recorded only on success, so a failed first login leaves it null for
        // exchangeWithUsername.
        if (response.isSuccess()) {
          appId = clientConfig.getAppId();
          launchLoginActivity(activity, config, listener);
        } else {
          ClientInfo.notifyFailure(loginListener, response.getCode(), response.getMessage());
        }
      }
    });
  }

  @Override
  public void init(ClientConfig clientConfig, LoginCallback callback) {
    initThirdPartySdk(clientConfig);
    preLoginHelper.preLoginWithResult(callback);
  }

  @Override
  public void preLogin(final LoginCallback callback) {
    if (isInitialized()) {
      preLoginHelper.preLoginWithState(new Callback<WoPreLoginStatus>() {
        @Override
        public void onResult(Result<WoPreLoginStatus> response) {
          callback.onResult(response.getCode(), response.getMessage());
        }
      });
    } else {
      // Without setup, this fails at once with 80103 and makes no pre-login request.
      callback.onResult(80103, getString(getStringId("m4399_login_error_not_inited")));
    }
  }

  @Override
  public void exchangeWithUsername(String token) {
    // Reuses the accessToken and appId from the last login and sends the given token as the
    // username.
    LoginExchange.exchangeToken(appId, buildLoginParams(token), ClientInfo.getInstance().getLoginListener());
  }

  @Override
  public String getName() {
    return SdkConfig2.Unicom.name();
  }

  public boolean isInitialized() {
    return initialized;
  }

  Callback<String> getLoginCallback() {
    return loginCallback;
  }

  AuthUiConfig getConfig() {
    return config;
  }

  static d.j.a.a.a.b_2 getWoSdk() {
    return d.j.a.a.a.b_2.a();
  }

  /**
   * 启动联通登录界面
   *
   * @param activity   界面启动处的调用者
   * @param config     UI自定义配置
   * @param listener   登录回调
   */
  private void launchLoginActivity(Activity activity,
      AuthUiConfig config,
      final ChoiceCallback listener) {
    // A null config falls back to defaults, because the activity reads animations and its layout
    // from it.
    this.config = config == null ? new AuthUiConfig() : config;

    final QuickLoginListener loginListener = ClientInfo.getInstance().getLoginListener();
    // 用户选择授权之后的结果回调
    this.loginCallback = new Callback<String>() {
      @Override
      public void onResult(Result<String> resp) {
        Logger.logFormatted("====== 3.3 Login-Wo callback: %s", resp.isSuccess());
        Logger.logDebugFormatted("****** 3.3 Login-Wo callback: %s", resp);

        if (resp.isSuccess()) {
          accessToken = resp.getData();
          // The first exchange sends an empty username; exchangeWithUsername sends a real one.
          Map<String, String> qParams = buildLoginParams("");
          LoginExchange.exchangeToken(appId, qParams, loginListener, listener);
        } else {
          ClientInfo.notifyFailure(loginListener, resp.getCode(), resp.getMessage());
        }
        // 注销回调
        loginCallback = null;
        // Invalidates the cached pre-login state at once and requests a fresh one, so the next
        // login cannot reuse the code just sent.
        preLoginHelper.refreshPreLogin();
      }
    };

    Logger.logLongMessage("====== 3.2 Login-Wo start activity...");

    // The activity reads these extras in initData; empty strings arrive when no status is cached.
    Intent intent = new Intent(activity, WoLoginActivity.class);
    intent.putExtra(WoLoginActivity.KEY_DESENSITISED_PHONE_NO, preLoginHelper.getMobile());
    intent.putExtra(WoLoginActivity.KEY_DESENSITISED_ACCESS_CODE, preLoginHelper.getAccessCode());
    activity.startActivity(intent);
    // Uses the resolved config rather than the parameter, so a null argument still works.
    activity.overridePendingTransition(this.config.getStartEnterAnim(),
        this.config.getStartExitAnim());
  }

  private void initThirdPartySdk(ClientConfig clientConfig) {
    getWoSdk().a(SdkCore.getAppContext(), clientConfig.getWoAppId(), clientConfig.getWoAppKey());
    // Set after the call returns, without checking any result.
    initialized = true;
    Logger.logFormatted("====== 1.2 Init 3rd service: %s, %s ", getName(), isInitialized());
  }

  private Map<String, String> buildLoginParams(String token) {
    String gameCode = ClientInfo.getInstance().getClientId();
    Map<String, String> params = new HashMap<>();
    String pkg = SdkUtils.getPackageName();

    params.put("accessToken", accessToken);
    params.put("clientId", gameCode);
    params.put("packageName", pkg);
    params.put("username", token);
    // sign covers all four values in this order, so a change to any field must also be made in the
    // signature inputs.
    params.put("sign", SdkUtils.sign(accessToken, gameCode, pkg, token));

    return params;
  }
}
