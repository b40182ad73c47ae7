package com.qq.e.comm.util;

/**
 * Stand-in for the GDT (com.qq.e) ad SDK's error, the vendor ad service is not rebuilt.
 */
public class AdError {
    private final int errorCode;
    private final String errorMsg;

    public AdError(int errorCode, String errorMsg) {
        this.errorCode = errorCode;
        this.errorMsg = errorMsg;
    }

    /**
     * The error for a request with an empty slot id.
     */
    public static AdError emptySlot() {
        return new AdError(4001, "slot id is empty");
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorMsg() {
        return errorMsg;
    }
}
