/*
 * Loads a payment URL in a WebView inside a full-screen dialog the user cannot cancel, and reports
 * the outcome to a PayListener. PayWebClient checks each starting URL: one keyword reports 4000,
 * another goes to onUrl, and a load error reports 7001, each ending in finishPage. Any other page
 * shows a progress dialog made on demand. This client never changes the page's visibility, so it
 * stays invisible behind the progress dialog and any SSL prompt. The closed flag stops onCancel
 * and later page starts from reporting again once finishPage has run.
 */
package cn.m4399.operate.pay.web;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import cn.m4399.operate.Logger;
import cn.m4399.operate.PayListener;
import cn.m4399.operate.ResourceHelper;
import cn.m4399.operate.pay.PayResult;
import cn.m4399.operate.pay.util.ProcessGuard;
import cn.m4399.operate.pay.util.StringUtils;
import cn.m4399.operate.ui.ProgressDialog;

public class PayUrlDialog extends DialogFragment {
    private View rootView;
    /**
     * Null until a page start needs it; finishPage dismisses it and sets it back to null.
     */
    private ProgressDialog dialog;
    private boolean closed = false;
    private PayListener listener;

    /**
     * The URL goes in the arguments Bundle so it is still there if the fragment is recreated.
     */
    public static PayUrlDialog newInstance(String url) {
        Bundle args = new Bundle();
        args.putString("url", url);

        PayUrlDialog dialog = new PayUrlDialog();
        dialog.setArguments(args);
        return dialog;
    }

    @SuppressLint({"JavascriptInterface", "SetJavaScriptEnabled"})
    private void initWebView() {
        final WebView webView =
                (WebView) rootView.findViewById(ResourceHelper.getViewId("pay_webview"));
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setSupportZoom(true);
        settings.setBuiltInZoomControls(true);
        webView.setWebViewClient(new PayWebClient());
        webView.setVisibility(View.INVISIBLE);
        webView.loadUrl(getArguments().getString("url"));
    }

    private boolean matchesUrl(String url, String keyword) {
        return StringUtils.containsText(url, keyword);
    }

    public void setListener(PayListener listener) {
        this.listener = listener;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        if (!closed) {
            listener.onCancelled();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
        // With cancelling off, the page normally ends through finishPage.
        setCancelable(false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // In a broken process state the default view is returned and no web view is set up.
        if (ProcessGuard.isBrokenState(getActivity())) {
            return super.onCreateView(inflater, container, savedInstanceState);
        }

        rootView = inflater.inflate(ResourceHelper.getLayoutId("m4399_rec_page_pay_web"),
                container, false);
        initWebView();
        return rootView;
    }

    @Override
    public void onDestroyView() {
        // Dismisses a progress dialog still held if the views go away before finishPage has run.
        super.onDestroyView();
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    private class PayWebClient extends WebViewClient {
        /**
         * The progress dialog is dismissed whenever one is held, showing or not. Then the fragment
         * is dismissed and closed is set, so later page starts stop at once.
         */
        private void finishPage(WebView webView) {
            webView.stopLoading();

            if (null != dialog) {
                dialog.dismiss();
                dialog = null;
            }
            dismiss();

            closed = true;
        }

        @Override
        public void onPageStarted(WebView webView, String url, Bitmap favicon) {
            Logger.logDebugObject("onPageStarted: " + url);

            if (closed) {
                finishPage(webView);
                return;
            }

            // pay_info_display.php reports 4000 and ac=display hands the URL to onUrl, each then
            // finishing the page. A URL with both keywords takes only the first branch.
            if (matchesUrl(url, "pay_info_display.php")) {
                listener.onResult(4000,
                        PayResult.lookupMessage(4000));
                finishPage(webView);
                return;
            } else if (matchesUrl(url, "ac=display")) {
                listener.onUrl(url);
                finishPage(webView);
            } else if (null == dialog || !dialog.isShowing()) {
                // The dialog starts null: it is made, and shown, on the first page that starts.
                dialog =
                        new ProgressDialog(getActivity(), ResourceHelper.getStringId
                                ("m4399_rec_on_recharging"));
                dialog.show();
            }
        }

        @Override
        public void onReceivedError(WebView webView, int errorCode, String description, String failingUrl) {
            super.onReceivedError(webView, errorCode, description, failingUrl);
            listener.onResult(7001, ResourceHelper.getString(ResourceHelper
                    .getStringId("m4399_rec_result_failed_pay_online")));
            finishPage(webView);
        }

        @Override
        public void onReceivedSslError(final WebView view, final SslErrorHandler handler,
                SslError error) {
            new AlertDialog.Builder(view.getContext())
                    .setTitle(ResourceHelper.getString(ResourceHelper.getStringId
                            ("m4399_ope_ssl_error")))
                    .setMessage(ResourceHelper.getString(ResourceHelper.getStringId
                            ("m4399_ope_ssl_error_code")))
                    .setPositiveButton(ResourceHelper.getString(ResourceHelper.getStringId
                                    ("m4399_ope_continue")),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(final DialogInterface dialog, final int which) {
                                    handler.proceed();
                                    dialog.dismiss();
                                }
                            })
                    .setNegativeButton(ResourceHelper.getString(ResourceHelper.getStringId
                                    ("m4399_ope_recharge_cancel")),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(final DialogInterface dialog, final int which) {
                                    handler.cancel();
                                    dialog.dismiss();
                                }
                            })
                    .create().show();
        }
    }
}
