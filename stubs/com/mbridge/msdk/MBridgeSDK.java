package com.mbridge.msdk;

/**
 * Stand-in for the Mintegral (com.mbridge) ad SDK's main class, the vendor ad service is not rebuilt.
 * The project only looks it up by name to see that the SDK is present; the SDK object it calls is d.g.a.b_2.
 */
public class MBridgeSDK {
}
