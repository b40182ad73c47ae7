/*
 * Screen that shows a masked phone number and lets the user confirm one-tap login. onCreate reads
 * the number and access code from the intent, and the UI config and result callback from the
 * WoLoginProvider held by ClientInfo, then inflates the config's layout. The login button needs
 * the privacy checkbox ticked or a confirmation in PrivacyChoiceDialog. Confirming shows a spinner
 * and reports success with the access code through the provider's callback. Back, the return
 * button and "other login" report codes 80200 and 80201 instead.
 */
package cn.m4399.operate.account.onekey.wo;

import static cn.m4399.operate.ResourceHelper.getAnimId;
import static cn.m4399.operate.ResourceHelper.getStringId;
import static cn.m4399.operate.ResourceHelper.getViewId;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.m4399.operate.AuthUiConfig;
import cn.m4399.operate.Callback;
import cn.m4399.operate.ClientInfo;
import cn.m4399.operate.Result;
import cn.m4399.operate.SdkConfig2;
import cn.m4399.operate.SdkManager;
import cn.m4399.operate.StatusBarHelper;
import cn.m4399.operate.component.SupportHtmlDialog;
import cn.m4399.operate.ui.BaseDialog;

/**
 * 联通号码认证界面
 */
public class WoLoginActivity extends FragmentActivity {
  /**
   * Intent extra keys; WoLoginProvider fills them before starting this activity.
   */
  static final String KEY_DESENSITISED_PHONE_NO = "WoLoginActivity.KEY_DESENSITISED_PHONE_NO";
  static final String KEY_DESENSITISED_ACCESS_CODE = "WoLoginActivity.KEY_DESENSITISED_ACCESS_CODE";

  private String desensitisedPhone;
  private String accessCode;
  private AuthUiConfig config;
  private Callback<String> callback;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    StatusBarHelper.adjustActivity(this);
    setRequestedOrientation(SdkManager.getInstance().getListener().getOrientation());
    // Must run before setContentView, which takes its layout id from config.
    initData();
    setContentView(config.getAuthActivityId());
    initViews();
  }

  private void initViews() {
    // 返回按钮
    bindClick(getViewId("ct_account_nav_return"), new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // Reports cancellation before closing, the same as the back key in onKeyDown.
        notifyCancel();
        finish();
      }
    });
    // 其他方式登录
    bindClick(getViewId("ct_account_other_login_way"), new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        notifyOtherLogin();
      }
    });

    // A config logo wins; the built-in logo is used only when the layout supplied no drawable of
    // its own.
    ImageView logo = (ImageView) findViewById(getViewId("ct_account_app_logo"));
    // 自定义logo
    if (config.getLogoId() != 0) {
      logo.setImageResource(config.getLogoId());
    } else if (logo.getDrawable() == null) { // 内置logo
      logo.setImageResource(SdkConfig2.current().getLogoResId());
    }

    // 脱敏手机号
    TextView phone = (TextView) findViewById(getViewId("ct_account_insensitive_phone"));
    phone.setText(desensitisedPhone);
    // 联通标示
    TextView brand = (TextView) findViewById(getViewId("ct_account_brand_view"));
    brand.setText(getString(getStringId("unicom_label_service_provider")));
    // 一键登录
    bindClick(getViewId("ct_account_login_btn"), new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // An unchecked box does not block login, because the dialog's confirm path also calls
        // startAuth.
        if (((CheckBox) findViewById(getViewId("ct_auth_privacy_checkbox"))).isChecked()) {
          startAuth();
        } else {
          showPrivacyChoiceDialog();
        }
      }
    });
    // 隐私协议
    TextView doc = (TextView) findViewById(getViewId("ct_auth_privacy_text"));
    ClickableTextHelper helper = new ClickableTextHelper(doc);
    String docName = getString(getStringId("unicom_link_privacy_name"));
    // The prompt is a format string with the link name filled in; that same name is then located
    // and made clickable.
    helper.setText(getString(getStringId("al_formatter_privacy_prompt"), docName),
        ClickableTextHelper.createSegment(docName, new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            showProtocolDialog(getStringId("m4399_login_privacy_protocol_unicom"));
          }
        }));

    // Extended views are looked up in this layout, and ids that are not present are skipped.
    bindClicks(config.getExtendedViews()); // 自定义界面控件的事件处理
  }

  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event) {
    // Consuming the back key means onBackPressed's default finish is never reached for it, so the
    // caller always gets the cancel code first.
    if (keyCode == KeyEvent.KEYCODE_BACK) {
      notifyCancel();
      finish();
      return true;
    }
    return super.onKeyDown(keyCode, event);
  }

  @Override
  public void finish() {
    super.finish();
    // Applies the config's exit animations on every finish, whichever path closes the screen.
    overridePendingTransition(config.getFinishEnterAnim(), config.getFinishExitAnim());
  }

  @Override
  public void onBackPressed() {
    super.onBackPressed();
  }

  private void notifyCancel() {
    // Without a callback, cancellation is silent.
    if (callback != null) {
      // 通知登录被取消
      callback.onResult(new Result<String>(80200, false,
          getStringId("unicom_message_80200")));
    }
  }

  /**
   * Unlike cancel, this finishes only when a callback exists; with none, the screen stays open.
   */
  private void notifyOtherLogin() {
    if (callback != null) {
      // 选择其他方式登录
      callback.onResult(new Result<String>(80201, false,
          getStringId("unicom_message_80201")));
      finish();
    }
  }

  /**
   * No request is made here. The result is reported at once as Result.SUCCESS, and the callback
   * receives the access code taken from the intent.
   */
  private void startAuth() {
    showLoading();
    handleLoginResult(Result.SUCCESS);
  }

  private void initData() {
    Intent it = getIntent();
    if (it != null) {
      desensitisedPhone = it.getStringExtra(KEY_DESENSITISED_PHONE_NO);
      accessCode = it.getStringExtra(KEY_DESENSITISED_ACCESS_CODE);
    }
    // Falls back to a placeholder string when the intent is missing or carries no number.
    if (TextUtils.isEmpty(desensitisedPhone)) {
      desensitisedPhone = getString(getStringId("ct_account_label_desensitise_phone_no_default"));
    }

    // The cast assumes the active provider is a WoLoginProvider; config and callback are the ones
    // it set just before starting this activity.
    WoLoginProvider wo = (WoLoginProvider) ClientInfo.getInstance().getProvider();
    config = wo.getConfig();
    callback = wo.getLoginCallback();
  }

  private void handleLoginResult(Result<Void> resp) {
    // Restores the button text and stops the spinner that showLoading started.
    findViewById(getViewId("ct_account_login_btn")).setClickable(true);
    findViewById(getViewId("ct_account_login_text")).setVisibility(View.VISIBLE);
    ImageView loading = (ImageView) findViewById(getViewId("ct_account_login_loading"));
    loading.clearAnimation();
    loading.setVisibility(View.GONE);

    long code = resp.getCode();
    // With no callback the user only sees a toast, but the screen may still finish below.
    if (callback == null) {
      Toast.makeText(this, getStringId("m4399_login_error_no_login_listener"), Toast.LENGTH_SHORT)
          .show();
    } else {
      // Success forwards the intent's access code as data; failure forwards the message with empty
      // data.
      if (code == 0) {
        callback.onResult(new Result<>(resp.getCode(), true, "success", accessCode));
      } else {
        callback.onResult(new Result<String>(resp.getCode(), false, resp.getMessage(), ""));
      }
    }
    // Finishes on success, on either user-choice code, or on a failure when the screen has no
    // extended views and no visible other-login entry. A failure with a visible other-login link
    // keeps the screen open.
    if (code == 0
        || code == 80201 /*选择其他方式登录时*/
        || code == 80200 /*点击返回时*/
        || (!config.hasExtendedViews() && !isOtherLoginVisible())) {
      finish();
    }
  }

  private void bindClicks(AuthUiConfig.ExtendedView... views) {
    if (views != null && views.length > 0) {
      for (AuthUiConfig.ExtendedView view : views) {
        View itemView = findViewById(view.viewId);
        if (itemView != null) {
          itemView.setOnClickListener(view.clickListener);
        }
      }
    }
  }

  /**
   * The layout must contain id; a null from findViewById throws here.
   */
  private void bindClick(int id, View.OnClickListener listener) {
    View view = findViewById(id);
    view.setClickable(true);
    view.setFocusable(true);
    view.setOnClickListener(listener);
  }

  private void showPrivacyChoiceDialog() {
    // Both protocol links open HTML dialogs over this activity, and confirming starts auth.
    PrivacyChoiceDialog dialog = new PrivacyChoiceDialog(this) {
      @Override
      void onConfirm() {
        startAuth();
      }

      @Override
      void onShowPlatformProtocol() {
        showProtocolDialog(getStringId("m4399_login_privacy_protocol_4399"));
      }

      @Override
      void onShowOperatorProtocol() {
        showProtocolDialog(getStringId("m4399_login_privacy_protocol_unicom"));
      }
    };

    dialog.show();
  }

  private void showLoading() {
    findViewById(getViewId("ct_account_login_btn")).setEnabled(false);
    /* 隐藏按钮文字 */
    findViewById(getViewId("ct_account_login_text")).setVisibility(View.GONE);
    /* 显示 loading 图标 */
    ImageView loading = (ImageView) findViewById(getViewId("ct_account_login_loading"));
    loading.setVisibility(View.VISIBLE);
    /* 开启旋转动画 */
    Animation rotate =
        AnimationUtils.loadAnimation(this, getAnimId("ct_account_rotate_anim_iv"));
    loading.startAnimation(rotate);
  }

  private boolean isOtherLoginVisible() {
    View otherLoginWay = findViewById(getViewId("ct_account_other_login_way"));
    // A missing view counts as hidden.
    return otherLoginWay != null && otherLoginWay.getVisibility() == View.VISIBLE;
  }

  private void showProtocolDialog(int htmlId) {
    // The string resource holds the page address handed to SupportHtmlDialog.
    String url = getString(htmlId);
    BaseDialog.DialogBuilder builder = new BaseDialog.DialogBuilder();

    builder.setTitleRes(getStringId("ct_account_title_privacy_activity"));
    SupportHtmlDialog html = new SupportHtmlDialog(this, url, builder);
    html.show();
  }
}
