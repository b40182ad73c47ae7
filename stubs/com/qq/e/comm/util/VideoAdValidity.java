package com.qq.e.comm.util;

/**
 * Stand-in for the GDT (com.qq.e) ad SDK's video ad state, the vendor ad service is not rebuilt.
 */
public enum VideoAdValidity {
    SHOWED("the ad has been shown"),
    OVERDUE("the ad has expired"),
    NONE_CACHE("the ad is not cached"),
    VALID("the ad can be shown");

    private final String message;

    VideoAdValidity(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
