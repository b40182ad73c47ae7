/*
 * Holds a name read from JSON. parse fills this instance and returns it, or returns a fresh
 * unnamed instance when given null.
 */
package cn.m4399.operate.dialog;

import org.json.JSONObject;

public class JsFunction {
    private String name;

    public JsFunction parse(JSONObject root) {
        if (root == null) {
            return new JsFunction();
        }

        name = root.optString("name", "");
        root.optString("func", "");

        return this;
    }

    public String getName() {
        return name;
    }
}
