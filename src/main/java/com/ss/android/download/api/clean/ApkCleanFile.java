/*
 * Models an APK found while cleaning as a CleanItem that carries ApkInfo; JSON reading and writing
 * are left entirely to CleanItem, so apkInfo is not written to or read from JSON here.
 */
package com.ss.android.download.api.clean;

import android.text.TextUtils;

import org.json.JSONObject;

/**
 * apk安装文件
 */
public class ApkCleanFile extends CleanItem {

    public static final String TYPE_APK_CLEAN_FILE = "apk_clean_file";

    private ApkInfo apkInfo;

    public ApkInfo getApkInfo() {
        return apkInfo;
    }

    public void setApkInfo(ApkInfo apkInfo) {
        this.apkInfo = apkInfo;
    }

    @Override
    public void fromJson(JSONObject json) {
        super.fromJson(json);
    }

    @Override
    public String getName() {
        // Prefers the parsed APK's name, and falls back to CleanItem's name when apkInfo is null
        // or its name is empty.
        if(apkInfo != null && !TextUtils.isEmpty(apkInfo.getName())) {
            return apkInfo.getName();
        }
        return super.getName();
    }

    @Override
    public JSONObject toJson() {
        return super.toJson();
    }

    @Override
    public String getType() {
        return TYPE_APK_CLEAN_FILE;
    }
}
