/*
 * Keeps a small recharge history as strings in a PropertiesStore ("rec_config", "history"): the
 * number of recorded recharges and the last pay type. init must run before any read or write,
 * because store starts null. enabled is only an in-memory flag and is not persisted.
 */
package cn.m4399.operate;

import android.content.Context;

import cn.m4399.operate.pay.util.PropertiesStore;

public class RechargeRecord {
    private static PropertiesStore store;
    private static boolean enabled;

    private static String readValue(String key, String defaultValue) {
        return store.getOrDefault(key, defaultValue);
    }

    /**
     * Read then write: a stored "2" becomes "3", and a missing value becomes "1".
     */
    public static void incrementTimes() {
        writeValue("times", String.valueOf(getTimes() + 1));
    }

    public static void setPayType(int payType) {
        writeValue("type", String.valueOf(payType));
    }

    public static void init(Context context) {
        store = new PropertiesStore(context, "rec_config", "history");
    }

    public static void setEnabled(boolean enabled) {
        RechargeRecord.enabled = enabled;
    }

    public static int getTimes() {
        String value = readValue("times", null);
        if (null == value) {
            return 0;
        }

        return TextUtil.parseInt(value, 0);
    }

    private static void writeValue(String key, String value) {
        store.put(key, value);
    }

    /**
     * Returns 68 when nothing is stored, and 68 is also the fallback passed to parseInt.
     */
    public static int getPayType() {
        String value = readValue("type", null);
        if (null == value) {
            return 68;
        }

        return TextUtil.parseInt(value, 68);
    }

    public static boolean isEnabled() {
        return enabled;
    }
}
