package cn.m4399.operate;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 验证 JSON 对象内容，确保对象的字段内容符合要求.<br>
 * 可以验证对象指定字段的值是否存在、是否符合预期、是否为空.<br>
 */
public class JsonValidator {

    // 自定义验证规则，验证 json 中的一个对象的内容是否有效。
    private static abstract class Rule {
        // 要验证的字段路径，可以是多层级的，验证最后一个字段的值，其余字段用以构造路径。
        final String[] keys;

        /**
         * The array is kept as given. With a null or empty array, findObject returns null and
         * validate reports the rule as failed.
         */
        Rule(String[] keys) {
            this.keys = keys;
        }

        /**
         * This assumes at least one key. validate rejects empty key arrays before check runs, so
         * this line is not reached with an empty array.
         */
        String getLastKey() {
            return keys[keys.length - 1];
        }

        /** 指定验证标准，由子类决定如何验证. */
        abstract boolean check(JSONObject target);
    }

    // 校验 json 对象中的指定字段的值是否等于期望值
    private static class ValueRule extends Rule {
        final Object expected;// 期望对象字段的值，验证实际值和期望值是否相等

        ValueRule(Object expected, String[] keys) {
            super(keys);
            this.expected = expected;
        }

        @Override
        boolean check(JSONObject target) {
            // opt gives null for a missing key, so a missing field matches a null expected value.
            Object value = target.opt(getLastKey());

            // A string value is compared with the expected value's text, so an expected 1 matches
            // "1". A null expected value is compared as the text "null".
            if (value instanceof String) {
                return value.equals(String.valueOf(expected));
            }

            // Other values use equals, so Integer 1 does not match Long 1.
            if ((expected == null && value == null)
                    || (expected != null && expected.equals(value))) {
                return true;
            }
            return false;
        }
    }

    // 校验字段是否存在
    private static class ExistsRule extends Rule {
        ExistsRule(String[] keys) {
            super(keys);
        }

        @Override
        public boolean check(JSONObject target) {
            Object value = target.opt(getLastKey());
            return value != null;
        }
    }

    // 校验字段是否为空
    private static class NonEmptyRule extends Rule {
        NonEmptyRule(String[] keys) {
            super(keys);
        }

        @Override
        public boolean check(JSONObject target) {
            Object value = target.opt(getLastKey());
            if (value == null) return false;
            // An empty string fails, but a string of spaces passes.
            if (value instanceof String) return !TextUtils.isEmpty(String.valueOf(value));
            if (value instanceof JSONArray) return ((JSONArray) value).length() > 0;
            // any other non-null value counts as non empty
            return true;
        }
    }

    private final List<Rule> rules = new ArrayList<>();

    /**
     * 按路径查找 json 中的对象.
     */
    private JSONObject findObject(JSONObject src, String... keys) {
        // Without keys there is no path, so validate logs the rule as failed.
        if (keys == null || keys.length <= 0) return null;

        JSONObject target = src;
        // This walks every key but the last. For ("info", "uid") it returns
        // src.optJSONObject("info"), and check then reads "uid" from it. With a single key it
        // returns src itself.
        for (int i = 0; i < keys.length - 1; i++) {
            if (target == null) {
                return null;
            }
            target = target.optJSONObject(keys[i]);
        }
        return target;
    }

    /**
     * Add rule, check if the value of a json object equals the expected value.
     */
    public JsonValidator addValueRule(Object expectedValue, String... keys) {
        rules.add(new ValueRule(expectedValue, keys));
        return this;
    }

    /**
     * Add rule, check if given json objects exist, e.g. if key 'uid' exists in
     * the JSON object {'msg': 'succ', 'info': { 'uid': 123456, 'name':
     * 'xxxxx'}}.
     */
    public JsonValidator addExistsRule(String... keys) {
        rules.add(new ExistsRule(keys));
        return this;
    }

    /**
     * Add rule, check if given json objects are non empty, e.g. a non-empty string or a
     * {@link JSONArray} with length > 0.
     * 验证指定的 json 字段是否为空。
     */
    public JsonValidator addNonEmptyRule(String... keys) {
        rules.add(new NonEmptyRule(keys));
        return this;
    }

    /**
     * Rules run in the order they were added and stop at the first failure. With no rules, any src
     * passes, even null.
     */
    public boolean validate(JSONObject src) {
        if (rules.size() <= 0) {
            return true;
        }

        for (Rule rule : rules) {
            // A missing parent object fails here before check runs. The error log then names the
            // whole path.
            JSONObject target = findObject(src, rule.keys);
            if (target == null) {
                Logger.logErrorFormatted("Retrieve '%s' on src failed", Arrays.toString(rule.keys));
                return false;
            }
            if (!rule.check(target)) {
                Logger.logErrorFormatted("Check '%s' not passed, expect %s", Arrays.toString(rule.keys), rule.getClass().getSimpleName());
                return false;
            }
        }
        return true;
    }
}
