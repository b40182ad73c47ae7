/*
 * Builds objects from a class name by reflection and keeps them in a map per cache key, so
 * repeated requests for one key share an object. Subclasses supply the class name, the expected
 * type and the key, and getOrCreate decides between returning the cached object and calling
 * instantiate.
 */
package ad.base;

import java.lang.ref.WeakReference;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.concurrent.ConcurrentHashMap;

public abstract class AdFactoryBase<T> {

    private ConcurrentHashMap<String, WeakReference<T>> instances = new ConcurrentHashMap<>();

    protected T instantiate(String clazz, Class<T> type)
            throws ClassNotFoundException, IllegalAccessException,
            InstantiationException, NoSuchMethodException,
            InvocationTargetException {
        // asSubclass throws ClassCastException when the named class does not implement type, so a
        // wrong mapping fails here.
        Class<? extends T> concrete = Class.forName(clazz).asSubclass(type);
        Constructor constructor = concrete.getDeclaredConstructor();
        // Allows a private no-argument constructor to be used; a class with no no-argument
        // constructor fails earlier with NoSuchMethodException.
        constructor.setAccessible(true);
        return (T) constructor.newInstance();
    }


    // Instances are held weakly per key and recreated once collected.
    protected T getOrCreate(String cacheKey, String clazz, Class<T> type)
            throws ClassNotFoundException, IllegalAccessException,
            InstantiationException, NoSuchMethodException,
            InvocationTargetException {
        Object instance;
        WeakReference<T> ref = instances.get(cacheKey);
        if (ref == null || ref.get() == null) {
            instance = instantiate(clazz, type);
            instances.put(cacheKey, new WeakReference((T) instance));
        } else {
            instance = ref.get();
        }
        return (T) instance;
    }
}
