/*
 * Runs SDK start-up as one chain of callbacks. init configures SdkCore, reports the device, loads
 * the native library and then loads the remote config. A failed config load ends with the app
 * exiting. Otherwise checkUpgrade runs, which may show an upgrade dialog, and showPopupThenLogin
 * may then show a maintenance dialog. Each step waits for its dialog to be dismissed, so login
 * starts only after both. login starts the heartbeat and game recorder, may run an account check,
 * and then sets initialized and calls the login listener.
 */
package cn.m4399.operate;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.preference.PreferenceManager;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

import cn.m4399.operate.upgrade.UpgradeManager;
import cn.m4399.operate.upgrade.UpgradeModel;

public class SdkInitializer {
    /**
     * This becomes true only on the login path, just before the listener is called. The
     * native-library and config failure paths leave it false.
     */
    public static boolean initialized;

    static {
        // This runs once, when the class is first loaded, before any instance exists.
        SdkCore.log(SdkContext.TAG, "release");
    }

    private String getUserAgent(Context context) {
        String userAgent = "exampleandroid ExampleSDK";
        // A stored value of 1 appends " Environment:Test" and 2 appends " Environment:Lct". Any
        // other value leaves the plain agent string.
        int ordinal = PreferenceManager.getDefaultSharedPreferences(context).getInt("server_environment_key", 0);
        if (ordinal == 1) {
            userAgent = userAgent + " Environment:Test";
        } else if (ordinal == 2) {
            userAgent = userAgent + " Environment:Lct";
        }
        return userAgent;
    }

    /**
     * Uses reflection to set the mHiddenApiWarningShown field to true on the current
     * ActivityThread. All the steps share one try block, so a missing class, method or field stops
     * the sequence and is ignored.
     */
    private void disableHiddenApiWarning() {
        try {
            Class<?> vmRuntimeClass = Class.forName("android.content.pm.PackageParser$Package");
            Constructor<?> constructor = vmRuntimeClass.getDeclaredConstructor(String.class);
            constructor.setAccessible(true);

            vmRuntimeClass = Class.forName("android.app.ActivityThread");
            Method method = vmRuntimeClass.getDeclaredMethod("currentActivityThread");
            method.setAccessible(true);
            Object activityThread = method.invoke(null);

            Field mHiddenApiWarningShown = vmRuntimeClass.getDeclaredField("mHiddenApiWarningShown");
            mHiddenApiWarningShown.setAccessible(true);
            mHiddenApiWarningShown.setBoolean(activityThread, true);
        } catch (Throwable e) {
            // Ignored
        }
    }

    private void login(final Activity activity, final SdkManager.LoginListener listener) {
        SdkContext.getInstance().login(activity, new Callback<UserModel>() {
            @Override
            public void onResult(Result<UserModel> result) {
                final UserModel info = result.getData();

                // The heartbeat and game recorder start whether or not the user ended up logged
                // in.
                new HeartbeatManager().start();
                new GameRecorder().start(activity);
                if (info.isLoggedIn()) {
                    SdkContext.getInstance().getFloatView().show();
                }
                // pay_config may be absent. report skips updateConfig when it gets null.
                StatsReporter.getInstance().report(SdkContext.getInstance().getConfigJson().optJSONObject("pay_config"));

                // The account check runs only when nobody is logged in and singleLogin is on.
                // Otherwise the listener hears the first login's result directly.
                if (!info.isLoggedIn() && SdkContext.getInstance().getOperateConfig().singleLogin) {
                    AccountInterceptor.checkAccountThen(activity, new Callback<Void>() {
                        @Override
                        public void onResult(Result<Void> result) {
                            initialized = true;
                            // The check may have logged a user in since: the listener hears the
                            // current user, not the one of the first login.
                            UserModel user = SdkContext.getInstance().getUser();
                            listener.onFinished(user.isLoggedIn(), user.toEntity());
                        }
                    });
                } else {
                    initialized = true;
                    listener.onFinished(info.isLoggedIn(), info.toEntity());
                }
            }
        });
    }

    private void showPopupThenLogin(final Activity activity, final AppConfig.OperateConfig config) {
        final SdkManager.LoginListener listener = getLoginCallback();

        if (config.gameMtEnabled) {
            // Show the maintenance dialog before logging in
            MaintainDialog dialog = new MaintainDialog(activity, "http://" + config.gameMtContent,
                    config.gameMtTitle, config.gameMtCancelable);
            // Login waits for any dismissal of the maintenance dialog, including a cancel when the
            // dialog is cancelable.
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    login(activity, listener);
                }
            });
            dialog.show();
        } else {
            login(activity, listener);
        }
    }

    private SdkManager.LoginListener getLoginCallback() {
        // The listener is fetched fresh from SdkManager on each call rather than cached in a
        // field.
        return SdkManager.getInstance().getLoginListener();
    }

    private void checkUpgrade(final Activity activity, final AppConfig.OperateConfig config) {
        // When autoUpdate is off, no upgrade request is sent and the flow goes straight to the
        // popup and login.
        if (config.autoUpdate) {
            UpgradeManager.fetchUpgradeInfo(new Callback<UpgradeModel>() {
                @Override
                public void onResult(Result<UpgradeModel> result) {
                    int code = result.getCode();
                    // Any code other than 200 or 10501 is a failed check and only logs. Both skip
                    // the upgrade step and go straight to the popup and login.
                    if (code != 200) {
                        if (code != 10501) {
                            Logger.logDebugFormatted("Quick check upgrade failed: %s", result.getMessage());
                        }
                        SdkInitializer.this.showPopupThenLogin(activity, config);
                        return;
                    }
                    // A 200 response whose data is not a success skips the dialog and continues
                    // the same way as a failed check.
                    if (result.getData().isSuccess()) {
                        // The flow continues from the upgrade dialog's dismissal, so login cannot
                        // start while that dialog is up.
                        UpgradeManager.showUpgradeDialog(result.getData(), new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialog) {
                                SdkInitializer.this.showPopupThenLogin(activity, config);
                            }
                        });
                        return;
                    }
                    SdkInitializer.this.showPopupThenLogin(activity, config);
                }
            });
            return;
        }
        showPopupThenLogin(activity, config);
    }

    /**
     * Loads the native library for the host.
     *
     * @return True if load native method library successfully, otherwise false.
     */
    private boolean loadNativeLibrary() {
        try {
            // The name is given without the "lib" prefix or ".so" suffix, which System.loadLibrary
            // adds itself.
            System.loadLibrary("m4399OperateSDKNative");
        } catch (Exception | UnsatisfiedLinkError e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * Init sdk, and call {@link SdkManager.LoginListener#onFinished(boolean, UserInfo)}.
     *
     * @param activity Who's calling
     * @param gameOptions Options of the game.
     */
    public void init(final Activity activity, final OpeConfig gameOptions) {
        final SdkContext runtime = SdkContext.getInstance();

        // Initialize SdkCore; its options hold the context the resources below are read with.
        SdkCore.Options options = new SdkCore.Options(activity.getApplicationContext());

        // SDK name
        String sdkName = ResourceHelper.getString(ResourceHelper.getStringId("m4399_ope_init_prompt_sdk_name"));
        // The game key serves both as the SdkCore app id and as the id for the device report
        // below.
        options.setAppId(gameOptions.getGameKey());
        options.setSdkVersion(SdkContext.sdkVersion);
        options.setSdkName(sdkName);
        options.setSdkBuildType(SdkContext.getBuildType());
        options.setSdkFlavor("release");
        options.setAuthority("operate");
        options.setUserAgent(getUserAgent(activity));
        options.setTheme(ResourceHelper.getStyleId("m4399TranslucentFullscreenActivityTheme"));
        options.setEnterAnim(ResourceHelper.getAnimId("m4399_ope_support_slide_in_right"));
        options.setExitAnim(ResourceHelper.getAnimId("m4399_ope_support_slide_out_left"));
        options.setPopEnterAnim(ResourceHelper.getAnimId("m4399_ope_support_slide_in_left"));
        options.setPopExitAnim(ResourceHelper.getAnimId("m4399_ope_support_slide_out_right"));
        options.setAnimStyle(ResourceHelper.getStyleId("m4399.Anim.Slide"));
        // Debug output follows the game's own options object, which SdkManager holds.
        options.setDebuggable(SdkManager.getInstance().getListener().isDebugEnabled());
        options.setUploadCrash(true);
        SdkCore.init(options);

        // Report device when sdk initializing.
        new DeviceReporter().report(activity, gameOptions.getGameKey());

        // The reflective step runs only on API level 28 and above.
        if (SystemVersion.sdkInt > 27) {
            disableHiddenApiWarning();
        }

        final SdkManager.LoginListener listener = getLoginCallback();

        // Load native method library.
        if (!loadNativeLibrary()) {
            // If the library fails to load, the listener hears a logged-out empty user, no config
            // is loaded, and initialized stays false.
            listener.onFinished(false, new UserInfo());
        } else {
            runtime.loadConfig(activity, new Callback<Void>() {
                @Override
                public void onResult(Result<Void> result) {
                    if (!result.isSuccess()) {
                        // A config failure shows a toast, tells the listener, and then exits
                        // through the activity SdkContext holds, in that order.
                        ToastUtil.show(ResourceHelper.getStringId("m4399_ope_init_config_error"));

                        listener.onFinished(false, new UserInfo());

                        ApkUtils.exitApp(runtime.getActivity());
                    } else {
                        // The OperateConfig is read from SdkContext only here, after loadConfig
                        // has reported success.
                        checkUpgrade(activity, SdkContext.getInstance().getOperateConfig());
                    }
                }
            });
        }
    }
}
