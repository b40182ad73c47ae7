package cn.m4399.operate;

import android.text.TextUtils;

/**
 * The one-key login server's host, the app's package and the signature of the values sent there.
 */
public class SdkUtils {
    public static String getHost() {
        return "https://m.sdk-api.example";
    }

    public static String getPackageName() {
        return SdkCore.getAppContext().getPackageName();
    }

    /**
     * @return the MD5 of the values joined by "|", in the given order.
     */
    public static String sign(String... values) {
        return Checksums.digest(TextUtils.join("|", values));
    }
}
