/*
 * Holds the values a game passes to the SDK at init. Each setter stores one field and returns the
 * same object, so a config can be built in one chained expression and then read through the
 * getters. Nothing is checked when a value is set: a key or id left unset reads as null, the
 * switches default to false, and the orientation defaults to portrait.
 */
package cn.m4399.operate;

import android.content.pm.ActivityInfo;

/**
 * The host game's config, handed to {@link OperateInitializer#init}: its key and ids, the screen
 * orientation and the switches the SDK reads. Setters chain.
 */
public class OpeConfig {
    private String gameKey;
    private String gameId;
    /**
     * Portrait unless set, so isPortrait is true for a config that never calls setOrientation.
     */
    private int orientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
    private boolean fullScreen;
    private boolean cutoutEnabled;
    private boolean fraudEnabled;
    private boolean offsetBanner;
    private boolean debugEnabled;

    public OpeConfig setGameKey(String gameKey) {
        this.gameKey = gameKey;
        return this;
    }

    public OpeConfig setGameId(String gameId) {
        this.gameId = gameId;
        return this;
    }

    /**
     * @param orientation one of ActivityInfo.SCREEN_ORIENTATION_*.
     */
    public OpeConfig setOrientation(int orientation) {
        this.orientation = orientation;
        return this;
    }

    public OpeConfig setFullScreen(boolean fullScreen) {
        this.fullScreen = fullScreen;
        return this;
    }

    public OpeConfig setCutoutEnabled(boolean cutoutEnabled) {
        this.cutoutEnabled = cutoutEnabled;
        return this;
    }

    public OpeConfig setFraudEnabled(boolean fraudEnabled) {
        this.fraudEnabled = fraudEnabled;
        return this;
    }

    public OpeConfig setOffsetBanner(boolean offsetBanner) {
        this.offsetBanner = offsetBanner;
        return this;
    }

    public OpeConfig setDebugEnabled(boolean debugEnabled) {
        this.debugEnabled = debugEnabled;
        return this;
    }

    public String getGameKey() {
        return gameKey;
    }

    public String getGameId() {
        return gameId;
    }

    public int getOrientation() {
        return orientation;
    }

    /**
     * The sensor variants count too. Any other value, such as SCREEN_ORIENTATION_UNSPECIFIED or a
     * reverse orientation, makes both isPortrait and isLandscape false.
     */
    public boolean isPortrait() {
        return orientation == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
                || orientation == ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT;
    }

    public boolean isLandscape() {
        return orientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
                || orientation == ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE;
    }

    public boolean isFullScreen() {
        return fullScreen;
    }

    public boolean isCutoutEnabled() {
        return cutoutEnabled;
    }

    public boolean isFraudEnabled() {
        return fraudEnabled;
    }

    /**
     * Named with "should" rather than "is", but it returns the offsetBanner switch exactly as it
     * was set.
     */
    public boolean shouldOffsetBanner() {
        return offsetBanner;
    }

    public boolean isDebugEnabled() {
        return debugEnabled;
    }
}
