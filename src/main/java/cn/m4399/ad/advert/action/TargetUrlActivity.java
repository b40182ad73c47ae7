/*
 * Shows a URL, passed in the launching Intent, in an AlWebView and swaps to an error view when
 * loading fails. onCreate wires the web view, a download listener and an ErrorListener, then loads
 * the URL. The listener remembers the failing URL, so tapping the error view hides it, shows the
 * web view and reloads that URL with the same listener. Any key event on the inner web view closes
 * the activity.
 */
package cn.m4399.ad.advert.action;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import lib.ad.sdk.ResourceDrawables;
import lib.ad.sdk.ResourceIds;
import lib.ad.sdk.ResourceLayouts;

import app.core.ContextUtils;
import app.download.DownloadStarter;

import cn.m4399.ad.support.webview.AlWebView;
import cn.m4399.ad.support.webview.ErrorListener;

public class TargetUrlActivity extends FragmentActivity {
    private AlWebView webView;
    private ErrorListener loadCallback;
    /**
     * Set only by the error callback, and holds the URL reported as failing, which can differ from
     * the initial extra.
     */
    private String targetUrl;

    /**
     * view is the tapped error view. Hiding it and showing the web view first means the page is
     * visible while the reload runs.
     */
    private void showWebView(View view) {
        webView.setVisibility(View.VISIBLE);
        view.setVisibility(View.GONE);
    }

    private void showNetworkError(String message) {
        webView.setVisibility(View.GONE);
        ((ImageView) findViewById(ResourceIds.m4399sdk_support_iv_network_error)).setImageResource(
                ContextUtils.isNetworkAvailable() ?
                        ResourceDrawables.m4399sdk_support_ic_server_error :
                        ResourceDrawables.m4399sdk_support_ic_network_error
        );
        ((TextView) findViewById(ResourceIds.m4399sdk_support_tv_network_error)).setText(message);

        RelativeLayout errorView = (RelativeLayout) findViewById(
                ResourceIds.m4399sdk_support_ripple_network_error);
        errorView.setVisibility(View.VISIBLE);
        // The listener is replaced on each error, so repeated failures always retry the most
        // recent failing URL.
        errorView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showWebView(v);
                webView.load(targetUrl, loadCallback);
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceLayouts.m4399sdk_support_dialog_browse_url);

        Intent intent = getIntent();
        String url = intent.getStringExtra("cn.m4399.ad.KEY_TARGET_URL");

        webView = (AlWebView) findViewById(ResourceIds.m4399sdk_support_webview_universal);
        webView.setDownloadListener(new DownloadStarter());
        // Created before the first load because both the first load and every retry pass this same
        // listener.
        loadCallback = new ErrorListener() {
            @Override
            public void onError(String url, String error) {
                targetUrl = url;
                showNetworkError(error);
            }
        };
        // A missing extra gives a null url, which is passed on to load unchanged.
        webView.load(url, loadCallback);

        // 按任意键关闭页面
        webView.findViewById(ResourceIds.m4399_support_al_webview).setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                finish();
                return true;
            }
        });
    }
}
