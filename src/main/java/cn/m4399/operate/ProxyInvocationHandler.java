/*
 * Forwards every method called on a dynamic proxy to a MethodDispatcher, passing the Method and
 * its arguments, and returns whatever the dispatcher returns.
 */
package cn.m4399.operate;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;

public final class ProxyInvocationHandler implements InvocationHandler {
    protected MethodDispatcher delegate;

    public ProxyInvocationHandler(ApiClient _client, Class<?> _interface, MethodDispatcher _match) {
        this.delegate = _match;
    }

    @Override
    public final Object invoke(Object proxy, Method method, Object[] args) {
        return this.delegate.dispatch(method, args);
    }
}
