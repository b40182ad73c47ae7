/*
 * Reads the CANAL_IDENTIFIER meta-data of the host app's manifest once, in init, and keeps it as
 * text. getChannelId returns "" until init runs, or when the key is absent.
 */
package cn.m4399.operate;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

/**
 * The game's distribution channel, read from the host manifest's meta-data "CANAL_IDENTIFIER";
 * empty when it has none.
 */
class ChannelProvider {
    private String channelId = "";

    void init() {
        Context context = SdkCore.getAppContext();
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle metaData = info.metaData;
            if (metaData != null && metaData.get("CANAL_IDENTIFIER") != null) {
                // get returns the raw value, so numeric meta-data such as 1024 becomes "1024".
                channelId = String.valueOf(metaData.get("CANAL_IDENTIFIER"));
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    String getChannelId() {
        return channelId;
    }
}
