/*
 * Wraps the OAuth network calls used by the login flow. fetchOauthInfo and fetchLoginInfo post to
 * the same OAuth endpoint and parse the reply as an OauthModel; fetchLoginInfo also sends an
 * ErrorReport on failure. validateLoginUrls probes a main URL and then a backup URL with HEAD
 * requests through validateUrl, and returns the first that answers, or a failure with code 23.
 */
package cn.m4399.operate.account;

import cn.m4399.operate.UserModel;
import cn.m4399.operate.Callback;
import cn.m4399.operate.ErrorReport;
import cn.m4399.operate.JsonResponse;
import cn.m4399.operate.Result;
import cn.m4399.operate.ResourceHelper;
import cn.m4399.operate.SdkContext;
import cn.m4399.operate.support.network.RequestBuilder;

import java.util.HashMap;
import java.util.Map;

class OauthApi {
    /**
     * Sends the device and the given user's state; the parsed result reaches the callback
     * unchanged.
     */
    void fetchOauthInfo(UserModel uinfo, Callback<OauthModel> callback) {
        Map<String, String> params = new HashMap<>();
        params.put("device", SdkContext.getInstance().getDevice());
        params.put("state", uinfo.state);
        RequestBuilder request = RequestBuilder.post();
        request.setUrl("https://api.example/openapiv2/oauth.html");
        request.addParams(params);
        request.enqueue(OauthModel.class, callback);
    }

    /**
     * Uses a HEAD request to check that a URL answers. On failure it reports the tag, URL, status
     * code and message, and the callback only learns pass or fail.
     */
    void validateUrl(final String errorTag, final String url,
                     final Callback<Void> callback) {
        RequestBuilder request = RequestBuilder.head();
        request.setUrl(url);
        request.enqueue(JsonResponse.class, new Callback<JsonResponse>() {
            @Override
            public void onResult(Result<JsonResponse> result) {
                if (result.isSuccess()) callback.onResult(Result.SUCCESS);
                else {
                    ErrorReport error = new ErrorReport();
                    error.setAction(errorTag);
                    error.setUrl(url);
                    error.setStatusCode(result.getCode());
                    error.setErrorResponse(result.getMessage());
                    error.send();
                    callback.onResult(Result.FAILURE);
                }
            }
        });
    }

    /**
     * isFirstly adds the current user's state; login passes true and switchAccount passes false.
     * The stored account names are always sent.
     */
    void fetchLoginInfo(boolean isFirstly, final Callback<OauthModel> callback) {
        final Map<String, String> params = new HashMap<>();
        SdkContext runtime = SdkContext.getInstance();
        params.put("device", runtime.getDevice());
        params.put("usernames", AccountHistory.getAccounts());
        if (isFirstly) params.put("state", runtime.getUser().state);
        params.put("top_bar", "1");
        RequestBuilder request = RequestBuilder.post();
        request.setUrl("https://api.example/openapiv2/oauth.html");
        request.addParams(params);
        request.enqueue(OauthModel.class, new Callback<OauthModel>() {
            @Override
            public void onResult(Result<OauthModel> result) {
                // The network layer delivers no canceled request, so every failure is reported.
                if (!result.isSuccess()) {
                    ErrorReport error = new ErrorReport();
                    error.setAction("login.web.request_url");
                    error.setStatusCode(result.getCode());
                    error.setErrorResponse(result.getMessage());
                    // params is final so this report can include exactly what was posted.
                    error.setParams(params);
                    error.send();
                }
                callback.onResult(result);
            }
        });
    }

    /**
     * The backup URL is probed only after the main one fails. For example, if the main URL fails
     * and the backup passes, the callback gets SUCCESS with backupUrl. If both fail, it gets code
     * 23 with the URL-error message.
     */
    void validateLoginUrls(final String mainUrl, final String backupUrl,
                           final Callback<String> callback) {
        // Check if the main url is request-able first, then the backup
        // url.
        validateUrl("login.web.validate_main", mainUrl, new Callback<Void>() {
            @Override
            public void onResult(Result<Void> result) {
                if (result.isSuccess()) callback.onResult(new Result<>(Result.SUCCESS, mainUrl));
                else validateUrl("login.web.validate_backup", backupUrl, new Callback<Void>() {
                    @Override
                    public void onResult(Result<Void> result) {
                        if (result.isSuccess()) callback.onResult(new Result<>(Result.SUCCESS, backupUrl));
                        else callback.onResult(new Result<String>(23, false,
                                ResourceHelper.getStringId("m4399_ope_account_url_error")));
                    }
                });
            }
        });
    }

}
