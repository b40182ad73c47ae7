/*
 * Web page fragment that exposes the signed-in user's credentials to the page's JavaScript as an
 * object named operateSDK. Each call to getUser reads the current user and builds a JSON string
 * from uid, access token and game client id.
 */
package cn.m4399.operate.aga.anti;

import android.os.Bundle;
import android.support.annotation.Keep;
import android.view.View;
import android.webkit.JavascriptInterface;

import cn.m4399.operate.UserModel;
import cn.m4399.operate.SdkContext;
import cn.m4399.operate.ui.HtmlFragment;

import org.json.JSONException;
import org.json.JSONStringer;

public class BBSFragment extends HtmlFragment {

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Attached before calling super, so the interface is already on the web view when the
        // parent's setup runs.
        webView.addJsInterface(new BBSJsInterface(), "operateSDK");
        super.onViewCreated(view, savedInstanceState);
    }

    @Keep
    private class BBSJsInterface {
        /**
         * Returns the current user's uid, access token and client id as json,
         * or an empty string if the json cannot be built.
         */
        @JavascriptInterface
        public String getUser() {
            // The user is read at call time, so the page sees whoever is signed in when it asks.
            UserModel user = SdkContext.getInstance().getUser();
            String json = "";
            try {
                JSONStringer sts = new JSONStringer();
                sts.object()
                        .key("uid").value(user.uid)
                        .key("accessToken").value(user.accessToken)
                        .key("clientId").value(SdkContext.getInstance().getOperateConfig().gameClientId)
                        .endObject();
                json = sts.toString();
            } catch (JSONException e) {
                e.printStackTrace();
            }

            return json;
        }
    }
}
