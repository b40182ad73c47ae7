/*
 * Video playback callbacks: start, error, completion, skip, bar click and mute toggle.
 */
package app.ad.listener;

public interface RewardVideoListener {

    void onStart();

    void onError(String msg);

    void onComplete();

    void onSkip();

    void onAdVideoBarClick();

    void onMuteChanged(boolean isMute);

}
