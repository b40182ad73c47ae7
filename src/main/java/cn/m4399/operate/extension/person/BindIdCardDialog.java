/*
 * Web dialog for binding an ID card, whose page reports back through a JavaScript interface named
 * AppBridge. When the page sends a message whose params.ok is "1", the user is fetched again, the
 * caller's callback gets SUCCESS and the dialog dismisses. The back button dismisses only this
 * dialog, while the tool broadcasts close to every listening dialog.
 */
package cn.m4399.operate.extension.person;

import android.app.Activity;
import android.support.annotation.Keep;
import android.view.View;
import android.webkit.JavascriptInterface;

import cn.m4399.operate.Callback;
import cn.m4399.operate.ResourceHelper;
import cn.m4399.operate.Result;
import cn.m4399.operate.SdkContext;
import cn.m4399.operate.UserModel;
import cn.m4399.operate.extension.index.BaseWindowDialog;
import cn.m4399.operate.ui.NavigationBar;

import org.json.JSONException;
import org.json.JSONObject;

class BindIdCardDialog extends BaseWindowDialog {
    /**
     * May be null; a successful bind then only dismisses the dialog.
     */
    private Callback<Void> callback;

    protected BindIdCardDialog(Activity activity, String entryUrl, DialogBuilder builder,
                               Callback<Void> resultCallback) {
        super(activity, entryUrl, 0, builder);
        this.callback = resultCallback;
    }

    private void setupNavBar() {
        NavigationBar navigationBar = new NavigationBar(findViewById(
                ResourceHelper.getViewId("m4399_ope_id_ll_container")));

        navigationBar.setTitle(Integer.valueOf(ResourceHelper.getStringId("m4399_ope_setting_id_bind")));

        navigationBar.setReturnListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
        navigationBar.addTool(ResourceHelper.getLayoutId("m4399_ope_extension_nav_tools_single_text"),
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        createNavBar();
                    }
                });
    }

    @Override
    protected void setupData() {
        // Added ahead of the inherited setup, because a WebView exposes an added interface only to
        // pages loaded after the call.
        addJsInterface(this, "AppBridge");
        super.setupData();
        setupNavBar();
    }

    @Keep
    @JavascriptInterface
    public void send(String jsonParams) {
        try {
            JSONObject param = new JSONObject(jsonParams);
            JSONObject params = param.optJSONObject("params");

            if (params != null && "1".equals(params.optString("ok"))) {
                SdkContext.getInstance().fetchUser(true, false, new Callback<UserModel>() {
                    @Override
                    public void onResult(Result<UserModel> response) {
                        if (callback != null) {
                            // Reports SUCCESS once the refresh finishes, whatever the fetch
                            // result, and then dismisses.
                            callback.onResult(Result.SUCCESS);
                        }
                        dismiss();
                    }
                });
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
