/*
 * Adds a click-report round trip in front of the normal app-download behaviour. execute first
 * requests downloadUrl, and the inherited execute runs only after a successful response that has
 * ret 0 and a data object. The returned clickid and dstlink are kept on the instance and read by
 * toBundle, so a download uses dstlink rather than the original URL.
 */
package cn.m4399.ad.advert.action;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import org.json.JSONObject;

import app.base.sdk.advert.event.ActionListener;

import app.core.OperationResult;
import app.core.ResultCallback;
import app.http.DefaultJsonModel;
import app.http.ModelRequest;

/**
 * 执行前先请求点击上报，获取 clickid 与跳转链接 dstlink，下载时使用该跳转链接。
 */
public class ClickTrackedAppAction extends AppDownloadAction {
    /**
     * Set only by a successful fetchClickInfo, and overwritten by each later successful one.
     */
    private String clickId;
    private String dstLink;

    public ClickTrackedAppAction(JSONObject it, int triggerAnimType) {
        super(it, triggerAnimType);
    }

    private void fetchClickInfo(final ResultCallback<Void> callback) {
        ModelRequest<DefaultJsonModel> request = new ModelRequest<>(downloadUrl,
                DefaultJsonModel.class, new ResultCallback<DefaultJsonModel>() {
            @Override
            public void onResult(OperationResult<DefaultJsonModel> model) {
                if (!model.isSuccess()) {
                    callback.onResult(OperationResult.FAILURE);
                    return;
                }
                JSONObject data = model.getData().getJson();
                // optInt returns 0 when "ret" is absent, so a response without ret but with a data
                // object counts as success.
                if (data.optInt("ret") == 0) {
                    JSONObject retData = data.optJSONObject("data");
                    if (retData != null) {
                        // optString yields empty strings for absent keys, and that case still
                        // reports success.
                        clickId = retData.optString("clickid");
                        dstLink = retData.optString("dstlink");

                        callback.onResult(OperationResult.SUCCESS);
                        return;
                    }
                }
                callback.onResult(OperationResult.FAILURE);
            }
        });
        request.send();
    }

    @Override
    public void execute(final Context context, final ActionListener listener) {
        fetchClickInfo(new ResultCallback<Void>() {
            @Override
            public void onResult(OperationResult<Void> result) {
                if (!result.isSuccess()) {
                    // On any failure the base action never runs; the listener gets event 23 with
                    // an empty Bundle instead.
                    listener.onEvent(23, new Bundle());
                    return;
                }
                // The qualified super call reaches AppDownloadAction.execute from inside the
                // anonymous callback; calling execute on this object would start another fetch.
                ClickTrackedAppAction.super.execute(context, listener);
            }
        });
    }

    @Override
    public Bundle toBundle() {
        Bundle result = super.toBundle();
        result.putString("downloadUrl", dstLink);
        result.putString("KEY_BUNDLE_NORMAL_URL", dstLink);
        // clickId is added only when non-empty, whereas both URL keys are overwritten
        // unconditionally.
        if (!TextUtils.isEmpty(clickId)) {
            result.putString("clickId", clickId);
        }
        return result;
    }
}
