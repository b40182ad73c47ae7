package cn.m4399.operate;

import android.app.Activity;
import android.content.Context;

import org.json.JSONObject;

import java.lang.ref.WeakReference;

import cn.m4399.operate.account.OauthModel;
import cn.m4399.operate.aga.anti.AntiAddictionManager;

/**
 * The operate SDK's runtime, one per process. Each part stays with the class that holds it: the
 * game config with GameConfigLoader, the device with DeviceInfoProvider, the account with
 * AccountManager, the app context with SdkCore.
 */
public class SdkContext {
    public static final String TAG = "OperateSDK";
    public static final String sdkVersion = "1.0";
    // The fragment depth the SDK's options start with
    public static final int DEPTH = 0;
    /**
     * Built eagerly, so every part below exists before the first getInstance returns.
     */
    private static final SdkContext instance = new SdkContext();

    private final GameConfigLoader configLoader = new GameConfigLoader();
    private final AccountManager accountManager = new AccountManager();
    private SdkManager.LoginCallback loginCallback;
    private AntiAddictionManager antiAddiction;
    private final CountdownTimer timer = new CountdownTimer();
    private DeviceInfoProvider deviceProvider;
    /**
     * Weak so that the SDK does not keep a finished activity alive.
     */
    private WeakReference<Activity> activity;
    private final PingObservable pingObservable = new PingObservable();
    private final CouponState couponState = new CouponState();
    private FloatView floatView;

    public static SdkContext getInstance() {
        return instance;
    }

    /**
     * @return "debug" when the host's config asks for it, otherwise "release".
     */
    public static String getBuildType() {
        OpeConfig config = SdkManager.getInstance().getListener();
        // Without a host config the build counts as release.
        return config != null && config.isDebugEnabled() ? "debug" : "release";
    }

    /**
     * @return the activity the SDK was started from.
     */
    public Activity getActivity() {
        // Null before loadConfig, or once the activity has been collected.
        return activity == null ? null : activity.get();
    }

    public Context getContext() {
        return SdkCore.getAppContext();
    }

    public void loadConfig(Activity activity, final Callback<Void> callback) {
        // Kept before the load starts, so getActivity works while the config is loading.
        this.activity = new WeakReference<>(activity);
        configLoader.loadConfig(activity, new Callback<AppConfig>() {
            @Override
            public void onResult(Result<AppConfig> result) {
                // The code and message pass through; the loaded config is not handed on and is
                // read through getServerConfig.
                callback.onResult(new Result<Void>(result, null));
            }
        });
    }

    public AppConfig getServerConfig() {
        return configLoader.config;
    }

    public AppConfig.OperateConfig getOperateConfig() {
        return configLoader.config.getOperateConfig();
    }

    public JSONObject getConfigJson() {
        return configLoader.config.getRawConfig();
    }

    private DeviceInfoProvider deviceProvider() {
        // Made and initialised on first use; later calls reuse the same provider.
        if (deviceProvider == null) {
            deviceProvider = new DeviceInfoProvider();
            deviceProvider.init();
        }
        return deviceProvider;
    }

    /**
     * @return the device JSON most requests carry.
     */
    public String getDevice() {
        return deviceProvider().buildDefaultJson();
    }

    public String getDeviceFor(String uid) {
        return deviceProvider().buildJsonWithUid(uid);
    }

    public String getDeviceId() {
        return deviceProvider().getDeviceIdentifier();
    }

    public String getUdid() {
        return deviceProvider().getUdid();
    }

    public void setUdid(String udid) {
        deviceProvider().setUdid(udid);
    }

    public String getChannelId() {
        return deviceProvider().getChannelId();
    }

    public void login(Activity activity, Callback<UserModel> callback) {
        // The anti-addiction watcher hears each account that login, switch and logout leave.
        if (antiAddiction == null) {
            antiAddiction = new AntiAddictionManager(accountManager);
            antiAddiction.init();
        }
        accountManager.login(activity, callback);
    }

    /**
     * @return whether the last account refresh kept the session, so the anti-addiction watcher
     * keeps its token.
     */
    public boolean isKeepToken() {
        // Follows AccountManager's loggedIn flag, which updateUser sets to false.
        return accountManager.loggedIn;
    }

    public boolean isInBackground() {
        return !timer.isAlone();
    }

    public SdkManager.LoginCallback getLoginCallback() {
        return loginCallback;
    }

    public void setLoginCallback(SdkManager.LoginCallback loginCallback) {
        this.loginCallback = loginCallback;
    }

    /**
     * @return the current account, null before the first login.
     */
    public UserModel getUser() {
        return accountManager.account;
    }

    public void updateUser(UserModel user) {
        // Only the account refresh that says so keeps the anti-addiction session; a login does not.
        accountManager.loggedIn = false;
        accountManager.saveAccount(user);
    }

    /**
     * Logs the current account out of this device's session.
     */
    public void reset() {
        accountManager.logout();
    }

    /**
     * Asks the server for the account again with a refresh token, for the device of the given id.
     */
    public void refreshOauth(String refreshToken, String deviceId, Callback<OauthModel> callback) {
        accountManager.refreshToken(refreshToken, deviceId, callback);
    }

    public CountdownTimer getTimer() {
        return timer;
    }

    /**
     * Asks the server for the current account again; with useManager the account's observers
     * hear it.
     */
    public void fetchUser(boolean useManager, boolean loggedIn, Callback<UserModel> callback) {
        accountManager.fetchOAuth(useManager, loggedIn, callback);
    }

    /**
     * @return the floating ball over the activity the SDK was last started from.
     */
    public FloatView getFloatView() {
        // Compared by identity: a different activity gets a new ball, and the old one is not
        // reused.
        if (floatView == null || floatView.activity != getActivity()) {
            floatView = new FloatView(getActivity());
        }
        return floatView;
    }

    /**
     * @return where the network delay to the game's ping address is posted, in ms.
     */
    public PingObservable getPingObservable() {
        return pingObservable;
    }

    public CouponState getCouponState() {
        return couponState;
    }

    /**
     * Whether a coupon came that the user centre has not shown yet.
     */
    public static class CouponState {
        /**
         * False until something calls setNewCoupon(true).
         */
        private boolean newCoupon;

        public boolean isNewCoupon() {
            return newCoupon;
        }

        public void setNewCoupon(boolean newCoupon) {
            this.newCoupon = newCoupon;
        }
    }
}
