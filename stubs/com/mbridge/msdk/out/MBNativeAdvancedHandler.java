package com.mbridge.msdk.out;

/**
 * Stand-in for the Mintegral (com.mbridge) ad SDK's MBNativeAdvancedHandler, the vendor ad service is not rebuilt.
 * The project only looks it up by name to see that the SDK is present; the class it calls is j.
 */
public class MBNativeAdvancedHandler {
}
