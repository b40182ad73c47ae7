package cn.m4399.operate;

import android.content.Context;

/**
 * The one-key login's start settings.
 */
public class QuickLoginParams {
    boolean debug;
    Context context;

    public void setDebug(boolean debug) {
        this.debug = debug;
    }

    public void setContext(Context context) {
        this.context = context;
    }
}
