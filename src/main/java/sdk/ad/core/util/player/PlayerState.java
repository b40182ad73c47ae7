package sdk.ad.core.util.player;

/**
 * The state a player reports to its listener.
 */
public enum PlayerState {
    /**
     * Each value goes only with its own listener method, for example PLAYING with onPlaying.
     */
    PLAYING, PAUSED, COMPLETED
}
