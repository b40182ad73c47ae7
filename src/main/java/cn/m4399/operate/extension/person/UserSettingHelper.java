/*
 * Loads the user's settings, in particular ID-card details, and opens the user center with them. A
 * progress dialog covers the request and closes on either outcome. A failure only toasts the
 * server message, so the caller's callback and the user center see successful results only.
 */
package cn.m4399.operate.extension.person;

import android.app.Activity;
import android.app.Dialog;

import cn.m4399.operate.Callback;
import cn.m4399.operate.JsonValidator;
import cn.m4399.operate.Result;
import cn.m4399.operate.ResourceHelper;
import cn.m4399.operate.SdkContext;
import cn.m4399.operate.ToastUtil;
import cn.m4399.operate.support.network.JsonModel;
import cn.m4399.operate.support.network.RequestBuilder;
import cn.m4399.operate.ui.ProgressDialog;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class UserSettingHelper {
  public static void show(final Activity activity) {
    fetchUserSetting(activity, new Callback<IdCardInfo>() {
      @Override
      public void onResult(Result<IdCardInfo> result) {
        // result.getData() is a parsed IdCardInfo here, possibly with noIdCard set.
        new UserCenterDialog(activity, result.getData()).show();
      }
    });
  }

  static void fetchUserSetting(Activity activity, final Callback<IdCardInfo> callback) {
    final Dialog dialog = ProgressDialog.showProgress(activity, ResourceHelper.getStringId("m4399_ope_loading"));

    Map<String, String> params = new HashMap<>();
    params.put("device", SdkContext.getInstance().getDevice());
    params.put("state", SdkContext.getInstance().getUser().state);
    params.put("top_bar", "1");

    RequestBuilder request = RequestBuilder.post();
    request.setUrl("https://m.api.example/openapiv2/oauth-userSetting.html");
    request.addParams(params);
    request.enqueue(IdCardInfo.class, new Callback<IdCardInfo>() {
      @Override
      public void onResult(Result<IdCardInfo> result) {
        dialog.dismiss();
        if (result.isSuccess()) {
          callback.onResult(result);
        } else {
          ToastUtil.show(result.getMessage());
        }
      }
    });
  }

  /**
   * Parses only the nested idcard object; all other fields of the response are ignored.
   */
  static class IdCardInfo implements JsonModel {
    String label;
    String statusLabel;
    String action;
    String url;
    String toast;
    String urlTitle;
    boolean noIdCard;

    @Override
    public void fromJson(JSONObject json) {
      JSONObject idcard = json.optJSONObject("idcard");
      // Without an idcard object every string field stays null and noIdCard flags the case. With
      // the object, missing keys become empty strings through optString.
      if (idcard == null) {
        noIdCard = true;
        return;
      }
      label = idcard.optString("label");
      statusLabel = idcard.optString("status_label");
      action = idcard.optString("action");
      url = idcard.optString("url");
      toast = idcard.optString("toast");
      urlTitle = idcard.optString("url_title");
    }

    @Override
    public boolean isValid(int httpCode, JSONObject json) {
      JsonValidator validator = new JsonValidator();
      validator.addNonEmptyRule("result");
      validator.addValueRule(200, "code");
      return validator.validate(json);
    }
  }
}
