/*
 * Caches the last pre-login result and refreshes it through the object from
 * WoLoginProvider.getWoSdk, whose callback delivers a JSON string that is parsed into
 * WoPreLoginStatus. preLoginWithState skips the request while the cached status is still valid.
 * preLoginWithResult always asks again, and refreshPreLogin invalidates the cache before asking.
 */
package cn.m4399.operate.account.onekey.wo;

import cn.m4399.operate.Callback;
import cn.m4399.operate.LoginCallback;
import cn.m4399.operate.Logger;
import cn.m4399.operate.Result;

class WoPreLoginHelper {
  private WoPreLoginStatus status;

  String getAccessCode() {
    // Returns an empty string when nothing is cached; a cached status without resultData yields
    // null.
    return status != null ? status.accessCode : "";
  }

  String getMobile() {
    return status != null ? status.mobile : "";
  }

  void preLoginWithState(final Callback<WoPreLoginStatus> callback) {
    // 使用已成功解析的数据，若没有则重新发起
    if (isStatusValid()) {
      Logger.logLongMessage("====== 2.1.0 Wo SDK use current preLogin state");
      // A cache hit reports success without data; callers read the number and code through the
      // getters.
      callback.onResult(new Result<WoPreLoginStatus>(Result.SUCCESS));
    } else {  // 超时 10 秒
      WoLoginProvider.getWoSdk().a(10000, new d.j.a.a.a.a_2() {
        @Override
        public void a(String result) {
          status = WoPreLoginStatus.parse(result);
          Logger.logFormatted("====== 2.1.1 Wo SDK preLogin: %s", isStatusValid());
          Logger.logDebugFormatted("****** 2.1.1 Wo SDK preLogin: %s", result);

          // The long code is cast to int for Result. Success mirrors isValid, so an expired status
          // reports failure even with code 0.
          callback.onResult(new Result<>(
              (int) status.resultCode, status.isValid(), status.resultMsg));
        }
      });
    }
  }

  void preLoginWithResult(final LoginCallback callback) {
    WoLoginProvider.getWoSdk().a(10000, new d.j.a.a.a.a_2() {
      @Override
      public void a(String result) {
        status = WoPreLoginStatus.parse(result);
        Logger.logFormatted("====== 1.2 Pre-Login Wo SDK: %s", isStatusValid());
        Logger.logDebugFormatted("****** 1.2 Pre-Login Wo SDK: %s", result);

        callback.onResult(status.resultCode, status.resultMsg);
      }
    });
  }

  void refreshPreLogin() {
    // A fresh status has code 80104 and no expiry, so it stays invalid until the new result
    // arrives.
    status = new WoPreLoginStatus();
    WoLoginProvider.getWoSdk().a(10000, new d.j.a.a.a.a_2() {
      @Override
      public void a(String result) {
        status = WoPreLoginStatus.parse(result);
        Logger.logFormatted("====== 5.0 Wo SDK preLogin: %s", isStatusValid());
        Logger.logDebugFormatted("****** 5.0 Wo SDK preLogin: %s", result);
      }
    });
  }

  private boolean isStatusValid() {
    return status != null && status.isValid();
  }
}
