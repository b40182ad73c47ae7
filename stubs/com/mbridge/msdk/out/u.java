package com.mbridge.msdk.out;

/**
 * Stand-in for the Mintegral (com.mbridge) ad SDK's reward info, passed when an ad closes; the vendor ad
 * service is not rebuilt. The project reads nothing from it.
 */
public class u {
}
