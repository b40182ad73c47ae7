/*
 * Talks to the server for PhoneSmsDialog: loadCaptcha posts the mapped device id, decodes the
 * returned Base64 image and keeps its captcha_id. submitSms posts that id with the typed code, the
 * encrypted phone number and the device. Replies are sorted by code into the SmsCallback methods,
 * with 200 as success for both requests.
 */
package cn.m4399.operate.account.verify;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

import cn.m4399.operate.Callback;
import cn.m4399.operate.JsonResponse;
import cn.m4399.operate.Result;
import cn.m4399.operate.ResourceHelper;
import cn.m4399.operate.SdkContext;
import cn.m4399.operate.TextUtil;
import cn.m4399.operate.support.network.RequestBuilder;

import org.json.JSONObject;

class SmsCaptchaPresenter {
    private final SmsCallback view;
    /**
     * Set by the latest successful loadCaptcha; a failed reload leaves the previous id in place,
     * and submitSms sends whatever value it holds.
     */
    private String captchaId;

    SmsCaptchaPresenter(SmsCallback callback) {
        this.view = callback;
    }

    void loadCaptcha(String device) {
        RequestBuilder.post().setUrl("https://m.sdk-api.example/openapiv2/oauth-captcha.html") //
                .addParam("device", SdkContext.getInstance().getDeviceFor(device)) //
                .enqueue(JsonResponse.class, new Callback<JsonResponse>() {
                    @Override
                    public void onResult(Result<JsonResponse> response) {
                        if (response.getCode() == 200) {
                            JSONObject json = response.getData().getJson();
                            captchaId = json.optString("captcha_id");

                            String base64Img = json.optString("image");
                            byte[] imgBytes = Base64.decode(base64Img, Base64.DEFAULT);
                            final Bitmap bitmap = BitmapFactory
                                    .decodeByteArray(imgBytes, 0, imgBytes.length);
                            view.onCaptchaLoaded(bitmap);
                        } else {
                            view.onCaptchaError(response.getMessage());
                        }
                    }
                });
    }

    void submitSms(String captcha, String phone, String device) {
        // Null and empty codes both become an empty string, so the parameter is always sent with a
        // non-null value.
        String codeText = captcha == null || captcha.isEmpty() ? "" : captcha;

        RequestBuilder.post().setUrl("https://m.sdk-api.example/openapiv2/oauth-smPhoneSms.html") //
                .addParam("device", SdkContext.getInstance().getDeviceFor(device)) //
                .addParam("captcha_id", captchaId) //
                .addParam("captcha_code", codeText) //
                .addParam("phone", TextUtil.encrypt("TiXOU", phone)) //
                .enqueue(JsonResponse.class, new Callback<JsonResponse>() {
                    @Override
                    public void onResult(Result<JsonResponse> response) {
                        int code = response.getCode();
                        if (code == 200) {
                            view.onSmsSent();
                        } else if (code == 10211) {
                            String phoneErrText = ResourceHelper.getString(ResourceHelper.getStringId("m4399_ope_verify_sms_phone_number_err_text"));
                            view.onPhoneError(phoneErrText);
                        } else {
                            // Every other code passes the response message to onSmsFailed, where
                            // the dialog reloads the captcha.
                            view.onSmsFailed(response.getMessage());
                        }
                    }
                });
    }

    public interface SmsCallback {

        void onCaptchaLoaded(Bitmap bitmap);

        void onPhoneError(String msg);

        void onCaptchaError(String msg);

        void onSmsSent();

        void onSmsFailed(String msg);
    }
}
