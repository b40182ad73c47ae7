package cn.m4399.operate;

import org.json.JSONObject;

import cn.m4399.operate.pay.net.http.PayRequest;

/**
 * Base for pay response handlers: keeps the tag and request params for the concrete parse and
 * onResult.
 */
public abstract class ResponseHandler<Type> {
    protected PayRequest params;
    protected String tag;

    public ResponseHandler(String tag, PayRequest params) {
        this.tag = tag;
        this.params = params;
    }

    public String getTag() {
        return tag;
    }

    public PayRequest getParams() {
        return params;
    }

    /**
     * Converts the response data into a model.
     *
     * @param result Where the data describes
     * @return Model of data
     */
    public abstract Type parse(JSONObject result);

    /**
     * Callback result
     *
     * @param success Result state
     * @param code Result code
     */
    public abstract void onResult(boolean success, int code);
}
