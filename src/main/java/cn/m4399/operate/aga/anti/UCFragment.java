/*
 * Web page fragment that gives its JavaScript a clientNegotiation object. Its getClient returns
 * JSON describing the client: platform, device model, OS release, SDK name and version, the game
 * client id and a flag for foreign users. If building the JSON fails, getClient returns the empty
 * object "{}".
 */
package cn.m4399.operate.aga.anti;

import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Keep;
import android.view.View;
import android.webkit.JavascriptInterface;

import cn.m4399.operate.SdkContext;
import cn.m4399.operate.ui.HtmlFragment;

import org.json.JSONException;
import org.json.JSONStringer;

public class UCFragment extends HtmlFragment {
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Attached before calling super, so the object is on the web view when the parent's setup
        // runs.
        webView.addJsInterface(new Negotiation(), "clientNegotiation");
        super.onViewCreated(view, savedInstanceState);
    }

    @Keep
    private class Negotiation {
        @JavascriptInterface
        public String getClient() {
            JSONStringer sts = new JSONStringer();
            try {
                // Built fresh on each call, so values are read when the page asks.
                return sts.object()
                        .key("platform").value("Android")
                        .key("model").value(Build.MODEL)
                        .key("version").value(Build.VERSION.RELEASE)
                        .key("sdkName").value("op")
                        .key("sdkVersion").value(SdkContext.sdkVersion)
                        .key("appId").value(SdkContext.getInstance().getOperateConfig().gameClientId)
                        .key("appVersion").value("Android")
                        .key("supportForeignUser").value(true)
                        .endObject()
                        .toString();
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Reached only when building the JSON throws, since the try returns on success.
            return "{}";
        }
    }
}
