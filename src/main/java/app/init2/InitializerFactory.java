/*
 * Maps a platform name to an SdkInitializer class and creates it by reflection, caching instances
 * by class name so repeated requests can reuse one object. createInitializer returns null for a
 * null platformData, and it logs and returns null when creation throws an exception, including for
 * an unknown name.
 */
package app.init2;

import app.init.platform.GdtSdkInitializer;
import app.init.platform.KsSdkInitializer;
import app.init.platform.M4399SdkInitializer;
import app.init.platform.MintegralSdkInitializer;
import app.init.platform.TouTiaoSdkInitializer;
import app.ad.model.PlatformData;
import union.sdk.common.util.Logger;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;

public class InitializerFactory {

    private static class SingletonHolder {
        public static final InitializerFactory INSTANCE = new InitializerFactory();
    }

    /**
     * Values are reachable only through weakly held keys, so a cached initializer may be dropped
     * and instantiated again on a later request.
     */
    private static Map<String, SdkInitializer> initializers = new WeakHashMap<>();

    /**
     * Name to class-name table; its keys match InitDispatcher's supported ids.
     */
    private static Map<String, String> classNames = new HashMap<>();

    static {
        classNames.put("1", GdtSdkInitializer.class.getName());
        classNames.put("3", MintegralSdkInitializer.class.getName());
        classNames.put("4", M4399SdkInitializer.class.getName());
        classNames.put("5", TouTiaoSdkInitializer.class.getName());
        classNames.put("6", KsSdkInitializer.class.getName());
    }

    private InitializerFactory() {}

    public static InitializerFactory getInstance(){
        return SingletonHolder.INSTANCE;
    }

    public SdkInitializer createInitializer(final PlatformData platformData) {
        if (platformData == null){
            return null;
        }

        SdkInitializer sdkInitializer = null;
        try {
            // An unknown name gives a null class name; the cache lookup misses and
            // Class.forName(null) throws NullPointerException, which the catch below turns into a
            // logged null result.
            sdkInitializer = getInitializer(classNames.get(platformData.name));
            Logger.debug("InitializeFactory", "InitializeSDK instantiate success");
        } catch (Exception e) {
            Logger.error("InitializeFactory",
                    "InitializeSDK instantiate failed," + e.getMessage());
        }

        return sdkInitializer;
    }

    private SdkInitializer getInitializer(String className) throws ClassNotFoundException, IllegalAccessException, InstantiationException, NoSuchMethodException, InvocationTargetException {
        SdkInitializer sdkInitializer;
        // On a miss the new instance is stored before returning, so later calls with the same
        // class name get it while the entry survives.
        if (initializers.get(className) == null) {
            sdkInitializer = instantiate(className, SdkInitializer.class);
            initializers.put(className, sdkInitializer);
        }else {
            sdkInitializer = initializers.get(className);
        }
        return sdkInitializer;
    }

    protected SdkInitializer instantiate(String className, Class<SdkInitializer> type) throws ClassNotFoundException, IllegalAccessException, InstantiationException, NoSuchMethodException, InvocationTargetException {
        Class<?> clazz = Class.forName(className);
        // asSubclass throws ClassCastException if the class does not implement SdkInitializer, and
        // createInitializer's catch logs it.
        Class<? extends SdkInitializer> sdkInitializerType = clazz.asSubclass(type);
        Constructor<? extends SdkInitializer> constructor = sdkInitializerType
                .getDeclaredConstructor(new Class[] {});
        // the constructor may not be public
        constructor.setAccessible(true);
        return constructor.newInstance(new Object[] {});
    }
}
