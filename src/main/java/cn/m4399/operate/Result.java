package cn.m4399.operate;

import app.core.OperationResult;

/**
 * The operate SDK's name for app.core.OperationResult, with the same constructors and constants.
 */
public class Result<T> extends OperationResult<T> {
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
     * A failure of the network or the server (codes 183, 184, 186 and 187 of support.network),
     * which the same request may pass later.
     */
    public boolean isRetryable() {
        int code = getCode();
        return !isSuccess() && (code == 183 || code == 184 || code == 186 || code == 187);
    }
}
