package com.network.sdk;

/**
 * The ad network SDK's settings.
 */
public final class SdkConfig {

    /**
     * While on, failures the ad cache swallows print their stack trace.
     */
    public static boolean debug = false;
}
