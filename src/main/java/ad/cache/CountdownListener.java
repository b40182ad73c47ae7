/*
 * Single-method callback that receives a long time and an int advert code.
 */
package ad.cache;

public interface CountdownListener {
    void onCountdown(long time, int advertCode);
}
