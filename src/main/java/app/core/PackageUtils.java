/*
 * Wrappers over PackageManager that look up this app or any installed package through SdkCore's
 * application context. Failed lookups are logged with Logger.printErrorFormat instead of thrown.
 * They come back as null, or as an empty string from the version-name methods, so callers test the
 * return value. The own-package helpers feed this app's package name into the same getPackageInfo
 * path used for other packages.
 */
package app.core;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.view.LayoutInflater;

public class PackageUtils {

    public static ApplicationInfo getAppInfo() {
        return SdkCore.getAppContext().getApplicationInfo();
    }

    public static ApplicationInfo getPackageAppInfo(final String packageName) {
        try {
            final PackageManager packageManager = SdkCore.getAppContext().getPackageManager();
            // Flags 0 asks for basic metadata only. An unknown name is logged and yields null.
            return packageManager.getApplicationInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException ex) {
            Logger.printErrorFormat("Package with given name not found: %s", ex.getMessage());
        }

        return null;
    }

    public static LayoutInflater getLayoutInflater() {
        return LayoutInflater.from(SdkCore.getAppContext());
    }

    public static String getPackageLabel(final String packageName) {
        try {
            final PackageManager packageManager = SdkCore.getAppContext().getPackageManager();
            final PackageInfo packageInfo = packageManager.getPackageInfo(packageName, 0);
            // Any failure here is caught and yields null. That covers an unknown package or a
            // label resource that cannot be read.
            final int labelId = packageInfo.applicationInfo.labelRes;
            // Resolved against the target package's own resources.
            return packageManager.getResourcesForApplication(packageInfo.applicationInfo).getString(labelId);
        } catch (Exception ex) {
            Logger.printErrorFormat("Package with given name not found: %s", ex.getMessage());
        }

        return null;
    }

    private static PackageInfo getOwnPackageInfo() {
        return getPackageInfo(SdkCore.getAppContext().getPackageName());
    }

    public static PackageInfo getPackageInfo(String packageName) {
        try {
            final PackageManager packageManager = SdkCore.getAppContext().getPackageManager();
            return packageManager.getPackageInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException ex) {
            Logger.printErrorFormat("Package with given name not found: %s", ex.getMessage());
        }

        return null;
    }

    public static String getAppVersionName() {
        String version = "";
        try {
            final PackageInfo packageInfo = getOwnPackageInfo();
            if (packageInfo != null) {
                // Stays empty when getOwnPackageInfo returned null.
                version = packageInfo.versionName;
            }
        } catch (Exception e) {
            Logger.printErrorFormat("Get app version failed: %s", e.getMessage());
        }
        return version;
    }

    public static String getPackageVersionName(String packageName) {
        String version = "";
        try {
            // Same fallback as getAppVersionName, but for any package name.
            final PackageInfo packageInfo = getPackageInfo(packageName);
            if (packageInfo != null) {
                version = packageInfo.versionName;
            }
        } catch (Exception e) {
            Logger.printErrorFormat("Get app version failed: %s", e.getMessage());
        }
        return version;
    }
}
