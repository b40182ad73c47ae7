/*
 * Marker type: a SharedPreferences interface that adds no methods of its own.
 */
package app.prefs.store;

import android.content.SharedPreferences;

public interface PrefsStore extends SharedPreferences {
}
