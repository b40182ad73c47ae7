package com.example.host;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import app.ad.listener.AdStateListener;
import app.ad.listener.InterstitialAdListener;
import app.ad.listener.SplashAdListener;
import app.ad.listener.ViewAdListener;
import sdk.entry.ActivityAd;
import sdk.entry.NativeAdRenderer;
import sdk.entry.SdkInitializer;
import sdk.entry.SplashAd;

/**
 * The host game's part: it starts the ad SDK and prints each callback it gets.
 */
public class HostActivity extends Activity {

    public static final String APP_ID = "demo-app";

    static void print(String line) {
        System.out.println("[host] " + line);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SdkInitializer.init(this, APP_ID, true, new AdStateListener() {
            @Override
            public void onOpen() {
                print("ad SDK init: onOpen");
                showSplashBannerInterstitial();
            }

            @Override
            public void onFail(String errMessage) {
                print("ad SDK init: onFail " + errMessage);
            }
        });
    }

    /**
     * Splash (ad type 2) in a full-screen container, a banner (type 1) at the foot, and an
     * interstitial (type 3) that is shown once the splash is dismissed.
     */
    private void showSplashBannerInterstitial() {
        final FrameLayout splash = new FrameLayout(this);
        final FrameLayout banner = new FrameLayout(this);
        addContentView(banner, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        addContentView(splash, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        final SplashAd interstitial = new SplashAd(this, "interstitial-1", new InterstitialAdListener() {
            @Override
            public void onStop() {
                print("interstitial: loaded");
            }

            @Override
            public void onResume() {
                print("interstitial: clicked");
            }

            @Override
            public void onPause() {
                print("interstitial: closed");
            }

            @Override
            public void onDownloadFail(String error) {
                print("interstitial: failed " + error);
            }
        });
        new NativeAdRenderer().show(this, splash, "splash-1", new SplashAdListener() {
            @Override
            public void onSplashExposure() {
                print("splash: shown");
            }

            @Override
            public void onSplashClicked() {
                print("splash: clicked");
            }

            @Override
            public void onSplashLoadFailed(String error) {
                print("splash: failed " + error);
            }

            @Override
            public void onSplashDismissed() {
                print("splash: dismissed");
                interstitial.show();
            }
        });
        new ActivityAd(this, "banner-1", new ViewAdListener() {
            @Override
            public void onViewClick(View view) {
                banner.addView(view);
                print("banner: shown");
            }

            @Override
            public void onLoaded() {
                print("banner: clicked");
            }

            @Override
            public void onDismiss() {
                banner.removeAllViews();
                print("banner: closed");
            }

            @Override
            public void onFailed(String error) {
                print("banner: failed " + error);
            }
        }).show();
    }
}
