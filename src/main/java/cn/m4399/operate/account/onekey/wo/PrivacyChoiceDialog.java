package cn.m4399.operate.account.onekey.wo;

import static cn.m4399.operate.ResourceHelper.getFormattedString;
import static cn.m4399.operate.ResourceHelper.getString3;
import static cn.m4399.operate.ResourceHelper.getStringId;
import static cn.m4399.operate.ResourceHelper.getViewId;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import cn.m4399.operate.ResourceHelper;

/**
 * 未勾选隐私协议时的确认框：平台与运营商协议可点开，确认后继续登录
 */
abstract class PrivacyChoiceDialog extends Dialog {

  PrivacyChoiceDialog(Activity activity) {
    super(activity, ResourceHelper.getStyleId("m4399.Theme.Dialog.Base"));
  }

  abstract void onConfirm();

  abstract void onShowPlatformProtocol();

  abstract void onShowOperatorProtocol();

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(ResourceHelper.getLayoutId("ct_account_privacy_dialog"));

    String operator = getString3(getStringId("unicom_link_privacy_name"));
    String platform = getString3(getStringId("m4399_ope_quick_auth_agreement"));
    new ClickableTextHelper((TextView) findViewById(getViewId("ct_account_dialog_privacy"))).setText(
        getFormattedString(getStringId("al_two_formatter_privacy_prompt"), operator, platform),
        ClickableTextHelper.createSegment(operator, new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            onShowOperatorProtocol();
          }
        }),
        ClickableTextHelper.createSegment(platform, new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            onShowPlatformProtocol();
          }
        }));
    findViewById(getViewId("ct_account_dialog_cancel")).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        dismiss();
      }
    });
    findViewById(getViewId("ct_account_dialog_confirm")).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        dismiss();
        onConfirm();
      }
    });
  }
}
