/*
 * Shows one URL in a dialog built from the browse layout. show wires up the web view and the error
 * view, then starts the load with the dialog as ErrorListener. onError swaps the page for an error
 * panel; a tap on the panel hides it and reloads the failed address.
 */
package cn.m4399.ad.support.webview;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import app.download.DownloadStarter;
import lib.ad.sdk.ResourceIds;
import lib.ad.sdk.ResourceLayouts;
import lib.ad.sdk.ResourceStyles;

/**
 * A web page in a dialog, such as a download page; a page that fails shows its error, and a tap on
 * the error loads it again.
 */
public class BrowseDialog extends Dialog implements ErrorListener {
    private final String url;
    private AlWebView webView;
    private View errorView;

    public BrowseDialog(Context context, String url) {
        super(context, ResourceStyles.m4399ad_Dialog_Alert);
        this.url = url;
        setContentView(ResourceLayouts.m4399sdk_support_dialog_browse_url);
    }

    @Override
    public void show() {
        super.show();
        // The views are looked up only after super.show(), so onError relies on the load having
        // been started here first.
        webView = (AlWebView) findViewById(ResourceIds.m4399sdk_support_webview_universal);
        errorView = findViewById(ResourceIds.m4399sdk_support_ripple_network_error);
        webView.setDownloadListener(new DownloadStarter());
        webView.load(url, this);
    }

    @Override
    public void onError(final String failedUrl, String error) {
        webView.setVisibility(View.GONE);
        ((TextView) findViewById(ResourceIds.m4399sdk_support_tv_network_error)).setText(error);
        errorView.setVisibility(View.VISIBLE);
        errorView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                errorView.setVisibility(View.GONE);
                webView.setVisibility(View.VISIBLE);
                // The retry passes the dialog again, so a second failure shows the panel again
                // with the new message.
                webView.load(failedUrl, BrowseDialog.this);
            }
        });
    }
}
