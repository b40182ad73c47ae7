/*
 * Holds SDK-wide configuration and the current user in static fields. A caller builds an Options
 * with a Context, which the constructor stores in the shared appContext, fills it through chained
 * setters, and passes it to init. init stores it only once, sets debug logging, starts the network
 * queue and the download receiver with appContext, and installs crash upload when asked. Readers
 * such as getOptions, getLevel and getUserInfo hand out fresh defaults while nothing is stored, so
 * code may run before init without a null check.
 */
package cn.m4399.operate;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;

import java.io.File;

import cn.m4399.operate.support.network.NetworkQueue;

public class SdkCore {
    /**
     * Written only by the Options constructor, never by init; inflateLayout, getMainDir and init's
     * start-up calls all read it, so an Options must be built before any of them.
     */
    static Context appContext;
    /**
     * Null until init runs; isDebug reads its sdkBuildType directly, so isDebug must only be
     * called after init.
     */
    private static Options options;
    private static UserInfo userInfo;

    public static class Options {
        public String appId;
        public String authority = "";
        /**
         * Filled lazily by getMainDir and cached only after the directory exists.
         */
        private String mainDir;
        public String sdkName;
        public String sdkNameAlias;
        public String sdkVersion;
        public String sdkBuildType;
        public String userAgent;
        public boolean uploadCrash = false;
        public boolean ignoreSslError = true;
        public boolean debugMode;
        public int requestCode;
        /**
         * setTheme writes this same field, so whichever of setTheme and setLevel runs last decides
         * what getLevel returns.
         */
        public int level;
        public int count;
        public boolean debuggable;
        // Whether the telecom one-key SDK may keep the account it signed in
        public boolean accountCache;
        public int port;
        public int depth;
        public int flavorLevel;
        public String sdkFlavor;
        public int enterAnim;
        public int exitAnim;
        public int popEnterAnim;
        public int popExitAnim;
        public int dialogAnimation;

        public Options(Context context) {
            // Every Options construction overwrites the shared context.
            SdkCore.appContext = context;
        }

        public Options setRequestCode(int code) {
            this.requestCode = code;
            return this;
        }

        public Options setAppId(String appId) {
            this.appId = appId;
            return this;
        }

        public Options setDebugMode(boolean debugMode) {
            this.debugMode = debugMode;
            return this;
        }

        /**
         * Prefers the app's external files dir, falls back to internal files when that is null,
         * and appends sdkName as a subdirectory. If createDirs fails, mainDir stays null, null is
         * returned and the next call tries again. Example: external dir ".../files" with sdkName
         * "demo" caches ".../files/demo".
         */
        public String getMainDir() {
            if (TextUtils.isEmpty(this.mainDir)) {
                File dir = SdkCore.appContext.getExternalFilesDir(null);
                if (dir == null) {
                    dir = SdkCore.appContext.getFilesDir();
                }
                if (FileUtils.createDirs(dir, new String[]{this.sdkName})) {
                    this.mainDir = dir.getAbsolutePath() + File.separator + this.sdkName;
                }
            }
            return this.mainDir;
        }

        public Options setPort(int port) {
            this.port = port;
            return this;
        }

        public Options setAuthority(String authority) {
            this.authority = authority;
            return this;
        }

        public Options setUploadCrash(boolean whether) {
            this.uploadCrash = whether;
            return this;
        }

        public Options setFlavorLevel(int level) {
            this.flavorLevel = level;
            return this;
        }

        public Options setSdkFlavor(String build) {
            // Kept apart from sdkBuildType, which it used to overwrite with "release".
            this.sdkFlavor = build;
            return this;
        }

        public Options setSdkBuildType(String buildType) {
            this.sdkBuildType = buildType;
            return this;
        }

        /**
         * The theme of the SDK's activities and dialog fragments, read back through getLevel().
         */
        public Options setTheme(int theme) {
            this.level = theme;
            return this;
        }

        public Options setEnterAnim(int anim) {
            this.enterAnim = anim;
            return this;
        }

        public Options setExitAnim(int anim) {
            this.exitAnim = anim;
            return this;
        }

        public Options setPopEnterAnim(int anim) {
            this.popEnterAnim = anim;
            return this;
        }

        public Options setPopExitAnim(int anim) {
            this.popExitAnim = anim;
            return this;
        }

        public Options setAnimStyle(int style) {
            this.dialogAnimation = style;
            return this;
        }

        public Options setDebuggable(boolean debuggable) {
            this.debuggable = debuggable;
            return this;
        }

        public Options setCount(int count) {
            this.count = count;
            return this;
        }

        public Options setSdkNameAlias(String name) {
            this.sdkNameAlias = name;
            return this;
        }

        public Options setDepth(int depth) {
            this.depth = depth;
            return this;
        }

        public Options setSdkName(String name) {
            this.sdkName = name;
            return this;
        }

        public Options setLevel(int level) {
            this.level = level;
            return this;
        }

        public Options setSdkVersion(String version) {
            this.sdkVersion = version;
            return this;
        }

        public Options setUserAgent(String agent) {
            this.userAgent = agent;
            return this;
        }

        @Override
        public String toString() {
            return "Options{appContext=" + SdkCore.appContext + ", appId='" + this.appId + "', authority='" + this.authority + "', sdkName='" + this.sdkName + "', sdkVersion='" + this.sdkVersion + "', sdkBuildType='" + this.sdkBuildType + "', mainDir='" + this.mainDir + "', userAgent='" + this.userAgent + "', uploadCrash=" + this.uploadCrash + ", ignoreSslError=" + this.ignoreSslError + ", debuggable=" + this.debuggable + '}';
        }
    }

    /**
     * Reads through getOptions, so before init this returns 0 from a default Options.
     */
    public static int getLevel() {
        return getOptions().level;
    }

    public static View inflateLayout(int layoutId) {
        // Inflates with no parent view, so the layout root's own layout parameters are not
        // applied; appContext must already be set.
        return LayoutInflater.from(appContext).inflate(layoutId, null);
    }

    public static void init(Options op) {
        // Makes init one-shot: once options are stored, later calls are ignored even if they carry
        // different options, and the checked appContext has usually just been set by the new
        // Options' constructor.
        if (options != null && appContext != null) {
            return;
        }
        // Logs the incoming options and the current user before the options are stored.
        Logger.logDebugFormatted("%s, %s", op, getUserInfo());
        options = op;
        Logger.setDebug(op.debuggable);
        // Both start-up calls get appContext, the context of the most recently constructed
        // Options.
        NetworkQueue.init(appContext);
        DownloadTracker.registerCompletionReceiver(appContext);
        if (op.uploadCrash) {
            CrashUploader.install();
        }
    }

    public static void log(String tag, String msg) {
        Logger.init(tag, msg);
    }

    public static Context getAppContext() {
        return appContext;
    }

    public static boolean isDebug() {
        // Compared case-insensitively, so "Debug" and "DEBUG" also count; sdkFlavor plays no part
        // here.
        return "debug".equalsIgnoreCase(options.sdkBuildType);
    }

    public static Options getOptions() {
        // Before init, setters called on the returned object are lost unless that object is passed
        // to init.
        Options options2 = options;
        // Returns a throwaway default that keeps the context set so far.
        return options2 == null ? new Options(appContext) : options2;
    }

    public static UserInfo getUserInfo() {
        UserInfo userInfo2 = userInfo;
        // Never returns null; when no user is stored, each call returns a new UserInfo whose id,
        // name and state are empty strings.
        return userInfo2 == null ? new UserInfo() : userInfo2;
    }

    public static class UserInfo {
        public String id = "";
        public String name = "";
        public String state = "";

        @Override
        public String toString() {
            return "She{name='" + this.name + "', id='" + this.id + "', state='" + this.state + "'}";
        }
    }
}
