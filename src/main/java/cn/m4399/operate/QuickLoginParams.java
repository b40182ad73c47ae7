package cn.m4399.operate;

import android.content.Context;

/**
 * How QuickLogin.init runs: its context and whether it logs for debugging.
 */
public class QuickLoginParams {
    /**
     * Package-private; only SDK code reads them.
     */
    Context context;
    boolean debug;

    public void setDebug(boolean debug) {
        this.debug = debug;
    }

    public void setContext(Context context) {
        this.context = context;
    }
}
