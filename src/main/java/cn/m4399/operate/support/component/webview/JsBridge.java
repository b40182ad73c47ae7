package cn.m4399.operate.support.component.webview;

import android.webkit.WebView;

/**
 * Takes over the pages whose URL contains its pattern, instead of the web view loading them.
 */
public interface JsBridge {
    /**
     * Matched as a substring of the URL; the first bridge in the array that matches takes it.
     */
    String getPattern();

    void handle(WebView view, String url);
}
