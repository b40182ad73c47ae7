package cn.m4399.operate;

import java.lang.reflect.Type;

/**
 * Turns JSON values into values of the classes it can convert.
 */
public interface FromJsonConverter {

    /**
     * Meant only for classes that canConvert accepts. JsonDecoder checks that first.
     */
    Object fromJson(Object obj, Type type);

    boolean canConvert(Class<?> cls);
}
