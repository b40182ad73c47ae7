/*
 * Status record of an operation: a code, a success flag, a message and an optional payload, all
 * set only in constructors. Messages are given directly or resolved from a string resource through
 * whichever SDK core has a context, the operate core first. SUCCESS and FAILURE are shared results
 * that others can copy, optionally attaching new data.
 */
package app.core;

import android.content.Context;

import java.io.Serializable;

import cn.m4399.operate.SdkCore;

public class OperationResult<Data> implements Serializable {
    /**
     * Shared success result with code 0. FAILURE below uses code 3 and the flag false.
     */
    public static final transient OperationResult<Void> SUCCESS = new OperationResult<Void>(0, true, "success");

    public static final transient OperationResult<Void> FAILURE = new OperationResult<Void>(3, false, "failed");

    private final int code;

    private final String message;

    private final boolean success;

    /**
     * Transient, so a serialized result keeps code, flag and message but comes back with null
     * data.
     */
    private transient Data data;

    /**
     * Message comes from a string resource when SdkCore (the operate SDK's, the fuller of the two
     * cores) has a context, else the fixed "Unknown error".
     */
    public OperationResult(int code, boolean success, int resId) {
        this.code = code;
        this.success = success;
        Context context = context();
        message = context != null ? context.getString(resId) : "Unknown error";
    }

    public OperationResult(int code, boolean success, int resId, Data data) {
        this.code = code;
        this.success = success;
        Context context = context();
        message = context != null ? context.getString(resId) : "Unknown error";

        this.data = data;
    }

    /**
     * The operate core's context, or the ad module's own core when only that one is started.
     */
    private static Context context() {
        Context context = SdkCore.getAppContext();
        return context != null ? context : app.core.SdkCore.getAppContext();
    }

    public OperationResult(int code, boolean success, String message) {
        this.code = code;
        this.message = message;
        this.success = success;
    }

    public OperationResult(int code, boolean success, String message, Data data) {
        this.code = code;
        this.message = message;
        this.success = success;
        this.data = data;
    }

    public OperationResult(OperationResult<?> other) {
        // Copies the status only and leaves data null. The two-argument form below attaches a
        // payload.
        code = other.code;
        message = other.message;
        success = other.success;
    }

    public OperationResult(OperationResult<?> other, Data data) {
        this(other);
        this.data = data;
    }

    public int getCode() {
        return code;
    }

    public final Data getData() {
        return data;
    }

    public String getMessage() {
        return message;
    }

    public boolean isSuccess() {
        return success;
    }

    @Override
    public String toString() {
        // Prints data through its own toString, or "null" when there is no payload.
        return "Result{" +
                "mCode=" + code +
                ", mMessage='" + message + '\'' +
                ", mSuccess=" + success +
                ", mData=" + data +
                '}';
    }
}
