/*
 * Ends a user session in two ways. logoutAndReport reports the given account to the logout
 * endpoint and resets the runtime context; the login flow uses it before storing a new user.
 * logout resets the current session, posts its device and state, resets AccountFacade, then shows
 * the intercept dialog and notifies the SDK's login listener. Both send their requests without
 * acting on the response.
 */
package cn.m4399.operate.account;

import cn.m4399.operate.UserModel;
import cn.m4399.operate.AccountInterceptor;
import cn.m4399.operate.Callback;
import cn.m4399.operate.JsonResponse;
import cn.m4399.operate.Result;
import cn.m4399.operate.SdkManager;
import cn.m4399.operate.SdkContext;
import cn.m4399.operate.support.network.HttpResponse;
import cn.m4399.operate.support.network.RequestBuilder;

import java.util.HashMap;
import java.util.Map;

/**
 * Helper to logout.
 */
class LogoutHelper {

    /**
     * The report is skipped for an account that is not logged in, but the context is reset either
     * way.
     */
    static void logoutAndReport(UserModel account) {
        if (account.isLoggedIn()) {
            reportLogout(account);
        }

        SdkContext.getInstance().reset();
    }

    /**
     * byUser is passed unchanged to the listener's onLogout.
     */
    static void logout(boolean byUser) {
        // Check logged in or not
        if (SdkContext.getInstance().getUser().isLoggedIn()) {
            // The state is read before the reset below clears the user.
            String state = SdkContext.getInstance().getUser().state;
            // logout
            SdkContext.getInstance().reset();
            // Tell service to delete device and state
            Map<String, String> params = new HashMap<>();
            params.put("device", SdkContext.getInstance().getDevice());
            params.put("state", state);
            RequestBuilder request = RequestBuilder.post();
            request.setUrl("https://api.example/openapiv2/oauth-out.html");
            request.addParams(params);
            request.enqueue(JsonResponse.class, new Callback<JsonResponse>() {
                @Override
                public void onResult(Result<JsonResponse> result) {
                    // do nothing, no need get the result
                }
            });
            AccountFacade.reset();
        }

        // Runs whether or not a user was logged in, so the listener hears about every logout call.
        AccountInterceptor.showInterceptDialog(SdkContext.getInstance().getActivity());
        SdkManager.getInstance().getLoginListener().onLogout(byUser);
    }

    private static void reportLogout(UserModel account) {
        Map<String, String> params = new HashMap<>();
        // The device value is looked up for this account's uid rather than the current device.
        params.put("device", SdkContext.getInstance().getDeviceFor(account.uid));
        params.put("state", account.state);
        RequestBuilder request = RequestBuilder.post();
        request.setUrl("https://api.example/openapiv2/oauth-out.html");
        request.addParams(params);
        request.enqueue(new Callback<HttpResponse>() {
            @Override
            public void onResult(Result<HttpResponse> result) {
                // do nothing, no need get the result
            }
        });
    }
}
