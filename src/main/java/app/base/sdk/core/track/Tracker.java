package app.base.sdk.core.track;

import android.content.Context;

import app.core.SdkCore;

/**
 * Records one-off events, such as an app's install or activation, under a namespace that is also
 * the name of the preferences that keep them: a recorded key holds the time it was recorded.
 */
public class Tracker {
    private static final Tracker instance = new Tracker();

    /**
     * Both arguments are ignored and the same instance is always returned; record() takes the
     * namespace and key.
     */
    public static Tracker get(String namespace, String key) {
        return instance;
    }

    public void record(String namespace, String key) {
        // apply() writes in the background. Recording the same key again overwrites its time.
        SdkCore.getAppContext().getSharedPreferences(namespace, Context.MODE_PRIVATE)
                .edit().putLong(key, System.currentTimeMillis()).apply();
    }
}
