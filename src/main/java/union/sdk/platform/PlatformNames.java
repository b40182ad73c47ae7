/*
 * Maps platform code strings to display names and lists the codes that the config parser reads.
 */
package union.sdk.platform;

public final class PlatformNames {

    /**
     * Compares the literal string, so a null code or an unlisted one such as "2" falls through to
     * "other".
     */
    public static final String toPlatformName(String platformCode) {
        if ("1".equals(platformCode))
            return "GDT";
        else if ("3".equals(platformCode))
            return "MTG";
        else if ("4".equals(platformCode))
            return "MEDIA_4399";
        else if ("5".equals(platformCode))
            return "TOUTIAO";
        else if ("6".equals(platformCode))
            return "KUAISHOU";
        return "other";
    }

    public static final String[] getPlatformCodes() {
        return new String[]{
                "1",
                "3",
                "4",
                "5",
                "6"
        };
    }

}
