package union.sdk.common.util;

public final class ClassUtil {

    /**
     * True when the named class cannot be loaded, i.e. the vendor SDK is not in the app.
     */
    public static boolean isClassMissing(String className) {
        try {
            Class.forName(className);
            return false;
        } catch (Throwable e) {
            return true;
        }
    }
}
