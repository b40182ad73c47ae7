/*
 * Holds a prefix built from "porder_" and the game union, computed once when the class is loaded.
 */
package cn.m4399.operate;

import android.provider.BaseColumns;

public final class OrderDbColumns implements BaseColumns {
    public static final String PORDER_PREFIX =
            "porder_" + RechargeSettings.getInstance().getGameUnion();
}
