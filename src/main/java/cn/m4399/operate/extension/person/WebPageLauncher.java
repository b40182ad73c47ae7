/*
 * Looks up the address of a server-provided web page by type and hands it to the caller. fetchUrl
 * checks that the activity is alive and shows a progress dialog around requestUrl. requestUrl
 * posts the type with the device and user state, then passes the returned main and backup URLs to
 * RequestSigner.requestOrDefault together with the caller's callback.
 */
package cn.m4399.operate.extension.person;

import android.app.Activity;

import cn.m4399.operate.ActivityUtils;
import cn.m4399.operate.Callback;
import cn.m4399.operate.RequestSigner;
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

public class WebPageLauncher {
  /**
   * Public and mutable; requestUrl reads it on every request.
   */
  public static String url = "https://m.api.example/openapiv2/oauth-geturl.html";

  public static void fetchUrl(Activity activity, final String type, final Callback<String> callback) {
    // A dead activity gets no dialog, no request and no callback.
    if (!ActivityUtils.isAlive(activity)) {
      return;
    }

    // 开始执行查询的动画.
    final ProgressDialog dialog = new ProgressDialog(activity, ResourceHelper.getStringId("m4399_ope_loading"));
    dialog.show();
    requestUrl(type, new Callback<String>() {
      @Override
      public void onResult(Result<String> result) {
        // The isShowing check avoids dismissing a dialog that is already closed.
        if (dialog.isShowing()) {
          dialog.dismiss();
        }
        if (result.isSuccess()) {
          callback.onResult(result);
        } else {
          // Failures reach the user only as a no-network toast; the callback runs on success
          // alone.
          ToastUtil.show(ResourceHelper.getStringId("m4399_ope_provider_no_network"));
        }
      }
    });
  }

  private static void requestUrl(final String type, final Callback<String> callback) {
    Map<String, String> params = new HashMap<>();
    params.put("device", SdkContext.getInstance().getDevice());
    params.put("state", SdkContext.getInstance().getUser().state);
    params.put("type", type);
    params.put("top_bar", "1");

    RequestBuilder request = RequestBuilder.post();
    request.setUrl(url);
    request.addParams(params);
    request.enqueue(UrlResponse.class, new Callback<UrlResponse>() {
      @Override
      public void onResult(Result<UrlResponse> result) {
        if (result.isSuccess()) {
          RequestSigner.requestOrDefault(callback, result.getData().url, result.getData().urlBackup);
        } else {
          // A failed lookup is wrapped again as a Result<String> so the String callback can
          // receive it.
          callback.onResult(new Result<>(result));
        }
      }
    });
  }

  public static class UrlResponse implements JsonModel {
    String url;
    String urlBackup;

    @Override
    public void fromJson(JSONObject json) {
      url = json.optString("url");
      urlBackup = json.optString("url_backup");
    }

    @Override
    public boolean isValid(int httpCode, JSONObject json) {
      // Any 200 response with a parsed body counts as valid; missing url keys then come out as
      // empty strings from optString.
      return httpCode == 200 && json != null;
    }
  }
}
