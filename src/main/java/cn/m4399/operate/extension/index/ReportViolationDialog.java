/*
 * Shows the violation-report web page in a window dialog and gives the page its context. arg()
 * hands the page a JSON object with the game key, the user state and any extra parameters passed
 * at construction. The same dialog object is exposed to the page under two names, one for arg and
 * one for the submit-success callback. The navigation bar can close through onBackPressed, open
 * customer service, or run createNavBar.
 */
package cn.m4399.operate.extension.index;

import android.app.Activity;
import android.support.annotation.Keep;
import android.view.View;
import android.webkit.JavascriptInterface;

import cn.m4399.operate.ResourceHelper;
import cn.m4399.operate.SdkContext;
import cn.m4399.operate.SdkManager;
import cn.m4399.operate.component.OperateActivity;
import cn.m4399.operate.extension.ics.CustomerServiceFragment;
import cn.m4399.operate.extension.ics.CustomerServiceFragment54;
import cn.m4399.operate.ui.BaseDialog;
import cn.m4399.operate.ui.HtmlFragment;
import cn.m4399.operate.ui.NavigationBar;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONStringer;

/**
 * 举报违规页面。
 */
public class ReportViolationDialog extends BaseWindowDialog {
    private final String title;
    /**
     * May be null; the report dialog opened from the user center passes no extra parameters.
     */
    private final Map<String, String> extraParams;

    public ReportViolationDialog(Activity context, Map<String, String> params, String title, String url) {
        super(context, url, 0, new BaseDialog.DialogBuilder()
                .setLayout(ResourceHelper.getLayoutId("m4399_ope_uc_general_html")));
        extraParams = params;
        this.title = title;
    }

    /**
     * Builds an object such as {"game_key":"k","state":"s","from":"x"} for extraParams {from=x}.
     * The extra entries follow the fixed keys, in the map's iteration order. A JSONException
     * yields an empty string rather than partial JSON.
     */
    @JavascriptInterface
    @Keep
    public String arg() {
        try {
            final JSONStringer stringer = new JSONStringer().object();
            stringer.key("game_key")
                    .value(SdkManager.getInstance().getListener().getGameKey());
            stringer.key("state")
                    .value(SdkContext.getInstance().getUser().state);
            if (extraParams != null) {
                for (String key : extraParams.keySet()) {
                    stringer.key(key).value(extraParams.get(key));
                }
            }
            stringer.endObject();
            return stringer.toString();
        } catch (JSONException e) {
            return "";
        }
    }

    @Override
    protected void setupData() {
        super.setupData();

        // Each name exposes every @JavascriptInterface method of this dialog, so scripts using
        // either name can call both arg and onCommitSuccess.
        webView.addJsInterface(this, "reportViolationNatives");
        webView.addJsInterface(this, "CommitComplaintsSuccess");

        NavigationBar navBar = new NavigationBar(
                this.findViewById(ResourceHelper.getViewId("m4399_ope_id_ll_container")));

        navBar.setCloseListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The close button behaves exactly like the back key.
                ReportViolationDialog.this.onBackPressed();
            }
        });
        navBar.setTitle(title);
        navBar.addTools(
                ResourceHelper.getLayoutId("m4399_ope_extension_nav_tools_iv_text"),
                new NavigationBar.ToolItem(ResourceHelper.getViewId("m4399_ope_id_iv_service"),
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The customer URL decides the fragment: a URL containing the
                                // openapiv2 base gets CustomerServiceFragment, any other gets
                                // CustomerServiceFragment54. customerUrl must be non-null because
                                // contains is called on it.
                                String url = SdkContext.getInstance().getOperateConfig().customerUrl;

                                HtmlFragment.Builder builder = HtmlFragment.newBuilder();
                                builder.setFragmentClass(
                                        url.contains("https://m.gameapi.example/openapiv2/") ? CustomerServiceFragment.class : CustomerServiceFragment54.class
                                );
                                builder.setTitleRes(ResourceHelper.getStringId("m4399_ope_index_customer_service_web_title"));
                                builder.setEntryUrl(url);
                                builder.showIn(getOwnerActivity(), OperateActivity.class);
                            }
                        }),
                new NavigationBar.ToolItem(ResourceHelper.getViewId("m4399_ope_id_tv_to_game"),
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // This tool and a successful submission both end in createNavBar.
                                createNavBar();
                            }
                        })
        );
    }

    /**
     * Called by the page script on the WebView's bridge thread, not the UI thread, when a
     * complaint has been submitted.
     */
    @JavascriptInterface
    @Keep
    // Reply to complaint success
    public void onCommitSuccess() {
        createNavBar();
    }
}
