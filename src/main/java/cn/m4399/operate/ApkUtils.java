package cn.m4399.operate;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Process;
import android.support.v4.content.FileProvider;

import java.io.File;

/**
 * Package queries and APK install for the host app.
 */
public class ApkUtils {
    private static Context context() {
        return SdkCore.getAppContext();
    }

    /**
     * Null when the package is not installed.
     */
    public static PackageInfo getPackageInfo(String pkg) {
        try {
            return context().getPackageManager().getPackageInfo(pkg, 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    public static boolean isInstalled(String pkg) {
        return getPackageInfo(pkg) != null;
    }

    public static ApplicationInfo getApplicationInfo() {
        return context().getApplicationInfo();
    }

    public static int getVersionCode() {
        PackageInfo info = getPackageInfo(context().getPackageName());
        // 0 when the package info of the app itself can't be read.
        return info != null ? info.versionCode : 0;
    }

    public static String getGameVersion() {
        PackageInfo info = getPackageInfo(context().getPackageName());
        return info != null ? info.versionName : "";
    }

    /**
     * True when the package manager can read the file as an APK.
     */
    public static boolean isValidApk(String path) {
        // getPackageArchiveInfo parses the file; a file it can't read as an APK gives null.
        return path != null && new File(path).isFile()
                && context().getPackageManager().getPackageArchiveInfo(path, 0) != null;
    }

    /**
     * Opens the system installer for the file; false when the file is missing or nothing opens it.
     */
    public static boolean installApk(File apk) {
        if (apk == null || !apk.isFile()) {
            return false;
        }
        // The authority below must match the manifest's provider, package name plus
        // ".m4399.fileprovider", or getUriForFile throws IllegalArgumentException.
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // From Android 7 a file is handed to another app through the FileProvider of the manifest.
        Uri uri = Build.VERSION.SDK_INT >= 24
                ? FileProvider.getUriForFile(context(), context().getPackageName() + ".m4399.fileprovider", apk)
                : Uri.fromFile(apk);
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        // NEW_TASK is needed to start from the application context; the grant lets the installer
        // read the content URI.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        try {
            context().startActivity(intent);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    public static void exitApp(Activity activity) {
        if (activity != null) {
            activity.finish();
        }
        // The process is killed even when activity is null; finishing alone would leave other
        // activities and services running.
        Process.killProcess(Process.myPid());
    }
}
