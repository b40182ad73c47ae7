package ad.message;

import union.sdk.platform.PlatformNames;

/**
 * 错误信息
 */
public class ErrorMessages {


    /**
     * 第三方广告平台 SDK 未集成
     * @param platform  广告平台名称
     * @return 错误信息
     */
    public static String platformNotFoundMessage(String platform) {
        return "Can not find target platform sdk. The target platform is " + PlatformNames.toPlatformName(platform);
    }

    /**
     * 第三方广告平台 SDK 未集成
     * @param className 广告类名
     * @return 错误信息
     */
    public static String classNotFoundMessage(String className) {
        return "Can not find target platform sdk. The class name is " + className;
    }

    /**
     * 广告加载失败信息
     * @param prefix    广告类型
     * @param errorCode 错误码，-1 表示无错误码
     * @param message   错误信息
     * @return 错误信息
     */
    public static String loadFailedMessage(String prefix, int errorCode, String message) {
        // With prefix "Banner", code 5 and message "x", this gives "Banner ad load failed, error
        // code = 5, message = x". A code of -1 leaves out the error code part.
        return prefix + (errorCode == -1
                ? String.format(" ad load failed, message = %s", message)
                : String.format(" ad load failed, error code = %d, message = %s", errorCode, message));
    }

    /**
     * 广告加载失败信息
     * @param prefix    广告类型
     * @param message   错误信息
     * @return 错误信息
     */
    public static String loadFailedMessage(String prefix, String message) {
        // Passes -1 so that the message carries no error code.
        return loadFailedMessage(prefix, -1, message);
    }

}
