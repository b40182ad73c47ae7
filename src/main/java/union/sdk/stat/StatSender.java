/*
 * Sends a stat URL as a GET and logs the response body or error message under "STAT". Nothing is
 * retried or returned to the caller.
 */
package union.sdk.stat;

import app.net.HttpClient;
import app.net.ResponseCallback;
import app.net.error.HttpError;
import union.sdk.common.util.AdFailureLogger;

class StatSender {

    public static void send(String url) {
        HttpClient.getInstance().get(url, new ResponseCallback<String>() {
            @Override
            public void onSuccess(String response) {
                AdFailureLogger.log("STAT", response);
            }

            @Override
            public void onError(HttpError error) {

                // A null error is dropped, so getMessage is never called on null.
                if (error == null) {
                    return;
                }

                AdFailureLogger.log("STAT", error.getMessage());
            }
        });

    }
}
