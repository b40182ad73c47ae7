/*
 * Shows a cancelable web page in a fullscreen dialog and receives the verification outcome from
 * the page's JavaScript through a bridge object named SmJsInterface. A passing result is reported
 * to the callback as VerifyParams carrying the ab_id and type "2". Any dismissal through the
 * overridden dismiss reports code 3 with a cancelled message instead.
 */
package cn.m4399.operate.account.verify;

import android.app.Activity;
import android.support.annotation.Keep;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;

import cn.m4399.operate.Callback;
import cn.m4399.operate.Logger;
import cn.m4399.operate.Result;
import cn.m4399.operate.ResourceHelper;
import cn.m4399.operate.ToastUtil;
import cn.m4399.operate.ui.BaseDialog;
import cn.m4399.operate.ui.WebViewDialog;

import org.json.JSONException;
import org.json.JSONObject;

public class SmVerifyDialog extends WebViewDialog {
    private final String abId;
    protected final Callback<VerifyParams> callback;

    public SmVerifyDialog(Activity activity, String url, String abId, Callback<VerifyParams> callback) {
        super(activity, url, 0, createBuilder());

        this.abId = abId;
        this.callback = callback;
    }

    private static BaseDialog.DialogBuilder createBuilder() {
        BaseDialog.DialogBuilder builder = new BaseDialog.DialogBuilder();
        builder.setCancelable(true);
        builder.setTitleRes(ResourceHelper.getStringId("m4399_ope_verify_dialog_title"));
        builder.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        builder.setTheme(ResourceHelper.getStyleId("m4399.Operate.Theme.Dialog.Fullscreen"));
        builder.setLayout(ResourceHelper.getLayoutId("m4399_ope_support_fragment_html"));
        return builder;
    }

    @Override
    public void dismiss() {
        // Every dismiss through this override reports cancellation, so the success path calls
        // SmVerifyDialog.super.dismiss() to close without sending a second, cancelling result.
        super.dismiss();
        callback.onResult(new Result<VerifyParams>(3, false,
                ResourceHelper.getStringId("m4399_ope_verify_cancelled")));
    }

    @Override
    protected void setupData() {
        super.setupData();
        // The name given here is the object name the page's JavaScript uses to reach these
        // methods.
        addJsInterface(new SmJsInterface(), "SmJsInterface");
    }

    @Keep
    private class SmJsInterface {
        private static final String VERIFY_TYPE = "2";

        /**
         * WebView calls these methods on its own bridge thread, not on the UI thread.
         */
        @JavascriptInterface
        public void onError(String param, String msg) {
            Logger.logDebugFormatted("******> validate failed: %s, %s", param, msg);
            ToastUtil.show(msg);
        }

        @JavascriptInterface
        public void onSuccess(String jsonStr) {
            try {
                JSONObject object = new JSONObject(jsonStr);
                // A reply without pass set to true is ignored, leaving the dialog open and sending
                // no result.
                if (object.optBoolean("pass")) {
                    VerifyParams params = new VerifyParams();
                    params.put("rid", object.optString("rid"));
                    params.put("pass", String.valueOf(object.optBoolean("pass")));
                    params.put("ab_id", abId);
                    params.put("type", VERIFY_TYPE);
                    callback.onResult(new Result<VerifyParams>(Result.SUCCESS, params));
                    SmVerifyDialog.super.dismiss();
                }
            } catch (JSONException e) {
                e.printStackTrace();
                // Unparseable JSON only shows a toast; the dialog stays open and no result is
                // sent.
                ToastUtil.show(ResourceHelper.getStringId("m4399_login_volley_parse_error"));
            }
        }
    }
}
