/*
 * Checks that a call on a dynamic proxy built with ProxyInvocationHandler reaches the
 * MethodDispatcher together with the invoked Method.
 */
package cn.m4399.operate;

import static org.junit.Assert.assertEquals;

import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.concurrent.Callable;

import org.junit.Test;

public class ProxyInvocationHandlerTest {

    @Test
    public void proxiedCallsGoToTheDispatcher() throws Exception {
        MethodDispatcher dispatcher = new MethodDispatcher() {
            @Override
            public Object dispatch(Method method, Object[] args) {
                return method.getName();
            }
        };
        Callable<?> api = (Callable<?>) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{Callable.class}, new ProxyInvocationHandler(null, Callable.class, dispatcher));
        // The dispatcher echoes the method name, so getting "call" back shows Callable.call was
        // routed through it.
        assertEquals("call", api.call());
    }
}
