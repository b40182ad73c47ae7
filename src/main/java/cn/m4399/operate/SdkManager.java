package cn.m4399.operate;

import android.app.Activity;

import cn.m4399.operate.account.AccountFacade;
import cn.m4399.operate.extension.index.UserCenterDialog;

/**
 * The host-facing side of the operate SDK: it keeps the host's config and login listener that
 * {@link OperateInitializer#init} hands in.
 */
public class SdkManager {
    private static final SdkManager instance = new SdkManager();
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
