/*
 * Callbacks tracking a video ad's playback: start, error, resume, pause, skip and completion.
 */
package app.ad.listener;

public interface VideoAdCallback {

    void onStart();

    void onError(String msg);

    void onResume();

    /**
     * 视频暂停
     */
    void onPause();

    /**
     * 跳过
     */
    void onSkip();

    /**
     * 视频播放完成回调
     */
    void onVideoAdComplete();


}
