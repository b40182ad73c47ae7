/*
 * Reports an error string to an ad listener, falling back to a toast or a log.
 */
package cn.m4399.ad.advert.video;

import android.widget.Toast;

import cn.m4399.ad.api.AdListener;
import app.core.Logger;
import app.core.ResourceHelper;
import app.core.SdkCore;

class VideoUtils {
    public static void notifyError(AdListener listener, int stringId) {
        // With a listener it gets the resolved text; without one it gets a toast if the app
        // context exists, otherwise a log line.
        if (listener != null) {
            listener.onError(ResourceHelper.getString(stringId));
        } else {
            if (SdkCore.getAppContext() != null) {
                Toast.makeText(SdkCore.getAppContext(), stringId, Toast.LENGTH_SHORT).show();
            } else {
                Logger.printError("Unknown error, but not listener and toast invalid");
            }
        }
    }
}
