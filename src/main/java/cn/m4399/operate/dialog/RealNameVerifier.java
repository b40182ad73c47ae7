package cn.m4399.operate.dialog;

import android.app.Activity;
import android.app.Dialog;

import org.json.JSONObject;

import java.util.HashMap;

import cn.m4399.operate.Callback;
import cn.m4399.operate.Result;
import cn.m4399.operate.SdkContext;
import cn.m4399.operate.SdkManager;
import cn.m4399.operate.ToastUtil;
import cn.m4399.operate.UserModel;
import cn.m4399.operate.support.network.JsonModel;
import cn.m4399.operate.support.network.RequestBuilder;

/**
 * Sends the real-name check of the current user: the name and ID number typed in the dialog.
 */
public class RealNameVerifier {
    /**
     * A passed check stores the user's new ID card state, closes the dialog and tells each callback
     * given; a failed one shows the server's message and leaves the dialog open for another try.
     */
    public static void verify(Activity activity, String name, String idNo, final Dialog dialog,
                              final Callback<Void> refreshCallback,
                              final SdkManager.LoginCallback loginCallback,
                              final Callback<IdInfo> callback) {
        // The user is read once; the answer updates this same object.
        final UserModel user = SdkContext.getInstance().getUser();
        HashMap<String, String> params = new HashMap<>();
        params.put("device", SdkContext.getInstance().getDevice());
        params.put("state", user.state);
        params.put("uid", user.uid);
        params.put("realname", name);
        params.put("idcard", idNo);

        RequestBuilder request = RequestBuilder.post();
        request.setUrl("https://m.operator-api.example/openapiv2/idcard-auth.html");
        request.addParams(params);
        request.enqueue(IdInfo.class, new Callback<IdInfo>() {
            @Override
            public void onResult(Result<IdInfo> result) {
                if (result.isSuccess()) {
                    // Only the ID card state changes, and updateUser stores the user with it.
                    user.idCardState = result.getData().idCardState;
                    SdkContext.getInstance().updateUser(user);
                    // The dialog closes before any callback runs.
                    if (dialog != null) {
                        dialog.dismiss();
                    }
                    if (loginCallback != null) {
                        // The login hears the new state, not the Result.
                        loginCallback.onResult(user.idCardState);
                    }
                    if (refreshCallback != null) {
                        refreshCallback.onResult(Result.SUCCESS);
                    }
                } else {
                    ToastUtil.show(result.getMessage());
                }
                // This callback hears every result, passed or failed, after the others.
                if (callback != null) {
                    callback.onResult(result);
                }
            }
        });
    }

    /**
     * The answer of a passed check: the user's ID card state.
     */
    public static class IdInfo implements JsonModel {
        public int idCardState;

        @Override
        public boolean isValid(int code, JSONObject json) {
            // Passes only when the body's code is 200, whatever the HTTP code.
            return json.optInt("code") == 200;
        }

        @Override
        public void fromJson(JSONObject json) {
            // Missing gives 0.
            idCardState = json.optInt("idcard_state");
        }
    }
}
