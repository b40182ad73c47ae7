/*
 * A serializable string-to-string map: get returns null for a missing key, and put replaces any
 * existing value.
 */
package cn.m4399.operate;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class StringStore implements Serializable {
	private Map<String, String> values = new HashMap<String, String>();

	public String get(String key) {
		return values.get(key);
	}

	public void put(String key, String value) {
		values.put(key, value);
	}
}
