package sdk.ad.core.util.player;

/**
 * A video that the player cannot open.
 */
public class PlayerException extends Exception {
    public PlayerException(Throwable cause) {
        // The cause must not be null, since its message becomes this exception's message.
        super(cause.getMessage(), cause);
    }
}
