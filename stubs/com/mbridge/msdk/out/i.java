package com.mbridge.msdk.out;

/**
 * Stand-in for the Mintegral (com.mbridge) ad SDK's close-button state of a native ad, the vendor ad service
 * is not rebuilt. positive shows the button.
 */
public enum i {
    positive
}
