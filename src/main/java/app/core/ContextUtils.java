/*
 * Static yes-or-no checks about the running app and device. Most of them use the application
 * context from SdkCore, which only SdkCore.init sets. Package lookups go through PackageUtils,
 * which returns null when a package is missing. Permission checks use a runtime check from Android
 * M on; on older releases they only test whether the manifest requests the permission.
 */
package app.core;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.support.v4.content.PermissionChecker;
import android.util.DisplayMetrics;

public class ContextUtils {

    private static boolean isAndroidM() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }

    public static boolean isActivityAlive(Activity activity) {
        return activity != null && !activity.isFinishing();
    }

    public static boolean isContextAlive(Context context) {
        // A null context, or any context that is not an Activity (the application context, for
        // example), returns false.
        return context instanceof Activity && !((Activity) context).isFinishing();
    }

    private static boolean hasRequestedPermission(Context context, String permission) {
        try {
            PackageManager pm = context.getPackageManager();
            // GET_PERMISSIONS is needed for requestedPermissions to be filled in. If the own
            // package is not found, the error is only printed and the result is false.
            PackageInfo packageInfo = pm.getPackageInfo(context.getPackageName(),
                    PackageManager.GET_PERMISSIONS);
            String[] permissions = packageInfo.requestedPermissions;
            for (String p : permissions) {
                if (permission.equals(p)) {
                    return true;
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return false;
    }

    public static boolean isIntentResolvable(Intent intent) {
        final Context context = SdkCore.getAppContext();
        return intent.resolveActivity(context.getPackageManager()) != null;
    }

    public static boolean isPackageInstalled(String packageName) {
        return PackageUtils.getPackageAppInfo(packageName) != null;
    }

    public static boolean isPackageAtLeastVersion(String packageName, int versionCode) {
        final ApplicationInfo applicationInfo = PackageUtils.getPackageAppInfo(packageName);
        final PackageInfo packageInfo = PackageUtils.getPackageInfo(packageName);
        // Both lookups must succeed before versionCode is compared inclusively. For a required
        // 100, an installed 120 or 100 passes and 99 fails.
        return applicationInfo != null && packageInfo != null && packageInfo.versionCode >= versionCode;
    }

    public static boolean hasPermissions(String... permissions) {
        // Returns false at the first permission that is not granted. An empty argument list
        // returns true.
        for (String permission : permissions) {
            if (!ContextUtils.checkPermission(SdkCore.getAppContext(), permission)) {
                return false;
            }
        }
        return true;
    }

    public static boolean isNetworkAvailable() {
        boolean netState = false;
        ConnectivityManager connectivity = (ConnectivityManager) SdkCore.getAppContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivity == null) {
            return false;
        }
        // A null result means no network is active, which counts as unavailable.
        NetworkInfo info = connectivity.getActiveNetworkInfo();
        if (info != null && info.isAvailable()) {
            netState = true;
        }
        return netState;
    }

    public static boolean isLandscape(Activity activity) {
        DisplayMetrics dm = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        int width = dm.widthPixels;
        int height = dm.heightPixels;
        // Compares the current pixel size, so a square display is not landscape. 1920 by 1080
        // counts as landscape.
        boolean isLandscape = width > height;
        return isLandscape;
    }

    private static boolean checkPermission(Context context, String permission) {
        if (isAndroidM()) {
            // On an M or later device, apps that target M or later use
            // Context.checkSelfPermission. Apps that target lower levels use the support
            // PermissionChecker.
            int api = context.getApplicationInfo().targetSdkVersion;
            return api >= Build.VERSION_CODES.M ? context.checkSelfPermission(permission) ==
                    PackageManager
                            .PERMISSION_GRANTED : PermissionChecker.checkSelfPermission(context, permission) == PackageManager
                    .PERMISSION_GRANTED;
        } else {
            // Before M, permissions are granted at install, so a permission requested in the
            // manifest is treated as granted.
            return hasRequestedPermission(context, permission);
        }
    }

}
