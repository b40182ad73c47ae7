/*
 * Initializes one ad platform's SDK from a context and its platform data.
 */
package app.init2;

import android.content.Context;

import app.ad.model.PlatformData;

public interface SdkInitializer {
    void initialize(Context context, PlatformData data);
}
