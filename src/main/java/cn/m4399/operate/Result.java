package cn.m4399.operate;

import app.core.OperationResult;

/**
 * The operate SDK's name for app.core.OperationResult, with the same constructors and constants.
 */
public class Result<T> extends OperationResult<T> {
    /**
     * Copies of the base constants, so callers of this SDK work with Result everywhere.
     */
    public static final Result<Void> SUCCESS = new Result<>(OperationResult.SUCCESS);

    public static final Result<Void> FAILURE = new Result<>(OperationResult.FAILURE);

    public static final Result<Void> NOT_LOGGED_IN = new Result<>(4, false, "not logged in");

    public Result(int code, boolean success, int resId) {
        super(code, success, resId);
    }

    public Result(int code, boolean success, int resId, T data) {
        super(code, success, resId, data);
    }

    public Result(int code, boolean success, String message) {
        super(code, success, message);
    }

    public Result(int code, boolean success, String message, T data) {
        super(code, success, message, data);
    }

    public Result(OperationResult<?> other) {
        super(other);
    }

    public Result(OperationResult<?> other, T data) {
        super(other, data);
    }

    /**
     * A failure of the transport (codes 181 to 188 of support.network), not an answer of the
     * server, so asking again may succeed.
     */
    public boolean isRetryable() {
        // Both bounds count: 181 and 188 are retryable, 189 is not. A success is never retryable.
        return !isSuccess() && getCode() >= 181 && getCode() <= 188;
    }
}
