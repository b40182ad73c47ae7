/*
 * Sends the typed phone number and SMS code to the phone-validate endpoint and reports back
 * through a listener. validatePhone shows loading, then posts the device id, the encrypted phone
 * and the code. In the async callback it either hands onVerifySuccess a VerifyParams holding
 * phone, sms_code and type "1", or passes the server message to showError. In both branches
 * hideLoading runs last.
 */
package cn.m4399.operate.account.verify;

import cn.m4399.operate.Callback;
import cn.m4399.operate.JsonResponse;
import cn.m4399.operate.Result;
import cn.m4399.operate.SdkContext;
import cn.m4399.operate.TextUtil;
import cn.m4399.operate.support.network.RequestBuilder;

class PhoneValidator {
    private final PhoneValidatorListener listener;

    PhoneValidator(PhoneValidatorListener listener) {
        this.listener = listener;
    }

    void validatePhone(final String smsCode, final String phone) {
        listener.showLoading();
        RequestBuilder builder = RequestBuilder.post();
        builder.setUrl("https://m.sdk.example/openapiv2/oauth-doPhoneValidate.html");
        builder.addParam("device", SdkContext.getInstance().getDeviceId());
        // Only the request carries the encrypted phone; the success params below hold the number
        // as the user typed it.
        builder.addParam("phone", TextUtil.encrypt("TiXOU", phone));
        builder.addParam("sms_code", smsCode);
        builder.enqueue(JsonResponse.class, new Callback<JsonResponse>() {
            @Override
            public void onResult(Result<JsonResponse> result) {
                // Only result code 200 counts as success; every other code goes to showError with
                // the result's message.
                if (result.getCode() == 200) {
                    VerifyParams params = new VerifyParams();
                    params.put("phone", phone);
                    params.put("sms_code", smsCode);
                    params.put("type", "1");
                    listener.onVerifySuccess(params);
                } else {
                    listener.showError(result.getMessage());
                }
                // Runs after onVerifySuccess, which may already have dismissed the owning dialog,
                // so the listener's hideLoading has to cope with loading already being hidden.
                listener.hideLoading();
            }
        });
    }

    /**
     * Call order per request: showLoading before sending, then exactly one of onVerifySuccess or
     * showError, then hideLoading.
     */
    public interface PhoneValidatorListener {

        void showLoading();

        void hideLoading();

        void onVerifySuccess(VerifyParams params);

        void showError(String errorMessage);
    }
}
