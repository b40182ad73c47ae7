package cn.m4399.ad.advert.video;

import android.content.Context;
import android.media.AudioManager;

import app.core.Logger;
import app.core.SdkCore;

public class VolumeController {
    final AudioManager audioManager;
    int savedVolume;

    /**
     * The level is saved at construction. If the service is absent, audioManager stays null and
     * every other method here fails.
     */
    public VolumeController() {
        audioManager = (AudioManager) SdkCore.getAppContext().getSystemService(Context.AUDIO_SERVICE);
        if (audioManager != null)
            savedVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
    }

    /**
     * Restore volume to be original level.
     */
    public void restoreVolume() {
        // By default, we don't pass any flags, "0" takes effect.
        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, savedVolume, 0);
    }

    /**
     * Muting saves the current level first, so unmuting and restoreVolume return to the level from
     * just before muting. Muting twice in a row saves 0.
     */
    public void setSoundOn(boolean soundOn) {
        Logger.logDebugFormat(">>>>>> AdMob VideoVolume toggled: %s, current: %s"
                , soundOn, savedVolume);
        if (soundOn) {
            // By default, we don't pass any flags, "0" takes effect.
            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, savedVolume, 0);
        } else {
            savedVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, 0, 0);
        }
    }
}
