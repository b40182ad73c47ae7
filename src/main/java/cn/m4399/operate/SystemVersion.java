package cn.m4399.operate;

import android.os.Build;

/**
 * The device's system version and model.
 */
public class SystemVersion {
    /**
     * Read once, when the class loads.
     */
    public static final int sdkInt = Build.VERSION.SDK_INT;
    public static final String MODEL = Build.MODEL;
    public static final String VERSION = Build.VERSION.RELEASE;
}
