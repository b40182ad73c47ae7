/*
 * Keeps the latest Ct pre-login result in one field and replaces it with the parsed callback
 * string whenever an asynchronous request returns. requestPreLogin answers at once when the stored
 * result is valid and otherwise requests a new one. preLoginAndNotify always requests.
 * resetPreLogin swaps in a blank result before requesting again.
 */
package cn.m4399.operate;

class CtPreLoginManager {

    private PreLoginResult preLogin = new PreLoginResult();

    private boolean hasValidPreLogin() {
        return preLogin.isValid();
    }

    void resetPreLogin() {
        preLogin = new PreLoginResult();
        c.a.a.a.b.c_2.c().a(null, new c.a.a.a.b.d_2() {
            @Override
            public void a(String s) {
                preLogin = PreLoginResult.parse(s);
                Logger.logFormatted("====== 3.4: reset Ct SDK pre-login status: %s", preLogin.isValid());
                Logger.logDebugFormatted("====== 3.4: reset Ct SDK pre-login status: %s", preLogin);
            }
        });
    }

    void requestPreLogin(final Callback<PreLoginResult> cb) {
        if (hasValidPreLogin()) {
            Logger.logErrorIfEnabled("====== 2.1.0 Ct SDK use current preLogin state");
            // This shortcut result carries only the success code and no token, unlike the result
            // built in the callback path below.
            cb.onResult(new Result<PreLoginResult>(Result.SUCCESS));
            return;
        }

        c.a.a.a.b.c_2.c().a(null, new c.a.a.a.b.d_2() {
            @Override
            public void a(String s) {
                preLogin = PreLoginResult.parse(s);
                Logger.logFormatted("====== 2.1.1 Ct SDK preLogin: %s", hasValidPreLogin());
                Logger.logDebugFormatted("****** 2.1.1 Ct SDK preLogin: %s", s);

                // The parsed code is cast to int for the Result, followed by the validity flag and
                // the token.
                cb.onResult(new Result<PreLoginResult>((int) preLogin.code,
                        hasValidPreLogin(), preLogin.getToken()));
            }
        });
    }

    void preLoginAndNotify(final LoginCallback cb) {
        c.a.a.a.b.c_2.c().a(null, new c.a.a.a.b.d_2() {
            @Override
            public void a(String s) {
                preLogin = PreLoginResult.parse(s);
                Logger.logFormatted("====== 1.2 Pre-Login Ct SDK: %s", hasValidPreLogin());
                Logger.logDebugFormatted("****** 1.2 Pre-Login Ct SDK: %s", s);

                // Passes the raw code and token without checking validity, so the caller decides
                // whether the pre-login succeeded.
                cb.onResult(preLogin.code, preLogin.getToken());
            }
        });
    }
}
