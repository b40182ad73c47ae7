package cn.m4399.ad.api;

/**
 * Callbacks of a video ad; override what you need. A video error is an error of the ad.
 */
public class VideoAdListener implements AdListener {
    @Override
    public void onError(String message) {
    }

    public void onVideoError(String message) {
        onError(message);
    }

    public void onVideoStart() {
    }

    public void onVideoShown() {
    }

    public void onVideoFinish() {
    }

    public void onVideoClick() {
    }

    public void onCloseRejected() {
    }

    public void onShown() {
    }

    public void onAdClosed() {
    }
}
