/*
 * Lifecycle callbacks for resume, pause and stop, plus a download failure by file type.
 */
package app.ad.listener;

public interface InterstitialAdListener {
    void onResume();

    void onPause();

    void onStop();

    void onDownloadFail(String fileType);
}
