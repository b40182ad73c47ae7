/*
 * Hosts a single WebView inside a frame so that layouts can place it by class and id. load points
 * the WebView at a URL and reports main-frame load failures to an ErrorListener, while
 * setDownloadListener hands download handling straight to the inner view.
 */
package cn.m4399.ad.support.webview;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.DownloadListener;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import lib.ad.sdk.ResourceIds;

/**
 * A WebView (id m4399_support_al_webview) in a frame, with JavaScript on, that reports the pages
 * that fail to load.
 */
public class AlWebView extends FrameLayout {
    private final WebView webView;

    public AlWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        webView = new WebView(context);
        webView.setId(ResourceIds.m4399_support_al_webview);
        webView.getSettings().setJavaScriptEnabled(true);
        addView(webView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void load(String url, final ErrorListener errorListener) {
        // Each load installs a new client, so only the listener of the latest call hears errors.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                // Failures of images, scripts and other sub-resources are ignored; only the page
                // itself counts.
                if (request.isForMainFrame()) {
                    errorListener.onError(request.getUrl().toString(), String.valueOf(error.getDescription()));
                }
            }
        });
        webView.loadUrl(url);
    }

    public void setDownloadListener(DownloadListener listener) {
        webView.setDownloadListener(listener);
    }
}
