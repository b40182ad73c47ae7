/*
 * A string-keyed parameter map whose put returns VerifyParams, so calls can be chained.
 */
package cn.m4399.operate.account.verify;

import cn.m4399.operate.ParamMap;

/**
 * 验证参数
 */
public class VerifyParams extends ParamMap {

    /**
     * 返回当前类型。
     */
    public VerifyParams put(String key, String value) {
        super.put(key, value);
        return this;
    }

    @Override
    public ParamMap put(Object key, Object value) {
        // Non-String keys or values throw ClassCastException at this cast.
        return put((String) key, (String) value);
    }
}
