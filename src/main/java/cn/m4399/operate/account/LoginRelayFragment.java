/*
 * A headless SdkComponent: it has no layout and no view, and all its work happens in onCreate.
 * Activity results are passed on to a GameBoxLogin.
 */
package cn.m4399.operate.account;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.m4399.operate.Result;
import cn.m4399.operate.ResourceHelper;
import cn.m4399.operate.SdkContext;
import cn.m4399.operate.SdkCore;
import cn.m4399.operate.SdkInitializer;
import cn.m4399.operate.OpeConfig;
import cn.m4399.operate.SdkManager;
import cn.m4399.operate.ToastUtil;
import cn.m4399.operate.component.SdkComponent;

/**
 * Relays the login to GameBox. If the SDK state was lost, it re-initializes the SDK, reports the
 * broken state and finishes.
 */
public class LoginRelayFragment extends SdkComponent {
  private final GameBoxLogin gameBoxLogin = new GameBoxLogin();

  @Override protected void initViews() {
  }

  @Override protected int getLayoutId() {
    return 0;
  }

  @Override public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    OpeConfig listener = SdkManager.getInstance().getListener();
    // The app-based login is launched only when all three hold: a listener exists, SdkInitializer
    // has run, and the server config is loaded. The OAuth action comes from the arguments, with a
    // default when the argument is missing.
    if (listener != null && SdkInitializer.initialized && manager().getServerConfig() != null) {

      gameBoxLogin.launchGameBox(this,
          getArguments().getString("LoginRelayFragment.KEY_ACTION_OAUTH",
              "com.m4399.gamecenter.action.OAUTH"));
    } else {
      // Rebuilds the SdkCore options from resources and the listener. A null listener gives a null
      // app id and turns debugging off.
      if (getContext() != null) {
        SdkCore.Options options = new SdkCore.Options(getContext().getApplicationContext());
        options.setAppId(listener == null ? null : listener.getGameKey());
        options.setDepth(SdkContext.DEPTH);
        options.setSdkName(
            ResourceHelper.getString(ResourceHelper.getStringId("m4399_ope_init_prompt_sdk_name")));
        options.setSdkBuildType(SdkContext.getBuildType());
        options.setSdkFlavor("release");
        options.setAuthority("operate");
        options.setTheme(ResourceHelper.getStyleId("m4399TranslucentFullscreenActivityTheme"));
        options.setEnterAnim(ResourceHelper.getAnimId("m4399_ope_support_slide_in_right"));
        options.setExitAnim(ResourceHelper.getAnimId("m4399_ope_support_slide_out_left"));
        options.setPopEnterAnim(ResourceHelper.getAnimId("m4399_ope_support_slide_in_left"));
        options.setPopExitAnim(ResourceHelper.getAnimId("m4399_ope_support_slide_out_right"));
        options.setAnimStyle(ResourceHelper.getStyleId("m4399.Anim.Slide"));
        options.setDebuggable(listener != null && listener.isDebugEnabled());
        options.setUploadCrash(true);

        // Even after this re-initialization the current login still fails below with code -153, so
        // the caller has to start a new login.
        SdkCore.init(options);
      }

      // Message to broken state.
      ToastUtil.show(ResourceHelper.getStringId("m4399_error_broken_state"));
      // Report the broken state.
      AccountLoginManager.getInstance()
          .onOauthResponse(new Result<OauthModel>(-153, false,
              ResourceHelper.getStringId("m4399_error_broken_state")));
      // Quit.
      finishActivity();
    }
  }

  @Override public void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // Forwarding is what lets the result for request code 520 reach GameBoxLogin.
    gameBoxLogin.handleActivityResult(getActivity(), requestCode, resultCode, data);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    // Returning null leaves the fragment without a view.
    return null;
  }
}
