package cn.m4399.operate.account;

import cn.m4399.operate.Callback;
import cn.m4399.operate.LoginCallback;
import cn.m4399.operate.Logger;
import cn.m4399.operate.QuickLogin;

/**
 * First link of the init chain. It keeps the caller's callback so the support check can finish it;
 * the controller argument is not stored.
 */
class QuickLoginInitCallback implements LoginCallback {
    final Callback callback;

    QuickLoginInitCallback(QuickLoginController controller, Callback callback) {
        this.callback = callback;
    }

    @Override
    public void onResult(long code, String msg) {
        // The init result code is only logged; the support check runs whatever the code is.
        Logger.logDebugObject("QuickLogin init: " + code + ", " + msg);

        // When the quick login initialization finished, let's check whether it can support quick login.
        QuickLogin.checkSupport(new QuickLoginSupportCallback(this));
    }
}
