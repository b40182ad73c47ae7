/*
 * A LinkedHashMap, so both text forms list entries in insertion order. putParam returns the map so
 * that puts can be chained. toJson writes each pair with a non-null key into a JSON object and
 * only prints a JSONException. toPairString formats each pair with a pattern and joins them with a
 * divider: by default {a=1, b=2} gives "'a'='1', 'b'='2'". An empty first pattern keeps the
 * default, and the divider may be empty.
 */
package cn.m4399.operate;

import android.text.TextUtils;

import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONStringer;

/**
 * 扩展Map，提供链式添加和字符串输出
 */
public class ParamMap<K, V> extends LinkedHashMap<K, V> {

    /**
     * Put the key-value pair into the map, and return the map itself.
     *
     * @param key   the key.
     * @param value the value.
     * @return the map.
     */
    public ParamMap<K, V> putParam(K key, V value) {
        put(key, value);
        return this;
    }

    public String toJson() {
        JSONStringer object = new JSONStringer();
        try {
            object.object();
            for (Map.Entry<K, V> pair : entrySet()) {
                if (pair.getKey() == null || pair.getKey() == null) continue;
                object.key(String.valueOf(pair.getKey())).value(pair.getValue());
            }
            object.endObject();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return object.toString();
    }

    public String toPairString(String... patterns) {
        StringBuilder builder = new StringBuilder();
        String pairPattern = "'%s'='%s'";
        String divider = ", ";

        if (patterns.length >= 1 && !TextUtils.isEmpty(patterns[0])) pairPattern = patterns[0];
        if (patterns.length >= 2) divider = patterns[1];

        for (Map.Entry<K, V> pair : entrySet()) {
            String keyValue = String.format(pairPattern, pair.getKey(), pair.getValue());
            if (builder.length() != 0) builder.append(divider);
            builder.append(keyValue);
        }

        return builder.toString();
    }
}
