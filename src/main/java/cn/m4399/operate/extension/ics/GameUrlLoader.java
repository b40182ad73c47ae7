/*
 * Fetches a titled page URL for a game type from the game API. requestGameUrl shows a loading
 * dialog and posts the type together with the device id, the user state and top_bar=1. The network
 * layer parses the reply into a GameUrl, and the dialog is dismissed when the result arrives.
 */
package cn.m4399.operate.extension.ics;

import android.app.Activity;

import cn.m4399.operate.Callback;
import cn.m4399.operate.ResourceHelper;
import cn.m4399.operate.Result;
import cn.m4399.operate.SdkContext;
import cn.m4399.operate.ToastUtil;
import cn.m4399.operate.support.network.JsonModel;
import cn.m4399.operate.support.network.RequestBuilder;
import cn.m4399.operate.ui.ProgressDialog;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * Requests the page url of the given game type.
 */
public class GameUrlLoader {

    /**
     * Reply model. A reply counts as valid only when its body has code 200, whatever errno is; a
     * missing title or url becomes an empty string.
     */
    public static class GameUrl implements JsonModel {
        public String title;
        public String url;

        @Override
        public void fromJson(JSONObject detail) {
            title = detail.optString("title", "");
            url = detail.optString("url", "");
        }

        @Override
        public boolean isValid(int errno, JSONObject detail) {
            return detail.optInt("code") == 200;
        }
    }

    /**
     * Only a successful result reaches callback. On failure the result's message is shown as a
     * toast, and callback is not called.
     */
    static void requestGameUrl(final Activity context, String type, final Callback<GameUrl> callback) {
        final ProgressDialog dialog =
                new ProgressDialog(context, ResourceHelper.getStringId("m4399_ope_loading"));
        dialog.show();
        HashMap<String, String> params = new HashMap<>();
        params.put("type", type);
        params.put("device", SdkContext.getInstance().getDeviceId());
        params.put("state", SdkContext.getInstance().getUser().state);
        params.put("top_bar", "1");
        RequestBuilder request = RequestBuilder.post();
        request.setUrl("https://m.gameapi.example/openapiv2/game-geturl.html");
        request.addParams(params);
        request.enqueue(GameUrl.class, new Callback<GameUrl>() {
            @Override
            public void onResult(Result<GameUrl> result) {
                // Dismissing first closes the loading dialog on both success and failure.
                dialog.dismiss();
                if (result.isSuccess()) {
                    callback.onResult(result);
                } else {
                    ToastUtil.show(result.getMessage());
                }
            }
        });
    }
}
