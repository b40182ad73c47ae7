/*
 * Hosts a web page in a fragment that can also appear as a dialog, with a navigation bar chosen by
 * its arguments. The Builder stores the entry URL, navigation mode and title in a Bundle. onCreate
 * reads the URL through shouldShow, initViews builds the bar and wires the web view clients, and
 * onViewCreated loads the page with the JS bridges from createJsBridges. After each page load the
 * return button either steps back in web history or closes the page. A load error swaps the web
 * view for an error view offering reload and system settings.
 */
package cn.m4399.operate.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewStub;
import android.view.Window;
import android.webkit.WebView;

import cn.m4399.operate.SdkCore;
import cn.m4399.operate.ResourceHelper;
import cn.m4399.operate.support.component.webview.AlWebView;
import cn.m4399.operate.support.component.webview.FileChooseWebChromeClient;
import cn.m4399.operate.support.component.webview.JsBridge;
import cn.m4399.operate.support.component.webview.PageLoadWebViewClient;
import cn.m4399.operate.support.component.webview.WebViewCallback;

public class HtmlFragment extends BaseFragment implements WebViewCallback {
    /**
     * Set from the arguments in onCreate and reused by the error view's reload.
     */
    protected String entryUrl;
    protected AlWebView webView;

    /**
     * Kept so onActivityResult can hand file picker results back to the page.
     */
    private FileChooseWebChromeClient fileChooser;

    private NavigationBar navigationBar;
    protected View errorView;

    public static Builder newBuilder() {
        return new Builder();
    }

    private NavigationBar createNavigationBar() {
        // With arguments, the stored mode is used, defaulting to 0; with no arguments at all the
        // mode is 2, which yields an empty bar.
        int mode = (getArguments() != null) ?
                getArguments().getInt("HtmlFragment.KEY_NAVIGATION", 0) :
                2;

        // 0: outside navigation bar with title, 1: inside navigation bar, others: no navigation bar
        if (mode == 0 || mode == 1) {
            // Example: mode 1 inflates the inside-nav stub and leaves the title unset, while mode
            // 0 inflates the outside-nav stub and sets a non-empty title.
            String layout = (mode == 1) ?
                    "m4399_webview_stub_inside_nav" : "m4399_webview_stub_outside_nav";
            ((ViewStub) findView(ResourceHelper.getViewId(layout))).inflate();
            // The bar is looked up from rootView, so the stub must be inflated first for its bar
            // view to exist.
            NavigationBar bar = new NavigationBar(rootView);

            final String title = getTitleText();
            if (mode == 0 && !TextUtils.isEmpty(title)) {
                bar.setTitle(title);
            }
            return bar;
        }

        // The empty bar ignores listener and close-button calls, so later code can make those
        // calls whatever the mode.
        return new NavigationBar.EmptyNavigationBar(getContext());
    }

    /**
     * Makes return close the page and hides the close button; used when there is no web history to
     * step back through.
     */
    private void bindReturnButton() {
        navigationBar.setReturnListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closePage();
            }
        }).hideCloseButton();
    }

    @Override
    public void showError(String code, String err) {
        // The stub is inflated only on the first error; later errors reuse the same view.
        if (errorView == null) {
            errorView = ((ViewStub) findView(ResourceHelper.getViewId("m4399_webview_stub_error_view"))).inflate();
        }

        errorView.setVisibility(View.VISIBLE);
        webView.setVisibility(View.GONE);

        // With the page hidden, return is reset to close the page instead of stepping back in web
        // history.
        bindReturnButton();

        // 重新加载
        errorView.findViewById(ResourceHelper.getViewId("m4399_webview_error_view_container")).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        webView.setVisibility(View.VISIBLE);
                        errorView.setVisibility(View.GONE);
                        // Reloads the entry URL, not the page that failed.
                        webView.reloadUrl(entryUrl);
                    }
                });
        // 前往系统设置
        errorView.findViewById(ResourceHelper.getViewId("m4399_webview_error_view_header")).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        startActivity(new Intent(Settings.ACTION_SETTINGS));
                    }
                });
    }

    @Override
    protected int getLayoutId() {
        return ResourceHelper.getLayoutId("m4399_ope_support_fragment_html");
    }

    @Override
    protected boolean shouldShow() {
        // Always returns true; its job here is the side effect of setting entryUrl, which
        // onViewCreated depends on.
        entryUrl = (getArguments() != null) ?
                getArguments().getString("HtmlFragment.KEY_ENTRY_URL", "") : "";

        return true;
    }

    @Override
    protected void initViews() {
        navigationBar = createNavigationBar();

        webView = (AlWebView) findView(ResourceHelper.getViewId("m4399_webview_parent"));
        webView.setWebViewClient(new PageLoadWebViewClient(getContext(), webView) {
            @Override
            public void onPageFinished(WebView view, String url) {
                if (webView.canGoBackFrom(url)) {
                    navigationBar.setReturnListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            webView.navigateBack();
                        }
                    }).setCloseListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            closePage();
                        }
                    });
                } else {
                    bindReturnButton();
                }

                super.onPageFinished(view, url);
            }
        });
        fileChooser = new FileChooseWebChromeClient(this, webView);
        webView.setWebChromeClient(fileChooser);
    }

    @Override
    public boolean interceptBack() {
        return false;
    }

    protected JsBridge[] createJsBridges() {
        return new JsBridge[0];
    }

    protected void closePage() {
        if (getDialog() != null) {
            dismiss();
        } else {
            goBack();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        fileChooser.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Called here so entryUrl is set before the view is created and the page loaded.
        shouldShow();

        // The style must be set here, before any dialog for this fragment is created.
        setStyle(STYLE_NORMAL, SdkCore.getLevel());
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // The back key and outside touches do not dismiss the dialog.
        dialog.setCancelable(false);

        Window window = dialog.getWindow();
        if (window != null) {
            window.setWindowAnimations(SdkCore.getOptions().dialogAnimation);
        }

        return dialog;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // AlWebView wraps a native WebView found by id, and that inner view is the one destroyed.
        WebView webview = (WebView) webView.findViewById(ResourceHelper.getViewId("m4399_native_webview"));
        if (webview != null) {
            webview.destroy();
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Uses the webView assigned in initViews. Subclasses supply bridges by overriding
        // createJsBridges, which returns none here.
        webView.initialize(entryUrl, this, createJsBridges());
    }

    public static class Builder {
        Class<? extends HtmlFragment> fragmentClass = HtmlFragment.class;
        /**
         * Passed to the fragment or activity created by build or showIn.
         */
        final Bundle args;

        Builder() {
            args = new Bundle();
        }

        public Builder setFragmentClass(Class<? extends HtmlFragment> cls) {
            fragmentClass = cls;

            return this;
        }

        public Builder setEntryUrl(String url) {
            args.putString("HtmlFragment.KEY_ENTRY_URL", url);

            return this;
        }

        public Builder setNavigation(int type) {
            args.putInt("HtmlFragment.KEY_NAVIGATION", type);

            return this;
        }

        public Builder setTitle(String title) {
            args.putString("AbsFragment.KEY_FRAGMENT_TITLE", title);

            return this;
        }

        /**
         * Uses the same key as setTitle, so whichever of the two is called last wins.
         */
        public Builder setTitleRes(Integer resId) {
            args.putInt("AbsFragment.KEY_FRAGMENT_TITLE", resId);

            return this;
        }

        public BaseFragment build() {
            return create(fragmentClass, args);
        }

        /**
         * Starts the host activity with the fragment class and arguments rather than building a
         * fragment here.
         */
        public void showIn(Activity context, Class<? extends BaseActivity> host) {
            BaseActivity.ActivityBuilder builder = BaseActivity.create(context, host);

            builder.setEntryFragment(fragmentClass);
            builder.setArguments(args);
            builder.start();
        }

        public void showIn(FragmentActivity host) {
            // A host that is not a BaseActivity is ignored, and no fragment is added.
            if (host instanceof BaseActivity) {
                BaseFragment entryFragment = this.build();
                ((BaseActivity) host).addFragment(entryFragment);
            }
        }
    }
}
