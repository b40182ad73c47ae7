package cn.m4399.operate;

import java.lang.reflect.Method;

/**
 * Answers the calls made on a proxied API interface.
 */
public interface MethodDispatcher {

    /**
     * What it returns becomes the result of the proxied call.
     */
    Object dispatch(Method method, Object[] args);
}
