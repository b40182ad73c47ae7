/*
 * Turns one scanned file into an ApkCleanFile. It copies the folder name, name and path, then
 * parses the file as an APK through ApkParser. The item is kept in the inherited items list, with
 * its size added to totalSize, only when parsing yields a package name and accept returns true.
 */
package com.ss.android.download.api.clean;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.text.TextUtils;

import com.ss.android.socialbase.appdownloader.util.parser.ApkParser;

import java.io.File;

/**
 * apk安装文件扫描器
 */
public class ApkCleanScanner extends CleanScanner {

    public static final String TYPE_APK = "clean_apk_type";

    public void scanApk(Context context, EmptyFolderItem file) {
        if(file == null || context == null) {
            return;
        }

        ApkCleanFile cfile = new ApkCleanFile();
        cfile.setFolderName(file.getFolderName());
        cfile.setName(file.getName());
        cfile.setPath(file.getPath());
        try {
            PackageInfo packageInfo = ApkParser.parsePackageInfo(context, new File(file.getPath()), 0);
            if(packageInfo != null && !TextUtils.isEmpty(packageInfo.packageName)) {
                ApkInfo apkInfo = new ApkInfo();
                apkInfo.setName(file.getName());
                apkInfo.setPackageName(packageInfo.packageName);
                apkInfo.setVersionName(packageInfo.versionName);
                cfile.setApkInfo(apkInfo);
                boolean success = cfile.accept(file);
                // The scanner is set on the item even when accept fails, though such an item is
                // then not added to items.
                cfile.setScanner(this);
                if(success) {
                    items.add(cfile);
                    totalSize += file.getSize();
                }
            }
        } catch(Exception e) {
            // Any parsing failure is printed and swallowed, so a bad file is skipped and later
            // calls go on as normal.
            e.printStackTrace();
        }
    }

    @Override
    public String getType() {
        return TYPE_APK;
    }
}
