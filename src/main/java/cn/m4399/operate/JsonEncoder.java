package cn.m4399.operate;

/**
 * Turns a value into a JSON value: arrays become lists through ArrayTypeAdapter, other values
 * stay as they are.
 */
public final class JsonEncoder {
    private static final ArrayTypeAdapter ARRAYS = new ArrayTypeAdapter();

    public static Object encode(Object value) {
        // null and any value that is not an array pass through unchanged.
        if (value != null && ARRAYS.canConvert(value.getClass())) {
            return ARRAYS.toJson(value);
        }
        return value;
    }
}
