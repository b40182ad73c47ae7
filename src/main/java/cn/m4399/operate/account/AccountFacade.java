package cn.m4399.operate.account;

import android.app.Activity;

import cn.m4399.operate.Callback;
import cn.m4399.operate.SdkContext;
import cn.m4399.operate.UserModel;

public class AccountFacade {

  /**
   * Resets the state remembered by the SDK.
   */
  public static void reset() {
    SdkContext.getInstance().reset();
  }

  /**
   * Logs in with the default account.
   *
   * @param activity Any activity which get the callback from.
   * @param flatDepth The login flat-depth.
   * @param callback The result callback.
   */
  public static void login(Activity activity, int flatDepth, Callback<UserModel> callback) {
    AccountLoginManager.getInstance().login(activity, flatDepth, callback);
  }

  /**
   * Logs in with the specified account.
   *
   * @param activity Any activity which get the callback from.
   * @param account The account model
   * @param flatDepth The login flat-depth.
   * @param callback The result callback.
   */
  public static void loginWithAccount(Activity activity, UserModel account, int flatDepth,
      Callback<UserModel> callback) {
    AccountLoginManager.getInstance().loginWithInfo(activity, account, flatDepth, callback);
  }

  /**
   * Logs out the current user.
   *
   * @param isSilently Passed on to the logout.
   */
  public static void logout(boolean isSilently) {
    LogoutHelper.logout(isSilently);
  }

  /**
   * Switches to another account.
   *
   * @param activity Any valid activity.
   * @param callback The result callback.
   */
  public static void switchAccount(Activity activity, int type, Callback<UserModel> callback) {
    // type is passed on unchanged; Activation passes 24.
    AccountLoginManager.getInstance().switchAccount(activity, type, callback);
  }
}
