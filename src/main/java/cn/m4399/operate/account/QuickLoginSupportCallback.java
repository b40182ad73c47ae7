/*
 * Final step of quick-login setup: reports the support-check code to the callback held by the init
 * callback, as a Result that succeeds only when the code is 0.
 */
package cn.m4399.operate.account;

import cn.m4399.operate.LoginCallback;
import cn.m4399.operate.Logger;
import cn.m4399.operate.Result;

class QuickLoginSupportCallback implements LoginCallback {
    final QuickLoginInitCallback owner;

    QuickLoginSupportCallback(QuickLoginInitCallback initCallback) {
        owner = initCallback;
    }

    @Override
    public void onResult(long code, String msg) {
        Logger.logDebugObject("QuickLogin canSupport?:" + code);

        owner.callback.onResult(new Result<Void>((int) code, code == 0, msg));
    }
}
