package cn.m4399.operate;

/**
 * Turns values of the classes it can convert into JSON values.
 */
public interface ToJsonConverter {

    Object toJson(Object obj);

    /**
     * Whether toJson handles values of this class.
     */
    boolean canConvert(Class<?> cls);
}
