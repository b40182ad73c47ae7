package cn.m4399.ad.api;

/**
 * Receives the failures of an ad.
 */
public interface AdListener {
    void onError(String message);
}
