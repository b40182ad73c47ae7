package com.ss.android.socialbase.appdownloader.util.parser;

import android.content.Context;
import android.content.pm.PackageInfo;

import java.io.File;

/**
 * Stand-in for the APK parser of a vendor ad SDK's download library: hands the file to the
 * PackageManager's archive parser.
 */
public class ApkParser {

    /** Null when the file is not a readable APK. */
    public static PackageInfo parsePackageInfo(Context context, File apk, int flags) {
        return context.getPackageManager().getPackageArchiveInfo(apk.getPath(), flags);
    }
}
