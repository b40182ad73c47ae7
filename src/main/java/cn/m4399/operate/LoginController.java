/*
 * Picks the one-key login implementation for the current SdkConfig2 and keeps it between calls.
 * initLogin always answers through LoginCallback. For the Other config it reports an error. If the
 * new instance has the same name as the kept one, it returns the kept one at once. Otherwise it
 * reports the result of initialising the new instance.
 */
package cn.m4399.operate;

class LoginController {

    private OneKeyLoginProvider login;

    OneKeyLoginProvider getLogin() {
        return login;
    }

    void initLogin(ClientConfig OpeConfig, LoginCallback callback) {
        SdkConfig2 config = SdkConfig2.current();
        Logger.logDebugFormatted("****** x.0 Init LoginImpl, %s ----> %s",
                login == null ? SdkConfig2.Other : login.getName(), config.name());

        // Other clears the kept login, so the next call with another config builds and inits a new
        // instance. The caller gets -10008 and a null provider.
        if (config == SdkConfig2.Other) {
            this.login = null;

            callback.onResult(-10008,
                    ResourceHelper.getString(ResourceHelper.getStringId("m4399_login_error_over_limit")),
                    null);
            return;
        }

        // A new instance is built on every call, even when the kept one is reused; names alone
        // decide reuse.
        OneKeyLoginProvider newLoginObj = config.createLoginImpl();
        if (login != null && login.getName().equals(newLoginObj.getName())) {
            Logger.logDebugObject("****** x.1 Use current LoginImpl ");
            callback.onResult(0, "OK", login);
        } else {
            // Assigned before init completes, so getLogin returns it while init is pending or
            // after it fails. The callback hands it over only on code 0.
            login = newLoginObj;
            login.init(OpeConfig, new cn.m4399.operate.LoginCallback() {
                @Override
                public void onResult(long code, String desc) {
                    Logger.logDebugFormatted("****** x.1 Init LoginImpl: %s, %s", code, desc);
                    Logger.logFormatted("====== x.1 Init LoginImpl: %s, %s", code, desc);
                    callback.onResult(code, desc, code == 0 ? login : null);
                }
            });
        }
    }

    interface LoginCallback {
        void onResult(long code, String desc, OneKeyLoginProvider nearby);
    }
}
