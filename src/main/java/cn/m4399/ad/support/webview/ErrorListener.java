package cn.m4399.ad.support.webview;

/**
 * Receives a page that failed to load.
 */
public interface ErrorListener {
    /**
     * url is the address of the failed page; error is the WebView's description.
     */
    void onError(String url, String error);
}
