/*
 * Extends the SharedPreferences editor so it can store Serializable values under a key.
 */
package app.prefs.store;

import android.content.SharedPreferences;

import java.io.Serializable;

public interface PrefsEditor extends SharedPreferences.Editor {
    PrefsEditor putSerializable(String key, Serializable serializable);
}
