/*
 * Asks for an activation code for a UserModel in a dialog that can't be cancelled, and reports
 * success through the caller's callback once the server accepts the code. activate stores the
 * account and callback in fields, and the dialog's handlers read them later. The code can be
 * typed, or filled in by a full-screen web page that calls onRequestFinished through the JS object
 * registered on ActivateDialog. Submitting posts the device, the code and account.state. Only a
 * successful result with code 200 marks the account activated, closes the dialog and fires the
 * callback; any other result just shows a toast and leaves the dialog open.
 */
package cn.m4399.operate.account;

import android.app.Activity;
import android.app.Dialog;
import android.support.annotation.Keep;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.widget.EditText;

import cn.m4399.operate.ActivityUtils;
import cn.m4399.operate.Callback;
import cn.m4399.operate.JsonResponse;
import cn.m4399.operate.Logger;
import cn.m4399.operate.Result;
import cn.m4399.operate.ResourceHelper;
import cn.m4399.operate.SdkContext;
import cn.m4399.operate.SdkManager;
import cn.m4399.operate.TextUtil;
import cn.m4399.operate.ToastUtil;
import cn.m4399.operate.UserModel;
import cn.m4399.operate.support.network.RequestBuilder;
import cn.m4399.operate.ui.BaseDialog;
import cn.m4399.operate.ui.WebViewDialog;

import java.util.HashMap;
import java.util.Map;

class Activation {
  private Callback<UserModel> callback;
  private UserModel account;

  /**
   * Both fields are set before anything else, because the dialog's click handlers and network
   * callbacks read them afterwards. If the activity is not alive, no dialog is shown and the
   * callback gets a failed result with code 5 that carries the same account.
   */
  void activate(final Activity activity, final UserModel settedAccount, Callback<UserModel> cb) {
    account = settedAccount;
    callback = cb;

    if (ActivityUtils.isAlive(activity)) {
      ActivateDialog activateDialog = new ActivateDialog(activity);
      activateDialog.show();
    } else {
      Logger.logError("WARNING: unable to activate account for the activity invalid");
      cb.onResult(new Result<UserModel>(5, false,
          "activity invalid", account));
    }
  }

  // Builds the layout options of the activation dialog before its constructor runs.
  private static BaseDialog.DialogBuilder createLayoutBuilder() {
    BaseDialog.DialogBuilder builder = new BaseDialog.DialogBuilder();
    builder.setLayout(ResourceHelper.getLayoutId("m4399_ope_activation_dialog"));
    return builder;
  }

  private class ActivateDialog extends BaseDialog {
    private Dialog webDialog;

    public ActivateDialog(Activity activity) {
      super(activity, createLayoutBuilder());

      // Stores the activity so the click handlers can fetch it again later with getOwnerActivity.
      setOwnerActivity(activity);
    }

    @Override protected void setupViews() {
      // In this class the dialog closes only after a successful submission or after the
      // switch-account callback.
      setCancelable(false);
    }

    @Override protected void setupData() {
      setClickListener(ResourceHelper.getViewId("m4399_ope_id_ll_get_code"),
          new View.OnClickListener() {
            @Override public void onClick(View v) {
              showActivationPage(getOwnerActivity());
            }
          });

      setClickListener(ResourceHelper.getViewId("m4399_id_tv_positive"), new View.OnClickListener() {
        @Override public void onClick(View v) {
          submitActivationCode();
        }
      });

      setClickListener(ResourceHelper.getViewId("m4399_ope_id_switch_account"),
          new View.OnClickListener() {
            @Override public void onClick(View v) {
              // Whatever the switch result is, the dialog is dismissed, and the stored activation
              // callback is not called on this path.
              AccountFacade.switchAccount(ActivateDialog.this.getOwnerActivity(),
                  24, new Callback<UserModel>() {
                    @Override public void onResult(Result<UserModel> value) {
                      dismiss();
                    }
                  });
            }
          });
    }

    private void showActivationPage(Activity activity) {
      // account.state comes from the UserModel given to activate; the same value is sent again
      // when the code is submitted.
      String url = "https://m.service.example/openapiv2/activation-info.html?gamekey="
          + SdkManager.getInstance().getListener().getGameKey() + "&state=" + account.state;
      DialogBuilder builder = new DialogBuilder();
      builder.setTheme(ResourceHelper.getStyleId("m4399.Operate.Theme.Dialog.Fullscreen"));
      builder.setLayout(ResourceHelper.getLayoutId("m4399_ope_support_fragment_html"));
      builder.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
      builder.setTitleRes(ResourceHelper.getStringId("m4399_ope_account_activation_get"));
      builder.setCancelable(true);

      // The anonymous subclass registers this ActivateDialog as a JS object before the base setup
      // runs, so the page can call onRequestFinished. webDialog is kept so that callback can close
      // the page.
      WebViewDialog dialog = new WebViewDialog(activity, url, 0, builder) {
        @Override protected void setupData() {
          addJsInterface(ActivateDialog.this, "native_activation_code_callback");
          super.setupData();
        }
      };
      webDialog = dialog;
      webDialog.show();
    }

    /**
     * Android runs JavascriptInterface methods off the UI thread, so the text is set through
     * input.post. setSaveEnabled(false) stops the view from saving or restoring its own text
     * state.
     */
    @Keep @JavascriptInterface @SuppressWarnings("unused")
    public void onRequestFinished(final String code) {
      TextUtil.check(code);
      @SuppressWarnings("ConstantConditions")
      final EditText input =
          (EditText) findViewById(ResourceHelper.getViewId("m4399_ope_id_edt_input_code"));
      input.setSaveEnabled(false);
      input.post(new Runnable() {
        @Override public void run() {
          input.setText(code);
          input.setSelection(code.length());
        }
      });

      webDialog.dismiss();
    }

    private void submitActivationCode() {
      @SuppressWarnings("ConstantConditions")
      String code = ((EditText) findViewById(ResourceHelper.getViewId("m4399_ope_id_edt_input_code")))
          .getText().toString();
      // An empty code only shows a toast, and no request is sent.
      if (TextUtils.isEmpty(code)) {
        ToastUtil.show(ResourceHelper.getStringId("m4399_ope_account_activation_no_null"));
      } else {
        Map<String, String> data = new HashMap<>();
        data.put("device", SdkContext.getInstance().getDevice());
        data.put("action_code", code);
        data.put("state", account.state);

        RequestBuilder request = RequestBuilder.post();
        request.setUrl("https://m.service.example/openapiv2/activation-use.html");
        request.addParams(data);
        request.enqueue(JsonResponse.class, new Callback<JsonResponse>() {
          @Override public void onResult(Result<JsonResponse> result) {
            // Both conditions must hold: the request succeeded, and the response code is 200.
            if (result.isSuccess() && result.getCode() == 200) {
              ToastUtil.show(
                  ResourceHelper.getStringId("m4399_ope_account_activation_activate_success"));
              dismiss(); // Dismiss activation/code dialog.
              account.setActivated(true);
              callback.onResult(new Result<>(Result.SUCCESS, account));
            } else {
              ToastUtil.show(result.getMessage());
            }
          }
        });
      }
    }
  }
}
