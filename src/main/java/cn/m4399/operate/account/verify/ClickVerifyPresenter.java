/*
 * Fetches click captchas and submits the user's tapped points for ClickVerifyDialog. loadCaptcha
 * decodes the image, keeps the captchaId for the next submission and fills the localized prompt
 * with the reply's text field. submitPoints sends the points as a JSON string. A reply with code
 * 100 becomes VerifyParams, and other codes go to the view's failure callback.
 */
package cn.m4399.operate.account.verify;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;
import android.util.Pair;

import cn.m4399.operate.Callback;
import cn.m4399.operate.JsonResponse;
import cn.m4399.operate.Result;
import cn.m4399.operate.ResourceHelper;
import cn.m4399.operate.support.network.RequestBuilder;

import java.util.List;

import org.json.JSONObject;

class ClickVerifyPresenter {
    private final ClickVerifyCallback view;
    /**
     * Set by each successful loadCaptcha and read by submitPoints, so a load must succeed before
     * submitting.
     */
    private String captchaId;

    ClickVerifyPresenter(ClickVerifyCallback callback) {
        this.view = callback;
    }

    /**
     * 将点击坐标拼成校验参数的 JSON 字符串
     */
    private String buildPayload(List<Pair<Integer, Integer>> points) {
        StringBuilder payload = new StringBuilder();
        // Width and height are fixed at 544 and 306 in every payload, independent of the points
        // passed in.
        payload.append("{\"w\":544,\"h\":306,\"c\":[");
        for (Pair<Integer, Integer> point : points) {
            payload.append("{\"x\":");
            payload.append(point.first);
            payload.append(",\"y\":");
            payload.append(point.second);
            payload.append("},");
        }
        // Drops the comma after the last point: for (10,20) and (30,40) the result is
        // {"w":544,"h":306,"c":[{"x":10,"y":20},{"x":30,"y":40}]}.
        int lastPos = payload.lastIndexOf(",");
        payload.replace(lastPos, lastPos + 1, "");
        payload.append("]}");
        return payload.toString();
    }

    void loadCaptcha(String url) {
        RequestBuilder.get().setUrl(url) //
                .enqueue(JsonResponse.class, new Callback<JsonResponse>() {
                    @Override
                    public void onResult(Result<JsonResponse> response) {
                        // Code 100 is the success code for both loading and checking; any other
                        // reply hands its message to onError.
                        if (response.getCode() == 100) {
                            JSONObject json = response.getData().getJson();
                            String base64Img = json.optString("img");
                            byte[] imgBytes = Base64.decode(base64Img, Base64.DEFAULT);
                            final Bitmap bitmap = BitmapFactory
                                    .decodeByteArray(imgBytes, 0, imgBytes.length);
                            captchaId = json.optString("captchaId");

                            // The reply's text field fills the localized prompt template before
                            // the prompt reaches the layout.
                            String text = ResourceHelper.getFormattedString(
                                    ResourceHelper.getStringId("m4399_ope_verify_click_captcha_text"),
                                    json.optString("text"));
                            view.onCaptchaLoaded(bitmap, text);
                        } else {
                            view.onError(response.getMessage());
                        }
                    }
                });
    }

    void submitPoints(List<Pair<Integer, Integer>> points) {
        RequestBuilder.get() //
                .setUrl("https://m.sdk-api.example/captcha/click-check.html") //
                .addQueryParam("refer", "sdk") //
                .addQueryParam("captchaId", captchaId) //
                .addQueryParam("v", buildPayload(points)) //
                .enqueue(JsonResponse.class, new Callback<JsonResponse>() {
                    @Override
                    public void onResult(Result<JsonResponse> response) {
                        // On code 100 the reply's token is paired with the captcha id and type
                        // "0", the same keys the slider check produces.
                        if (response.getCode() == 100) {
                            JSONObject json = response.getData().getJson();
                            VerifyParams params = new VerifyParams();
                            params.put("v_token", json.optString("token"));
                            params.put("captcha_id", captchaId);
                            params.put("type", "0");
                            view.onVerified(params);
                        } else {
                            view.onVerifyFailed(response.getMessage());
                        }
                    }
                });
    }

    public interface ClickVerifyCallback {

        void onCaptchaLoaded(Bitmap bitmap, String text);

        void onVerified(VerifyParams params);

        void onError(String msg);

        void onVerifyFailed(String msg);
    }
}
