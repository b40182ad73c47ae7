package cn.m4399.operate.pay.net.http;

import cn.m4399.operate.ParamMap;

/**
 * The parameters of a pay request, in the order they were put.
 */
public class PayRequest extends ParamMap<String, Object> {
}
