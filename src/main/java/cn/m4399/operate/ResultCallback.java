package cn.m4399.operate;

/**
 * Hears a long task of the upgrade: its start, its progress and its result.
 */
public abstract class ResultCallback<T> {
    public abstract void onStart();

    public abstract void onResult(int code, String message, T data);

    /**
     * Empty by default, so a callback that shows no progress need not override it.
     */
    public void onProgress(long... progress) {
    }
}
