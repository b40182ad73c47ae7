package cn.m4399.operate.support.component.webview;

/**
 * Hears that a page of an AlWebView failed to load.
 */
public interface WebViewCallback {
    /**
     * Gets the WebView's error code as a string and its description.
     */
    void showError(String code, String message);
}
