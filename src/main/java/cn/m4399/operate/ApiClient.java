package cn.m4399.operate;

/**
 * The client an API proxy is made for; ProxyInvocationHandler takes it and calls nothing on it.
 */
public interface ApiClient {
}
