/*
 * Demonstrates a host game driving two SDKs and printing each callback they deliver. onCreate
 * starts the operate SDK first and then the ad SDK. Every ad format waits for the ad SDK's onOpen,
 * while the user centre, share dialog and recharge wait for an operate onFinished that reports a
 * logged-in user. The two videos are kept in fields so their listeners can call show on the same
 * object. The interstitial is a local that the splash listener captures, so it appears only after
 * onSplashDismissed. If either init reports failure, nothing follows it and the failure is only
 * printed.
 */
package com.example.host;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import app.ad.listener.AdStateListener;
import app.ad.listener.BannerAdListener;
import app.ad.listener.InterstitialAdListener;
import app.ad.listener.RewardVideoListener;
import app.ad.listener.SplashAdListener;
import app.ad.listener.VideoAdCallback;
import app.ad.listener.ViewAdListener;
import cn.m4399.operate.OpeConfig;
import cn.m4399.operate.OperateInitializer;
import cn.m4399.operate.RechargeConfig;
import cn.m4399.operate.SdkManager;
import cn.m4399.operate.UserInfo;
import mob.union.ad.size.AdSizeConfig;
import sdk.entry.ActivityAd;
import sdk.entry.BannerAd;
import sdk.entry.FeedAd;
import sdk.entry.InterstitialAd;
import sdk.entry.NativeAdRenderer;
import sdk.entry.SdkInitializer;
import sdk.entry.SplashAd;

/**
 * The host game's part: it starts the ad SDK and prints each callback it gets.
 */
public class HostActivity extends Activity {

    /**
     * Passed to SdkInitializer.init as the ad SDK's app id.
     */
    public static final String APP_ID = "demo-app";
    public static final String GAME_KEY = "demo-game";

    /**
     * Writes to standard output with the "[host] " prefix; HostLauncher points ShadowLog at the
     * same stream, so host lines and SDK log lines interleave in one output.
     */
    static void print(String line) {
        System.out.println("[host] " + line);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The operate SDK is started before the ad SDK, and its callbacks do not depend on the ad
        // SDK's outcome.
        startOperateSdk();
        // Ad loading is deferred to onOpen; on onFail no ad is requested and only the message is
        // printed.
        SdkInitializer.init(this, APP_ID, true, new AdStateListener() {
            @Override
            public void onOpen() {
                print("ad SDK init: onOpen");
                // Videos and the feed ad are requested before the splash, banner and interstitial,
                // all from inside onOpen.
                loadVideoAndFeedAds();
                showSplashBannerInterstitial();
            }

            @Override
            public void onFail(String errMessage) {
                print("ad SDK init: onFail " + errMessage);
            }
        });
    }

    /**
     * Starts the operate SDK, which loads the game's config, logs the remembered user in and tells
     * the listener.
     */
    private void startOperateSdk() {
        OperateInitializer.init(this, new OpeConfig().setGameKey(GAME_KEY), new SdkManager.LoginListener() {
            @Override
            public void onFinished(boolean loggedIn, UserInfo user) {
                print("operate SDK init: onFinished " + loggedIn + " " + user);
                // Only a logged-in result opens the user centre, share dialog and recharge; a
                // false result is just printed.
                if (loggedIn) {
                    openUserCentreAndShare();
                    recharge();
                }
            }

            @Override
            public void onLoginResult(boolean loggedIn, UserInfo user) {
                print("operate SDK: onLoginResult " + loggedIn + " " + user);
            }

            @Override
            public void onLogin(boolean loggedIn, String token) {
                print("operate SDK: onLogin " + loggedIn + " " + token);
            }

            @Override
            public void onLogout(boolean byUser) {
                print("operate SDK: onLogout " + byUser);
            }

            @Override
            public void onUserChanged(boolean loggedIn, UserInfo user) {
                print("operate SDK: onUserChanged " + loggedIn + " " + user);
            }
        });
    }

    /**
     * After login: the user centre (the floating ball opens it too) and the share dialog, where
     * the player picks a picture.
     */
    private void openUserCentreAndShare() {
        // Runs only from onFinished after a login, opening the user centre before the share call.
        SdkManager.getInstance().openUserCenter(this);
        SdkManager.getInstance().share(this, null);
    }

    /**
     * Operate recharge: opens the recharge of 6 yuan for the game's order and prints the result.
     */
    private void recharge() {
        // The amount 6 and the label "60 gems" agree with the exchange_rate of 10 that
        // HostLauncher registers for this game: 6 × 10 = 60.
        SdkManager.getInstance().recharge(this, 6, "order-1", "60 gems", new RechargeConfig.PayCallback() {
            @Override
            public void onResult(boolean paid, int code, String message) {
                print("operate recharge: onResult " + paid + " " + code + " " + message);
            }
        });
    }

    /**
     * Fields rather than locals, because the anonymous listeners below read them by name to call
     * isReady and show on the same object once their callback fires.
     */
    private BannerAd fullScreenVideo;
    private InterstitialAd rewardVideo;

    /**
     * Ad formats 2: a full-screen video (landscape) and a reward video, each shown as soon as it is
     * ready, and a native feed ad added to the screen.
     */
    private void loadVideoAndFeedAds() {
        // For this video, onComplete is the callback that prints isReady and calls show at once,
        // so no separate show call is made; the other callbacks only print.
        fullScreenVideo = new BannerAd(this, "fullscreen-1", 2, new RewardVideoListener() {
            @Override
            public void onComplete() {
                print("full-screen video: ready " + fullScreenVideo.isReady());
                fullScreenVideo.show();
            }

            @Override
            public void onStart() {
                print("full-screen video: shown");
            }

            @Override
            public void onMuteChanged(boolean skipped) {
                print("full-screen video: video end, skipped " + skipped);
            }

            @Override
            public void onAdVideoBarClick() {
                print("full-screen video: click");
            }

            @Override
            public void onSkip() {
                print("full-screen video: closed");
            }

            @Override
            public void onError(String msg) {
                print("full-screen video: error " + msg);
            }
        });
        // Here onPause is the callback that prints isReady and calls show, and onVideoAdComplete
        // prints the reward line; the rest only print.
        rewardVideo = new InterstitialAd(this, "reward-1", new VideoAdCallback() {
            @Override
            public void onPause() {
                print("reward video: loaded " + rewardVideo.isReady());
                rewardVideo.show();
            }

            @Override
            public void onStart() {
                print("reward video: shown");
            }

            @Override
            public void onVideoAdComplete() {
                print("reward video: reward");
            }

            @Override
            public void onSkip() {
                print("reward video: click");
            }

            @Override
            public void onResume() {
                print("reward video: closed");
            }

            @Override
            public void onError(String msg) {
                print("reward video: error " + msg);
            }
        });
        // The feed ad is not kept in a field; it is sized with the FULL_WIDTH and AUTO_HEIGHT
        // constants and reaches the screen only through onViewBound.
        new FeedAd(this, "native-1", new AdSizeConfig(AdSizeConfig.FULL_WIDTH, AdSizeConfig.AUTO_HEIGHT), new BannerAdListener() {
            @Override
            public void onViewBound(View view) {
                // The bound view is appended to the activity's content root (android.R.id.content)
                // as its last child, so it draws above what is already there.
                print("feed ad: view");
                ((ViewGroup) findViewById(android.R.id.content)).addView(view);
            }

            @Override
            public void onShow() {
                print("feed ad: shown");
            }

            @Override
            public void onClick() {
                print("feed ad: click");
            }

            @Override
            public void onClose() {
                print("feed ad: closed");
            }

            @Override
            public void onError(String error) {
                print("feed ad: error " + error);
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
        // Banner first, splash second: the splash container is the later child of the content
        // root, so it covers the screen above the banner. The banner's FrameLayout params with
        // Gravity.BOTTOM pin it to the foot at full width and wrapped height.
        addContentView(banner, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        addContentView(splash, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        // Created before the splash so the splash listener can capture it as a final local. show
        // is called only from onSplashDismissed, so a splash that fails to load never leads to the
        // interstitial here.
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
        // The splash renders into the full-screen splash container added above.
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
        // The banner listener manages the container's content: onViewClick adds the given view to
        // the bottom container, and onDismiss removes all its children. show is called right after
        // construction.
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
