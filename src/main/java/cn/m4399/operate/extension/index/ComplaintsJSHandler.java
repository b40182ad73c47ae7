package cn.m4399.operate.extension.index;

import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Keep;
import android.webkit.JavascriptInterface;

/**
 * The complaint page's "CommitComplaintsSuccess" object: the page calls onCommitSuccess once the
 * complaint is sent, and the listener hears it on the main thread.
 */
@Keep
public class ComplaintsJSHandler {
    private ResultListener listener;

    public void setListener(ResultListener listener) {
        this.listener = listener;
    }

    @JavascriptInterface
    public void onCommitSuccess() {
        // The page calls on its own thread; the listener closes views.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // The listener is read when the post runs, so one set or cleared after the call
                // counts.
                if (listener != null) {
                    listener.onSuccess();
                }
            }
        });
    }

    public interface ResultListener {
        void onSuccess();
    }
}
