/*
 * Keeps one pending file callback from onShowFileChooser until onActivityResult. The picker's
 * result goes to the fragment, so the page gets its file only after the fragment passes that
 * result to onActivityResult here.
 */
package cn.m4399.operate.support.component.webview;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

/**
 * Opens the system file picker for a page's file input through the fragment, and hands the picked
 * file back to the page.
 */
public class FileChooseWebChromeClient extends WebChromeClient {
    /**
     * Lets onActivityResult tell this picker's result apart from other results the fragment gets.
     */
    private static final int REQUEST_CHOOSE_FILE = 0x4399;

    private final Fragment fragment;
    private final AlWebView webView;
    private ValueCallback<Uri[]> pending;

    public FileChooseWebChromeClient(Fragment fragment, AlWebView webView) {
        this.fragment = fragment;
        this.webView = webView;
    }

    @Override
    public boolean onShowFileChooser(WebView view, ValueCallback<Uri[]> callback, FileChooserParams params) {
        if (pending != null) {
            // A chooser that never got its result is answered with null before the new callback
            // takes its place.
            pending.onReceiveValue(null);
        }
        pending = callback;
        try {
            fragment.startActivityForResult(params.createIntent(), REQUEST_CHOOSE_FILE);
        } catch (Exception e) {
            // If the picker cannot be started, the callback is dropped, and false tells the
            // WebView it will not be called.
            pending = null;
            return false;
        }
        return true;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_CHOOSE_FILE || pending == null) {
            return;
        }
        // A cancel or any other result code gives the page null. Clearing pending afterwards means
        // a second result with this code is ignored.
        pending.onReceiveValue(resultCode == Activity.RESULT_OK
                ? FileChooserParams.parseResult(resultCode, data) : null);
        pending = null;
    }
}
