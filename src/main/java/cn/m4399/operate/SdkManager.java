package cn.m4399.operate;

import android.app.Activity;
import android.content.Intent;

import cn.m4399.operate.account.AccountFacade;
import cn.m4399.operate.extension.index.UserCenterDialog;
import cn.m4399.operate.pay.PayOrder;
import cn.m4399.operate.recharge.RechargeActivity;

/**
 * The host-facing side of the operate SDK: it keeps the host's config and login listener that
 * {@link OperateInitializer#init} hands in.
 */
public class SdkManager {
    private static final SdkManager instance = new SdkManager();
    /**
     * Null until init; getBuildType then reports release.
     */
    private OpeConfig config;
    private LoginListener loginListener;

    public static SdkManager getInstance() {
        return instance;
    }

    void init(OpeConfig config, LoginListener loginListener) {
        this.config = config;
        this.loginListener = loginListener;
    }

    /**
     * @return the host's config.
     */
    public OpeConfig getListener() {
        return config;
    }

    public LoginListener getLoginListener() {
        return loginListener;
    }

    /**
     * Opens the recharge of money yuan for the logged-in user; mark is the game's order number and
     * productName what the game sells. The callback hears the result.
     */
    public void recharge(Activity activity, int money, String mark, String productName,
                         RechargeConfig.PayCallback callback) {
        UserModel user = SdkContext.getInstance().getUser();
        // Without a logged-in user only an error is logged; the callback is not called.
        if (user == null || !user.isLoggedIn()) {
            Logger.logError("recharge needs a logged-in user");
            return;
        }
        // Static, so a later recharge replaces the callback of an earlier one.
        RechargeConfig.payCallback = callback;
        // One shared order whose fields every recharge overwrites.
        PayOrder order = PayOrder.getInstance();
        // PayTask.buildPayParams and PayOrder.createHistoryOrder read the order shifted: the user
        // id from gname, the token from uid, the game server from gunion, the mark from server.
        order.setGname(user.uid);
        order.setUid(user.accessToken);
        order.setUname(user.name);
        order.setGunion(user.server);
        order.setServer(mark);
        order.setMark(String.valueOf(money));
        order.setMoney(productName);
        // Set on each recharge, so a coupon choice from an earlier order is not carried over.
        order.getCoupon().selectedId = "-3";
        activity.startActivity(new Intent(activity, RechargeActivity.class));
    }

    /**
     * Logs the user out; the server is told and the login listener hears onLogout.
     */
    public void logout() {
        AccountFacade.logout(true);
    }

    /**
     * Opens the user centre (the floating ball opens it too); the user must be logged in.
     */
    public void openUserCenter(Activity activity) {
        new UserCenterDialog(activity,
                SdkContext.getInstance().getServerConfig().getPopupConfig().userCenterUrl).show();
    }

    /**
     * Offers the picture at the path to the share apps; with no path the user picks one, and the
     * activity gets it back with request code 8888.
     */
    public void share(Activity activity, String picturePath) {
        new ShareDialog(activity, picturePath).show();
    }

    /**
     * What the host hears about the user.
     */
    public interface LoginListener {
        /**
         * Init is over; loggedIn tells whether the user is logged in.
         */
        void onFinished(boolean loggedIn, UserInfo user);

        void onLoginResult(boolean loggedIn, UserInfo user);

        void onLogin(boolean loggedIn, String token);

        void onLogout(boolean byUser);

        void onUserChanged(boolean loggedIn, UserInfo user);
    }

    /**
     * The result of a real-name check asked during login.
     */
    public interface LoginCallback {
        void onResult(int idCardState);

        void onCancel();
    }
}
