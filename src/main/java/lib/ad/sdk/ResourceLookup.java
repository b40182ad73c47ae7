package lib.ad.sdk;

import android.content.Context;

import java.lang.reflect.Field;

import app.core.SdkCore;

/**
 * Fills a resource holder's static int fields with the ids of the resources of the same name, so
 * the module's resources resolve in whatever package hosts it.
 */
final class ResourceLookup {
    /**
     * Only public fields are filled, and each must be static, non-final and int; a final field
     * throws IllegalAccessException, rethrown here as IllegalStateException.
     */
    static void fill(Class<?> holder, String type) {
        // Called from static initializers, so a null context here fails that class's
        // initialization and every later use of the class.
        Context context = SdkCore.getAppContext();
        for (Field field : holder.getFields()) {
            try {
                field.setInt(null, context.getResources()
                        .getIdentifier(field.getName(), type, context.getPackageName()));
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
    }
}
