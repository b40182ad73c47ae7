package cn.m4399.ad.api;

/**
 * When the user confirms first that an ad may use mobile data.
 */
public enum WifiPrompt {
    /**
     * The only value: the user confirms every time before mobile data is used.
     */
    Always
}
