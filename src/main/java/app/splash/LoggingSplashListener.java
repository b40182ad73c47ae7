/*
 * Logs each splash event under a fixed tag, then forwards it to the wrapped listener if there is
 * one. SplashAdController puts one of these in front of the caller's listener, so every outcome
 * that reaches the caller is also logged. A null downstream is allowed, and then each method only
 * logs.
 */
package app.splash;

import ad.base.AdListenerBase;
import app.ad.listener.SplashAdListener;
import union.sdk.common.util.Logger;

public class LoggingSplashListener extends AdListenerBase implements SplashAdListener {
    private SplashAdListener downstream;

    public LoggingSplashListener(SplashAdListener downstream) {
        this.downstream = downstream;
    }

    @Override
    public void onSplashClicked() {
        Logger.info("au4399-splash", "splash ad click");
        if (downstream != null) {
            downstream.onSplashClicked();
        }
    }

    @Override
    public void onSplashDismissed() {
        Logger.info("au4399-splash", "splash ad dismissed");
        if (downstream != null) {
            downstream.onSplashDismissed();
        }
    }

    @Override
    public void onSplashExposure() {
        Logger.info("au4399-splash", "splash ad show");
        if (downstream != null) {
            downstream.onSplashExposure();
        }
    }

    @Override
    public void onSplashLoadFailed(String errorMsg) {
        // The failure text itself is used as the log message.
        Logger.info("au4399-splash", errorMsg);
        if (downstream != null) {
            downstream.onSplashLoadFailed(errorMsg);
        }
    }
}
