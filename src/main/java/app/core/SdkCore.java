package app.core;

import android.content.Context;

import com.android.volley.toolbox.ImageLoader;

import app.crash.ExceptionFormatter;
import app.crash.ExceptionInterceptor;
import app.http.RequestManager;

/**
 * Core of sdk which handles the initialization of sdk, loger, crash report, network's request quene, etc.
 * You must invoke method {@link #init(SdkConfig2)} in set up phase.
 */
public class SdkCore {

    /**
     * Holds the application context set by init; every helper reading it gets null until init
     * runs.
     */
    private static Context appContext;

    public static Context getAppContext() {
        return appContext;
    }

    /**
     * Initialize the resource context which used to resolve resources in ui components.
     * Initialize the sdk configuration whose contains entries below:
     * <ul>
     * <li>{@link Logger}: logger controller.</li>
     * <li>{@link RequestManager}: queue of request.</li>
     * <li>{@link ExceptionInterceptor}: configuration for exception intercept(to release version only).</li>
     * </ul>
     *
     * @param config configs for the core.
     */
    public static void init(SdkConfig2 config) {
        // SdkConfig2 already stores the application context, so no activity is retained here.
        appContext = config.context;

        // reportPath and appName are read but not used later in this method.
        String reportPath = config.reportPath;
        String appName = config.appName;
        // Logger.setDebug reads debugEnabled, which Logger.init sets; calling initLogger after
        // this leaves logLevel based on the previous flag.
        Logger.setDebug(config.debugMode);

        RequestManager.init(appContext);
        // The exception interceptor is installed only in release mode, so debug crashes reach the
        // default handler.
        if (!config.debugMode) {
            // With no report path set, this becomes "null/exception".
            final String logDir = config.reportPath + "/exception";
            final ExceptionFormatter formatter = new ExceptionFormatter();
            // Each addKey is followed by its value through append; the pairs stay in this order.
            formatter.addKey("app_game_key");
            formatter.append(config.appKey);
            formatter.addKey("app_pkg_name");
            formatter.append(appContext.getPackageName());
            formatter.addKey("app_version");
            formatter.append(PackageUtils.getAppVersionName());
            formatter.addKey("sdk_version");
            formatter.append("1.6.2+97");
            formatter.addKey("sdk_name");
            formatter.append(config.sdkName);
            ExceptionInterceptor.install(logDir, "com.example.sdk",
                    "http://report.example/openapiv2/report-index.html", formatter);
        }
    }

    public static void initLogger(String appName, String reportPath) {
        Logger.init(appName, reportPath);
    }

    public static ImageLoader getRequestQueue() {
        return RequestManager.getImageLoader();
    }

    public static class SdkConfig2 {

        final Context context;
        /**
         * No builder setter exists for appName, so it stays null.
         */
        String appName;
        String appKey;
        boolean debugMode;
        String reportPath;

        String sdkName;

        private SdkConfig2(Context context) {
            // Stores the application context so that a passed activity is not leaked.
            this.context = context.getApplicationContext();
            debugMode = false;
        }

        public static class SdkConfigBuilder {

            final SdkConfig2 config;

            public SdkConfigBuilder(Context context) {
                config = new SdkConfig2(context);
            }

            public SdkConfigBuilder setAppKey(String key) {
                config.appKey = key;
                return this;
            }

            public SdkConfigBuilder setDebugMode(boolean debugMode) {
                config.debugMode = debugMode;
                return this;
            }

            /**
             * Returns the same mutable instance; setters called after build still change it.
             */
            public SdkConfig2 build() {
                return config;
            }

            public SdkConfigBuilder setReportPath(String reportPath) {
                config.reportPath = reportPath;
                return this;
            }

            public SdkConfigBuilder setSdkName(String sdkName) {
                config.sdkName = sdkName;
                return this;
            }
        }
    }
}
