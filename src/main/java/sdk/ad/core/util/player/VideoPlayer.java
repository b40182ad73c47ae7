/*
 * Wraps a MediaPlayer with two flags. prepared is set by onPrepared, and playWhenPrepared is set
 * by play and cleared by pause and release. A play call made before preparation only records the
 * request, and onPrepared then calls play again to start. A pause made before preparation cancels
 * that request. setVideoUrl starts the asynchronous preparation.
 */
package sdk.ad.core.util.player;

import android.media.AudioManager;
import android.media.MediaPlayer;

/**
 * A MediaPlayer that buffers a video url at once, plays it as soon as it is prepared if play was
 * asked for, and reports playing, pauses and completion to its listener.
 */
public class VideoPlayer implements MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener {
    private final MediaPlayer mediaPlayer = new MediaPlayer();
    private PlayerStateListener stateListener;
    private boolean prepared;
    private boolean playWhenPrepared;

    public VideoPlayer() {
        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        mediaPlayer.setOnPreparedListener(this);
        mediaPlayer.setOnCompletionListener(this);
    }

    /**
     * Errors from setDataSource or prepareAsync, such as a bad url or a second call in the wrong
     * player state, are wrapped in PlayerException.
     */
    public void setVideoUrl(String url) throws PlayerException {
        try {
            mediaPlayer.setDataSource(url);
            mediaPlayer.prepareAsync();
        } catch (Exception e) {
            throw new PlayerException(e);
        }
    }

    public void setSurface(SurfaceDisplay display) {
        display.attach(mediaPlayer);
    }

    public void setStateListener(PlayerStateListener stateListener) {
        this.stateListener = stateListener;
    }

    public void setOnErrorListener(MediaPlayer.OnErrorListener listener) {
        mediaPlayer.setOnErrorListener(listener);
    }

    public void setMuted(boolean muted) {
        float volume = muted ? 0f : 1f;
        mediaPlayer.setVolume(volume, volume);
    }

    public boolean isPrepared() {
        return prepared;
    }

    public void play() {
        playWhenPrepared = true;
        // The isPlaying check stops repeated play calls from reporting PLAYING again.
        if (prepared && !mediaPlayer.isPlaying()) {
            mediaPlayer.start();
            if (stateListener != null) {
                stateListener.onPlaying(PlayerState.PLAYING);
            }
        }
    }

    /**
     * Resume is the same as play: it sets the same flag and makes the same listener call.
     */
    public void resume() {
        play();
    }

    public void pause() {
        playWhenPrepared = false;
        // Only a prepared player that is playing is paused and reported; in any other case only
        // the flag is cleared.
        if (prepared && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
            if (stateListener != null) {
                stateListener.onPaused(PlayerState.PAUSED);
            }
        }
    }

    public void release() {
        // Clearing the flags makes isPrepared report false after release and stops a pending play
        // request.
        prepared = false;
        playWhenPrepared = false;
        mediaPlayer.release();
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        prepared = true;
        // Starts the play that was requested before preparation finished.
        if (playWhenPrepared) {
            play();
        }
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        // Completion is reported to the listener, and both flags are left as they are.
        if (stateListener != null) {
            stateListener.onCompletion(PlayerState.COMPLETED);
        }
    }
}
