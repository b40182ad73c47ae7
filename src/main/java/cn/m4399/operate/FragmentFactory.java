package cn.m4399.operate;

/**
 * Creates an instance of a class through its no-argument constructor; null when it can't.
 */
public class FragmentFactory {
    /**
     * Any failure gives null after printing the trace: no no-argument constructor, an abstract
     * class, or a throwing constructor.
     */
    public static <T> T create(Class<T> clazz) {
        try {
            // Models are often package-private nested classes, so the constructor is opened first.
            java.lang.reflect.Constructor<T> constructor = clazz.getDeclaredConstructor();
            constructor.setAccessible(true);
            return constructor.newInstance();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
