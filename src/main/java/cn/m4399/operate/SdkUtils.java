package cn.m4399.operate;

/**
 * The one-key login server, the game's package and the signature its requests carry.
 */
public class SdkUtils {
    public static String getHost() {
        // Fixed; every one-key login request goes to this host.
        return "https://m.sdk-api.example";
    }

    public static String getPackageName() {
        return SdkCore.getAppContext().getPackageName();
    }

    /**
     * @return the digest of the values joined in the given order.
     */
    public static String sign(String... values) {
        StringBuilder text = new StringBuilder();
        for (String value : values) {
            // A null value counts as "", and values are joined with no separator, so ("ab", "c")
            // and ("a", "bc") sign the same. The order of the values matters.
            text.append(value == null ? "" : value);
        }
        return Checksums.digest(text.toString());
    }
}
