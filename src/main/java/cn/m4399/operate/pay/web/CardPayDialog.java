/*
 * Shows a payment page full screen in a WebView and turns the page's URL changes into one outcome
 * for a PayListener. The caller builds it with newInstance, sets the listener and shows it.
 * onCreateView then puts up a progress dialog and loads the URL, and CardWebClient checks each
 * page that starts: one URL keyword reports result 4000, another hands the URL to onUrl, and a
 * load error reports 7001, each ending in finishPage. The closed flag is shared by the back-key
 * prompt, onCancel and the client, and marks that an outcome was reported and the fragment is
 * ending. setListener must be called before showing, because every path calls the listener without
 * a null check.
 */
package cn.m4399.operate.pay.web;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.KeyEvent;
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
import cn.m4399.operate.ui.BaseDialog;
import cn.m4399.operate.ui.MessageDialog;
import cn.m4399.operate.ui.ProgressDialog;

import org.json.JSONException;
import org.json.JSONObject;

public class CardPayDialog extends DialogFragment {
    private View rootView;
    /**
     * Made in onCreateView. onPageFinished only hides it, so a later page start can show the same
     * dialog again, and finishPage drops it.
     */
    private ProgressDialog dialog;
    /**
     * Set once an outcome is reported or the user confirms leaving. After that, onCancel stays
     * silent and any new page start just finishes the page.
     */
    private boolean closed = false;
    private PayListener listener;

    /**
     * The arguments go in a Bundle so they are still there if the fragment is recreated. payId is
     * read back to name the tracked load events.
     */
    public static CardPayDialog newInstance(boolean card, String url, int payId) {
        Bundle args = new Bundle();
        args.putBoolean("card_type", card);
        args.putString("url", url);
        args.putInt("id", payId);

        CardPayDialog dialog = new CardPayDialog();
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
        settings.setDomStorageEnabled(true);
        settings.setAllowFileAccess(true);
        settings.setAppCacheEnabled(true);
        // setMixedContentMode exists only from API 21, hence the check; there it lets an https
        // page load http resources.
        if (Build.VERSION.SDK_INT > 20) {
            settings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        }
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        webView.setWebViewClient(new CardWebClient());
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
        // setStyle has to run before the fragment builds its Dialog, which is why it sits in
        // onCreate; the translucent full-screen theme lets the page fill the screen.
        setStyle(STYLE_NO_TITLE, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // In a broken process state the default view is returned, and the inflate, web view,
        // progress dialog and key listener are all skipped.
        if (ProcessGuard.isBrokenState(getActivity())) {
            return super.onCreateView(inflater, container, savedInstanceState);
        }

        rootView = inflater.inflate(ResourceHelper.getLayoutId("m4399_rec_page_pay_web"),
                container, false);
        // ProgressDialog needs the activity; when there is none, dialog stays null and every later
        // use of it is skipped by its null check.
        if (getActivity() != null) {
            dialog =
                    new ProgressDialog(getActivity(), ResourceHelper.getStringId
                            ("m4399_rec_on_opening_web"));
            dialog.show();
        }
        initWebView();

        // Back must be confirmed. Only the key-up of a first press (repeat count 0) while not
        // closed opens the prompt and returns true. That consumes the event, so the default
        // handling, which would cancel this dialog, does not run. Every other key event returns
        // false and keeps its default handling.
        getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(final DialogInterface dialogInterface, int i, KeyEvent keyEvent) {
                if (i == KeyEvent.KEYCODE_BACK) {
                    if (keyEvent.getAction() == KeyEvent.ACTION_UP) {
                        if (keyEvent.getRepeatCount() == 0) {
                            if (!closed) {
                                final BaseDialog.DialogBuilder builder = new BaseDialog.DialogBuilder();
                                builder.setTitleRes(ResourceHelper.getStringId
                                        ("m4399_rec_pay_web_promot"));
                                // Declining just closes the prompt; the payment page stays open
                                // and keeps loading.
                                builder.setNegativeButton(ResourceHelper.getStringId
                                                ("m4399_rec_pay_web_cancel"),
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                dialog.dismiss();
                                            }
                                        });
                                builder.setPositiveButton(ResourceHelper.getStringId
                                                ("m4399_rec_pay_web_ok"),
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                // Confirming closes the prompt, cancels this
                                                // fragment's dialog and reports the cancel. It then
                                                // sets closed, so later page starts only finish the
                                                // page.
                                                dialog.dismiss();
                                                dialogInterface.cancel();
                                                listener.onCancelled();
                                                closed = true;
                                            }
                                        });

                                new MessageDialog(getActivity(), builder,
                                        ResourceHelper.getString(ResourceHelper.getStringId
                                                ("m4399_rec_pay_web_message"))).show();

                                return true;
                            }
                        }
                    }
                    return false;
                }
                return false;
            }
        });

        return rootView;
    }

    @Override
    public void onDestroyView() {
        // Dismisses a progress dialog still held, such as one onPageFinished hid and finishPage
        // therefore skipped, so it does not outlive the fragment's views.
        super.onDestroyView();
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    /**
     * Drives the whole flow from WebView callbacks: outcomes go to listener, and each terminal
     * path ends in finishPage.
     */
    private class CardWebClient extends WebViewClient {
        /**
         * Stops loading, drops the progress dialog only if it is on screen, dismisses the fragment
         * and sets closed. A hidden progress dialog is kept and left for onDestroyView.
         */
        private void finishPage(WebView webView) {
            webView.stopLoading();

            if (null != dialog && dialog.isShowing()) {
                dialog.dismiss();
                dialog = null;
            }
            CardPayDialog.this.dismiss();

            closed = true;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            view.setVisibility(View.VISIBLE);
            if (dialog != null) {
                dialog.hide();
            }
            view.requestFocus();
        }

        @Override
        public void onPageStarted(WebView webView, String url, Bitmap favicon) {
            Logger.logDebugObject("onPageStarted: " + url);

            // After an outcome, any page that still starts, such as a redirect, is stopped instead
            // of checked, so page starts report no second result.
            if (closed) {
                finishPage(webView);
                return;
            }

            // Keywords are matched with containsText, in order. A URL holding pay_info_display.php
            // reports 4000; one holding ac=display goes to onUrl, and both then reach finishPage.
            // Any other page shows progress and keeps loading. Example: a URL with both keywords
            // takes the first branch and reports 4000 only.
            if (matchesUrl(url, "pay_info_display.php")) {
                listener.onResult(4000,
                        PayResult.lookupMessage(4000));
            } else if (matchesUrl(url, "ac=display")) {
                listener.onUrl(url);
            } else {
                if (null != dialog) {
                    dialog.show();
                }
                return;
            }

            finishPage(webView);
        }

        @Override
        public void onReceivedError(WebView webView, int errorCode, String description, String failingUrl) {
            super.onReceivedError(webView, errorCode, description, failingUrl);

            JSONObject requestInfo = new JSONObject();
            try {
                requestInfo.put("url", failingUrl);
                PayRequest requestStatusInfo = new PayRequest();
                if (description != null) {
                    requestStatusInfo.put("errorResponse", description);
                }
                requestStatusInfo.put("statusCode", errorCode);
                requestInfo.put("response", requestStatusInfo.toString());

                EventTracker.track(
                        String.format("pay.third.%s.load_url", getArguments().getInt("id") + ""),
                        requestInfo);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            listener.onResult(7001,
                    ResourceHelper
                            .getString(ResourceHelper.getStringId("m4399_rec_result_error_load_wap")));
            finishPage(webView);
        }

        @Override
        public void onReceivedSslError(final WebView view, final SslErrorHandler handler,
                SslError error) {
            JSONObject requestInfo = new JSONObject();
            try {
                requestInfo.put("url", view.getUrl());
                PayRequest requestStatusInfo = new PayRequest();
                if (error != null) {
                    requestStatusInfo.put("errorResponse", error.toString());
                }
                requestInfo.put("response", requestStatusInfo.toString());

                EventTracker.track(
                        String.format("pay.third.%s.load_url", getArguments().getInt("id") + ""),
                        requestInfo);
            } catch (JSONException e) {
                e.printStackTrace();
            }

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
