package com.bytedance.sdk.openadsdk;

/**
 * Stand-in for the TouTiao (com.bytedance) ad SDK's constants, the vendor ad service is not rebuilt.
 */
public class TTAdConstant {
    /** A click opens a landing page: the placeholder ads' interaction type. */
    static final int INTERACTION_TYPE_LANDING_PAGE = 3;
    /** A click downloads an app. */
    public static final int INTERACTION_TYPE_DOWNLOAD = 4;

    /**
     * The scene a full-screen video is shown in.
     */
    public enum RitScenes {
        GAME_GIFT_BONUS
    }
}
