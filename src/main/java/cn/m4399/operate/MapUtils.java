package cn.m4399.operate;

import java.util.Map;

public final class MapUtils {

    /**
     * Returns the value under key, or def when the map is null or holds no value for the key.
     */
    public static <K, V> V get(Map<K, V> map, K key, V def) {
        // A null map, or a null stored under the key, also gives def.
        V value = map != null ? map.get(key) : null;
        return value != null ? value : def;
    }
}
