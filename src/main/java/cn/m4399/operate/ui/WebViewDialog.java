/*
 * setupViews may inflate a navigation bar stub, wires its return button to the dialog's back
 * handling and finds the web view. setupData then initializes the view with the url, this dialog
 * as its callback, and the bridges from createJsBridges, which subclasses override to expose
 * JavaScript objects. Back walks the page history first and closes the dialog only when
 * canGoBackFrom says there is none.
 */
package cn.m4399.operate.ui;

import android.app.Activity;
import android.view.View;
import android.view.ViewStub;

import cn.m4399.operate.ResourceHelper;
import cn.m4399.operate.support.component.webview.AlWebView;
import cn.m4399.operate.support.component.webview.JsBridge;
import cn.m4399.operate.support.component.webview.WebViewCallback;

/**
 * A dialog that loads a page in the layout's AlWebView ("m4399_webview_parent"). The navigation
 * mode is HtmlFragment's: 0 the outside bar with the builder's title, 1 the inside bar, others none.
 */
public class WebViewDialog extends BaseDialog implements WebViewCallback {
    protected final String url;
    private final int navigation;
    protected AlWebView webView;

    public WebViewDialog(Activity activity, String url, int navigation, DialogBuilder builder) {
        super(activity, builder);
        this.url = url;
        this.navigation = navigation;
    }

    @Override
    protected void setupViews() {
        // Any other mode inflates no bar, leaving only the web view.
        if (navigation == 0 || navigation == 1) {
            inflateStub(ResourceHelper.getViewId(navigation == 1 ?
                    "m4399_webview_stub_inside_nav" : "m4399_webview_stub_outside_nav"));
            // The return button goes through onBackPressed, so it behaves like the system Back
            // key.
            NavigationBar bar = new NavigationBar(contentView).setReturnListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBackPressed();
                }
            }).hideCloseButton();
            // The inside bar gets no title here.
            if (navigation == 0 && builder.title != null) {
                bar.setTitle(builder.title.toString());
            }
        }
        webView = (AlWebView) findViewById(ResourceHelper.getViewId("m4399_webview_parent"));
    }

    @Override
    protected void setupData() {
        // Runs after setupViews has found webView, an order BaseDialog.onCreate keeps.
        webView.initialize(url, this, createJsBridges());
    }

    protected JsBridge[] createJsBridges() {
        return new JsBridge[0];
    }

    /**
     * Usable only after onCreate, since webView is null until setupViews.
     */
    public void addJsInterface(Object object, String name) {
        webView.addJsInterface(object, name);
    }

    @Override
    public void onBackPressed() {
        if (webView.canGoBackFrom(url)) {
            webView.navigateBack();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Shows the layout's error view, when it has one, in place of the page.
     */
    @Override
    public void showError(String code, String message) {
        View stub = findViewById(ResourceHelper.getViewId("m4399_webview_stub_error_view"));
        // After the first inflate the stub id no longer finds a ViewStub, so a repeated error
        // keeps the error view without inflating again.
        if (stub instanceof ViewStub) {
            ((ViewStub) stub).inflate();
            webView.setVisibility(View.GONE);
        }
    }
}
