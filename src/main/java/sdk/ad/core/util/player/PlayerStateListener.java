/*
 * VideoPlayer calls these on start, pause and completion, passing the matching PlayerState.
 */
package sdk.ad.core.util.player;

/**
 * Follows a player's playback.
 */
public interface PlayerStateListener {
    void onPlaying(PlayerState currentState);

    void onPaused(PlayerState currentState);

    void onCompletion(PlayerState currentState);
}
