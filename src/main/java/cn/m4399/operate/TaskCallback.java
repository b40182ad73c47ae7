package cn.m4399.operate;

/**
 * Hears a FileDownloader: its start, the bytes done of the total, and its result.
 */
public interface TaskCallback<T> {
    void onStart();

    void onProgress(long... progress);

    void onFinish(Result<T> result);
}
