/*
 * Creates its WebView in code, turns on JavaScript and DOM storage, and installs a
 * PageLoadWebViewClient. That client reads the callback and bridges fields, and loadUrl sets both
 * before it loads the page. So the client intercepts URLs and reports errors with whatever loadUrl
 * set last. The other methods pass straight through to the inner WebView.
 */
package cn.m4399.operate.support.component.webview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.webkit.DownloadListener;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import cn.m4399.operate.ResourceHelper;

/**
 * A frame around the native WebView ("m4399_native_webview") that loads a page with a callback
 * for load errors and the JsBridges that take over matching URLs.
 */
public class AlWebView extends FrameLayout {
    private final WebView webView;
    /**
     * Package-private so that PageLoadWebViewClient can read it.
     */
    WebViewCallback callback;
    /**
     * Starts empty, so the client's bridge loop matches nothing before the first loadUrl.
     */
    JsBridge[] bridges = new JsBridge[0];

    public AlWebView(Context context) {
        this(context, null);
    }

    @SuppressLint("SetJavaScriptEnabled")
    public AlWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        webView = new WebView(context);
        webView.setId(ResourceHelper.getViewId("m4399_native_webview"));
        addView(webView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        // A client set later through setWebViewClient replaces this one, and with it the bridge
        // handling and error reporting.
        webView.setWebViewClient(new PageLoadWebViewClient(context, this));
    }

    /**
     * Does exactly what loadUrl does.
     */
    public void initialize(String url, WebViewCallback callback, JsBridge... bridges) {
        loadUrl(url, callback, bridges);
    }

    public void loadUrl(String url, WebViewCallback callback, JsBridge... bridges) {
        this.callback = callback;
        // Replaces any earlier bridges; a call that passes none leaves an empty array.
        this.bridges = bridges;
        webView.loadUrl(url);
    }

    /**
     * Keeps the callback and bridges set by the last loadUrl.
     */
    public void reloadUrl(String url) {
        webView.loadUrl(url);
    }

    public void loadJs(String script) {
        // The script goes through loadUrl, so it has to be written as a javascript: URL to run in
        // the current page.
        webView.loadUrl(script);
    }

    @SuppressLint("JavascriptInterface")
    public void addJsInterface(Object object, String name) {
        webView.addJavascriptInterface(object, name);
    }

    public void appendUserAgent(String suffix) {
        WebSettings settings = webView.getSettings();
        // Adds a space before the suffix; each call appends again, so calling twice adds the
        // suffix twice.
        settings.setUserAgentString(settings.getUserAgentString() + " " + suffix);
    }

    public String getUserAgent() {
        return webView.getSettings().getUserAgentString();
    }

    /**
     * The url is the page just loaded; it can go back when the web history has an earlier page.
     */
    public boolean canGoBackFrom(String url) {
        return webView.canGoBack();
    }

    public void navigateBack() {
        webView.goBack();
    }

    public void setWebViewClient(WebViewClient client) {
        webView.setWebViewClient(client);
    }

    public void setWebChromeClient(WebChromeClient client) {
        webView.setWebChromeClient(client);
    }

    public void setDownloader(DownloadListener listener) {
        webView.setDownloadListener(listener);
    }
}
