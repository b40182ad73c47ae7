/*
 * Holds an APK's basic details as plain mutable fields: icon, name, package name and version name.
 * ApkCleanScanner fills name, package name and version name from the parsed package and leaves
 * icon unset, so icon stays null until setIcon is called.
 */
package com.ss.android.download.api.clean;

import android.graphics.drawable.Drawable;

/**
 * Apk基本信息
 */
public class ApkInfo {

    private Drawable icon;

    private String name;

    private String packageName;

    private String versionName;

    public String getName() {
        return name;
    }

    public void setIcon(Drawable icon) {
        this.icon = icon;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public String getVersionName() {
        return versionName;
    }

    public void setVersionName(String versionName) {
        this.versionName = versionName;
    }

    public Drawable getIcon() {
        return icon;
    }
}
