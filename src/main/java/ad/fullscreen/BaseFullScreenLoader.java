/*
 * Gives each platform loader its own forwarder with statistics reporting switched on.
 */
package ad.fullscreen;

public abstract class BaseFullScreenLoader implements AdFormatLoader {
    protected CallbackForwarder forwarder = new CallbackForwarder(true);

    public BaseFullScreenLoader() {
    }
}
