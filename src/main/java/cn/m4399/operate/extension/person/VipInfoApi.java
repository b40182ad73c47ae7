/*
 * Sends the two VIP info requests: one loads the saved personal fields into a VipInfoModel, the
 * other posts edited fields. Both add the device and user state. Both pass the raw result to the
 * caller first, then show a toast chosen by the result code.
 */
package cn.m4399.operate.extension.person;

import cn.m4399.operate.Callback;
import cn.m4399.operate.JsonResponse;
import cn.m4399.operate.Result;
import cn.m4399.operate.ResourceHelper;
import cn.m4399.operate.SdkContext;
import cn.m4399.operate.TextUtil;
import cn.m4399.operate.ToastUtil;
import cn.m4399.operate.support.network.RequestBuilder;

import java.util.HashMap;
import java.util.Map;

/**
 * Vip中心
 */
class VipInfoApi {
  /**
   * Public and mutable; submitInfo reads it on each call.
   */
  public static String url = "https://m.api.example/openapiv2/vipUser-setInfo.html";

  /**
   * 更新用户vip信息
   */
  void submitInfo(VipInfoModel vip, final Callback<JsonResponse> callback) {
    Map<String, String> params = new HashMap<>();
    params.put("device", SdkContext.getInstance().getDevice());
    params.put("state", SdkContext.getInstance().getUser().state);
    // Each personal field is passed through TextUtil.encrypt, each with its own first argument,
    // before posting.
    params.put("personal_realname", TextUtil.encrypt("zExv8", vip.realName));
    params.put("personal_birthday", TextUtil.encrypt("XASQN", vip.birthday));
    params.put("personal_qq", TextUtil.encrypt("WStHX", vip.qq));
    params.put("personal_phone", TextUtil.encrypt("TiXOU", vip.phone));

    RequestBuilder request = RequestBuilder.post();
    request.setUrl(VipInfoApi.url);
    request.addParams(params);
    request.enqueue(JsonResponse.class, new Callback<JsonResponse>() {
      @Override
      public void onResult(Result<JsonResponse> result) {
        // The caller sees the result before any toast, whatever the outcome.
        callback.onResult(result);
        if (result.isSuccess()) {
          ToastUtil.show(ResourceHelper.getStringId("m4399_ope_vip_info_submit_success"));
        } else {
          // Codes 607 and 608 get the fixed submit-failure text; any other failure shows the
          // server's message.
          if (result.getCode() == 607 || result.getCode() == 608) {
            ToastUtil.show(ResourceHelper.getStringId("m4399_ope_vip_info_submit_fail"));
          } else {
            ToastUtil.show(result.getMessage());
          }
        }

      }
    });
  }

  /**
   * 获取用户vip信息
   */
  void fetchInfo(final Callback<VipInfoModel> callback) {
    Map<String, String> params = new HashMap<>();
    params.put("device", SdkContext.getInstance().getDevice());
    params.put("state", SdkContext.getInstance().getUser().state);

    RequestBuilder request = RequestBuilder.post();
    request.setUrl("https://m.api.example/openapiv2/vipUser-info.html");
    request.addParams(params);
    request.enqueue(VipInfoModel.class, new Callback<VipInfoModel>() {
      @Override
      public void onResult(Result<VipInfoModel> result) {
        callback.onResult(result);
        // The toast depends on the code alone, not on isSuccess: 607 or 608 shows the
        // login-failure text, 200 shows nothing, and anything else shows the server message.
        if (result.getCode() == 607 || result.getCode() == 608) {
          ToastUtil.show(ResourceHelper.getStringId("m4399_ope_provider_login_failed_error_known"));
        } else if (result.getCode() != 200) {
          ToastUtil.show(result.getMessage());
        }
      }
    });
  }
}
