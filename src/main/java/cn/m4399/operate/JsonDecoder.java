package cn.m4399.operate;

/**
 * Reads a JSON value as the given class: arrays through ArrayTypeAdapter, numbers at the width the
 * class asks for, other values as they are.
 */
public final class JsonDecoder {
    private static final ArrayTypeAdapter ARRAYS = new ArrayTypeAdapter();

    public static Object decode(Object value, Class<?> type) {
        if (value == null) {
            return null;
        }
        // Arrays are checked before any number handling.
        if (ARRAYS.canConvert(type)) {
            return ARRAYS.fromJson(value, type);
        }
        if (value instanceof Number) {
            Number number = (Number) value;
            // Narrowing truncates: 3.9 read as int gives 3, and a long past the int range wraps.
            // Other classes get the value unchanged.
            if (type == int.class || type == Integer.class) return number.intValue();
            if (type == long.class || type == Long.class) return number.longValue();
            if (type == double.class || type == Double.class) return number.doubleValue();
            if (type == float.class || type == Float.class) return number.floatValue();
        }
        return value;
    }
}
