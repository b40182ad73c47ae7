/*
 * Callback pair: announces that work has started, then reports progress values.
 */
package app.callback;

public interface ProgressListener {

    void onStart();

    void onProgress(int progress);
}
