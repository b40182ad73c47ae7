/*
 * Contract each splash SDK wrapper implements: load and display one position's ad in a container,
 * reporting through the listener.
 */
package app.splash;

import android.app.Activity;
import android.view.ViewGroup;

import app.ad.listener.SplashAdListener;
import app.ad.model.AdPosition;

/**
 * 开屏广告接口
 */
public interface SplashPlatform {
    void show(Activity activity, ViewGroup container, AdPosition adItem, SplashAdListener splashAdListener);
}
