/*
 * Fragment form of the ID card binding page, shown inside OperateActivity through launch. The
 * caller's callback is kept in a static field, so all instances share it and each launch replaces
 * the last one. initViews registers a close receiver on the host activity and pads the parent
 * layout, and onDestroy unregisters it. A tap outside the content or on the nav tool broadcasts
 * close and finishes the host, as does a page message whose params.ok is "1", after refreshing the
 * user and reporting SUCCESS.
 */
package cn.m4399.operate.extension.person;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Keep;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.widget.RelativeLayout;

import cn.m4399.operate.Callback;
import cn.m4399.operate.ResourceHelper;
import cn.m4399.operate.Result;
import cn.m4399.operate.SdkContext;
import cn.m4399.operate.UserModel;
import cn.m4399.operate.component.OperateActivity;
import cn.m4399.operate.extension.index.DialogHelper;
import cn.m4399.operate.ui.HtmlFragment;
import cn.m4399.operate.ui.NavigationBar;

import org.json.JSONException;
import org.json.JSONObject;

public class BindIdCardFragment extends HtmlFragment {
    /**
     * Static so launch can hand it over before the fragment exists; each launch overwrites it and
     * nothing here clears it.
     */
    private static Callback<Void> callback;
    protected RelativeLayout parentLayout;
    private BroadcastReceiver closeReceiver;

    private void registerCloseReceiver(final Activity activity) {
        closeReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                try {
                    // Finishes the host activity on any close broadcast, including one this
                    // fragment sent itself.
                    finishActivity();
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
        };
        activity.registerReceiver(closeReceiver, DialogHelper.createCloseFilter());
    }

    public static void launch(Activity activity,
                              String title, String url,
                              Callback<Void> callBack) {
        // Stored before the fragment is shown, so the callback is in place by the time the page
        // can answer.
        callback = callBack;

        Builder builder = newBuilder();
        builder.setFragmentClass(BindIdCardFragment.class);
        builder.setEntryUrl(url);
        builder.setTitle(title);
        builder.showIn(activity, OperateActivity.class);
    }

    private void addBindButton() {
        new NavigationBar(findView(ResourceHelper.getViewId("m4399_ope_id_ll_container"))).addTool(ResourceHelper.getLayoutId("m4399_ope_extension_nav_tools_single_text"), new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                createNavigationBar();
            }
        });
    }

    @Override
    protected int getLayoutId() {
        return ResourceHelper.getLayoutId("m4399_ope_uc_general_html");
    }

    @Override
    protected void initViews() {
        super.initViews();

        // Skipped when the fragment is not attached; onDestroy then finds no receiver to
        // unregister.
        if (getActivity() != null) {
            registerCloseReceiver(getActivity());
        }

        parentLayout = (RelativeLayout) findView(ResourceHelper.getViewId("m4399_ope_id_rl_parent"));
        parentLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                createNavigationBar();
            }
        });

        DialogHelper.applyPadding(parentLayout, 0);
    }

    protected void createNavigationBar() {
        if (getActivity() != null) {
            // The broadcast also closes the other listening dialogs; the activity is finished
            // directly too, so it closes even when detached.
            DialogHelper.sendCloseBroadcast(getActivity());
        }
        finishActivity();
    }

    @Override
    public void onDestroy() {
        // Unregistered before the base teardown runs, and only while getActivity() still returns
        // the host.
        if (closeReceiver != null && getActivity() != null) {
            getActivity().unregisterReceiver(closeReceiver);
            closeReceiver = null;
        }
        super.onDestroy();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Added before the base view setup, because a WebView exposes an added interface only to
        // pages loaded after the call.
        webView.addJsInterface(this, "AppBridge");
        super.onViewCreated(view, savedInstanceState);
        addBindButton();
    }

    @Keep
    @JavascriptInterface
    public void send(String jsonParams) {
        try {
            JSONObject param = new JSONObject(jsonParams);
            JSONObject params = param.optJSONObject("params");

            // Only params.ok equal to "1" counts as a bind; anything else leaves the page open,
            // and malformed JSON is only logged.
            if (params != null && "1".equals(params.optString("ok"))) {
                SdkContext.getInstance().fetchUser(true, false, new Callback<UserModel>() {
                    @Override
                    public void onResult(Result<UserModel> response) {
                        if (callback != null) {
                            // SUCCESS is reported whatever the fetch result, and the host activity
                            // is finished after it.
                            callback.onResult(Result.SUCCESS);
                        }
                        finishActivity();
                    }
                });
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
