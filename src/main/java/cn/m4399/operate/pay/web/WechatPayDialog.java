package cn.m4399.operate.pay.web;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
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

import cn.m4399.operate.EventTracker;
import cn.m4399.operate.Logger;
import cn.m4399.operate.PayListener;
import cn.m4399.operate.ResourceHelper;
import cn.m4399.operate.pay.PayResult;
import cn.m4399.operate.pay.net.http.PayRequest;
import cn.m4399.operate.pay.util.ProcessGuard;
import cn.m4399.operate.pay.util.StringUtils;
import cn.m4399.operate.ui.ProgressDialog;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class WechatPayDialog extends DialogFragment {
    private View rootView;
    private PayListener listener;

    private ProgressDialog dialog;
    private boolean launchPending;
    private String url;
    private boolean closed = false;

    /**
     * The URL goes in the arguments Bundle so it is still there if the fragment is recreated.
     */
    public static WechatPayDialog newInstance(String url) {
        Bundle args = new Bundle();
        args.putString("url", url);

        WechatPayDialog dialog = new WechatPayDialog();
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
        webView.setWebViewClient(new WechatWebClient());
        webView.setVisibility(View.INVISIBLE);

        // The page is requested with an extra Referer header; its callbacks go to WechatWebClient.
        Map<String, String> extraHeaders = new HashMap<>();
        extraHeaders.put("Referer", "https://checkout.example");
        webView.loadUrl(getArguments().getString("url"), extraHeaders);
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
        // Back presses and outside taps cannot cancel this dialog, which ends through finishPage
        // or onResume.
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
        super.onDestroyView();
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (launchPending) {
            dismissAllowingStateLoss();
            listener.onUrl(url);
        }
    }

    private class WechatWebClient extends WebViewClient {
        /**
         * Dismisses any held progress dialog, dismisses the fragment allowing state loss, and sets
         * closed, so later page starts stop at once.
         */
        private void finishPage(WebView webView) {
            webView.stopLoading();

            if (null != dialog) {
                dialog.dismiss();
                dialog = null;
            }
            dismissAllowingStateLoss();

            closed = true;
        }

        @Override
        public void onPageStarted(WebView webView, String url, Bitmap favicon) {
            if (closed) {
                finishPage(webView);
                return;
            }

            if (matchesUrl(url, "pay_info_display.php")) {
                listener.onResult(4000,
                        PayResult.lookupMessage(4000));
                finishPage(webView);
            } else if (null == dialog || !dialog.isShowing()) {
                // The dialog starts null: it is made on the first page that starts.
                dialog =
                        new ProgressDialog(getActivity(), ResourceHelper.getStringId
                                ("m4399_rec_launching_wxapp"));
                dialog.show();
            }
        }

        @Override
        public void onReceivedError(WebView webView, int errorCode, String description, String failingUrl) {
            super.onReceivedError(webView, errorCode, description, failingUrl);

            Logger.logWtfFormatted("%s, %s", description, failingUrl);

            // The URL is sent as an intent's data. Whether startActivity succeeds or throws, the
            // URL is saved and launchPending set, so onResume still reports it.
            if (failingUrl.startsWith("weixin://")) {
                Intent wechatIntent = new Intent();
                try {
                    wechatIntent.setData(Uri.parse(failingUrl));
                    startActivity(wechatIntent);
                } catch (Exception e) {
                    JSONObject stats = new JSONObject();
                    try {
                        Bundle bundle = wechatIntent.getExtras();
                        if (bundle != null) {
                            stats.put("params", bundle.toString());
                        }
                        stats.put("reason", e.toString());
                        EventTracker.track("pay.third.wechat.launch_app", stats);
                    } catch (JSONException je) {
                        je.printStackTrace();
                    }

                    e.printStackTrace();
                }

                WechatPayDialog.this.url = failingUrl;
                launchPending = true;
            } else {
                JSONObject payData = new JSONObject();
                try {
                    PayRequest requestStatusInfo = new PayRequest();
                    requestStatusInfo.put("statusCode", errorCode);
                    if (description != null) {
                        requestStatusInfo.put("errorResponse", description);
                    }
                    requestStatusInfo.put("url", failingUrl);
                    payData.put("response", requestStatusInfo.toString());

                    EventTracker.track("pay.third.wechat.request_scheme", payData);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                listener.onResult(7001,
                        ResourceHelper.getString(ResourceHelper.getStringId
                                ("m4399_rec_wx_pay_failed_miss_protocol")));
                finishPage(webView);
            }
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
