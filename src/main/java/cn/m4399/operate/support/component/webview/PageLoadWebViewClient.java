package cn.m4399.operate.support.component.webview;

import android.content.Context;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Hands a URL that a JsBridge of the AlWebView matches to that bridge, and a failed load to the
 * AlWebView's callback.
 */
public class PageLoadWebViewClient extends WebViewClient {
    protected final Context context;
    protected final AlWebView webView;

    public PageLoadWebViewClient(Context context, AlWebView webView) {
        this.context = context;
        this.webView = webView;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // Bridges are tried in array order; the first whose pattern is in the URL takes it, and
        // the WebView does not load it.
        for (JsBridge bridge : webView.bridges) {
            if (url.contains(bridge.getPattern())) {
                bridge.handle(view, url);
                return true;
            }
        }
        return false;
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        if (webView.callback != null) {
            // The error code goes out as text; without a callback the error is dropped.
            webView.callback.showError(String.valueOf(errorCode), description);
        }
    }
}
