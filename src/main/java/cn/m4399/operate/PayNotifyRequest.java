package cn.m4399.operate;

import org.json.JSONObject;

import cn.m4399.operate.pay.net.http.PayRequest;

public class PayNotifyRequest extends ResponseHandler {
    /**
     * Uses the default api notify endpoint.
     */
    public PayNotifyRequest(PayRequest pfs) {
        this("https://pay.my.4399.com/sdk_pay_notify.php?ac=api", pfs);
    }

    public PayNotifyRequest(String url, PayRequest pfs) {
        super(url, pfs);
    }

    @Override
    public Object parse(JSONObject json) {
        // The return value of normalize is ignored; subclasses must change the object in place to
        // take effect.
        normalize(json);
        return json;
    }

    @Override
    public void onResult(boolean success, int status) {
    }

    /**
     * Hook for adjusting the response content; returns it unchanged here.
     *
     * @param json the response content
     * @return the response content
     */
    public JSONObject normalize(JSONObject json) {
        return json;
    }
}
