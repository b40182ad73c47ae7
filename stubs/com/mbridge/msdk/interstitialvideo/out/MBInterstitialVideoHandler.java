package com.mbridge.msdk.interstitialvideo.out;

/**
 * Stand-in for the Mintegral (com.mbridge) ad SDK's interstitial video handler, the vendor ad service is not
 * rebuilt. The project only looks it up by name to see that the SDK is present; the class it calls is
 * thirdparty.mbridge.InterstitialVideoLoader.
 */
public class MBInterstitialVideoHandler {
}
