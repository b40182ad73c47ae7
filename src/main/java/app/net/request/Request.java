/*
 * Base class for one HTTP request that carries its method, URL, headers and retry policy, plus an
 * optional listener for lifecycle callbacks. When a queue accepts a request, it stores itself on
 * the request and stamps a sequence number. compareTo then orders requests by priority, and by
 * sequence when priorities are equal. The response body is read by draining the content stream
 * into a byte array, unwrapping gzip when the headers call for it. Subclasses turn a cache entry
 * into a typed Response, and finish detaches the request from its queue.
 */
package app.net.request;

import app.net.request.http.HttpResponse;
import app.net.request.util.HttpUtils;
import com.android.volley.Cache;
import com.mbridge.msdk.foundation.tools.u;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.zip.GZIPInputStream;

/**
 * Comparable is raw, so compareTo receives an Object and casts it to Request.
 */
@SuppressWarnings("rawtypes")
public abstract class Request<T> implements Comparable {
    private static final String TAG = Request.class.getSimpleName();
    private final int method;
    private final String url;
    protected Listener<T> listener = null;
    /**
     * ConcurrentHashMap lets threads add and read headers at the same time, but it rejects null
     * keys and values, so addHeader with null throws NullPointerException.
     */
    protected ConcurrentHashMap<String, String> headers = new ConcurrentHashMap<>();
    /**
     * Set by the queue when it accepts this request; while it is null, finish removes nothing.
     */
    private RequestQueue requestQueue;
    /**
     * Comes from the queue's increasing counter and breaks priority ties in compareTo, so the
     * request added earlier sorts first.
     */
    private Integer sequence;
    /**
     * Both constructors install a DefaultRetryPolicy; setRetryPolicy can replace it, and
     * getTimeoutMs reads from it.
     */
    private RetryPolicy retryPolicy;
    private boolean canceled = false;


    /**
     * Constructor
     */
    public Request(int method, String url) {
        this.url = url;
        this.method = method;
        this.retryPolicy = new DefaultRetryPolicy();
    }


    /**
     * Constructor
     */
    public Request(int method, String url, Listener<T> listener) {
        this.url = url;
        this.method = method;
        this.listener = listener;
        this.retryPolicy = new DefaultRetryPolicy();
    }

    /**
     * read {@link HttpResponse} bytes
     */
    private byte[] readResponseBytes(HttpResponse response) throws RequestError, IOException {
        InputStream in = null;
        ByteArrayOutputStream out = null;

        try {
            in = response.getContent();

            // 判断是否是gzip压缩
            if (HttpUtils.isGzip(response.getHeaders())) {
                // Wraps only an unwrapped stream, because decoding gzip twice would corrupt the
                // bytes.
                if (!(in instanceof GZIPInputStream)) {
                    in = new GZIPInputStream(in);
                }
            }
            if (in == null) {
                u.d(TAG, "responseToBytes-->response.getContent() == null");
                throw new RequestError(7, null);
            }

            out = new ByteArrayOutputStream();

            // Copies in 1024-byte chunks until read returns -1; a 2500-byte body takes reads of
            // 1024, 1024 and 452.
            byte[] reading = new byte[1024];
            int readLen;
            while ((readLen = in.read(reading)) != -1) {
                out.write(reading, 0, readLen);
            }

            return out.toByteArray();
        } finally {
            // Close failures are logged and swallowed, so they neither replace the returned bytes
            // nor hide the exception already thrown.
            try {
                if (in != null) {
                    in.close();
                }

                if (out != null) {
                    out.close();
                }
            } catch (IOException e) {
                u.d(TAG, "responseToBytes InputStream close error!");
            }
        }
    }

    /**
     * 获取请求方法
     */
    public final int getMethod() {
        return method;
    }

    /**
     * 更改Request的 Sequence
     */
    public final Request<?> setSequence(int sequence) {
        this.sequence = sequence;
        return this;
    }

    /**
     * 更改Request的 RequestQueue
     */
    public final Request<?> setRequestQueue(RequestQueue requestQueue) {
        this.requestQueue = requestQueue;
        return this;
    }


    /**
     * 更改Request的 RetryPolicy
     */
    public final Request<?> setRetryPolicy(RetryPolicy retryPolicy) {
        this.retryPolicy = retryPolicy;
        return this;
    }

    /**
     * Each subclass builds a success or error Response from the cached response entry.
     */
    protected abstract Response<T> parseNetworkResponse(Cache.Entry cacheEntry);

    /**
     * 通知 progress
     */
    public final void notifyProgress(long progress, long total) {
        // Each notify and deliver method does nothing when no listener is set.
        if (listener != null) {
            listener.onProgress(progress, total);
        }
    }

    public final void deliverError(RequestError error) {
        if (listener != null) {
            listener.onError(error);
        }
    }

    public final void setListener(Listener<T> listener) {
        this.listener = listener;
    }

    public final void deliverResponse(Response<T> response) {
        if (listener != null) {
            listener.onSuccess(response);
        }
    }

    /**
     * 完成
     */
    public final void finish(String reason) {
        // The reason is only logged; without a queue this call has no other effect.
        u.b(TAG, "request finish with " + reason);
        if (requestQueue != null) {
            requestQueue.remove(this);
        }
    }

    public final void addHeader(String key, String value) {
        // The latest value for a key replaces any earlier one.
        headers.remove(key);
        headers.put(key, value);
    }


    /**
     * 读取响应内容，没有内容时返回空数组
     */
    public byte[] performRequest(HttpResponse response, RequestOptions requestDelivery) throws RequestError, IOException {
        // A null content stream yields an empty array, so callers never receive null.
        return response.getContent() != null ? readResponseBytes(response) : new byte[0];
    }

    /**
     * 获取 URL
     */
    public final String getUrl() {
        return url;
    }

    public final boolean isCanceled() {
        return canceled;
    }

    @Override
    public int compareTo(Object o) {
        Request<T> other = (Request<T>) o;
        int left = getPriority();
        int right = other.getPriority();
        // A higher priority sorts first: priorities 3 and 2 give 2 - 3 = -1. When priorities are
        // equal, sequences 5 and 7 give 5 - 7 = -2, so the request added earlier comes first.
        return left == right ? sequence - other.sequence : right - left;
    }

    /**
     * 获取 headers
     */
    public final Map<String, String> getHeaders() {
        return headers;
    }

    /**
     * 获取 Body
     */
    public byte[] getBody() {
        // Null means there is no body; subclasses that send data override this.
        return null;
    }

    /**
     * 添加默认 Header
     */
    public final void addDefaultHeaders() {
        // "Connection: close" asks the server to drop the connection after the response.
        addHeader("Connection", "close");
        addHeader("Charset", "UTF-8");
    }

    /**
     * 获取请求的优先级
     */
    public int getPriority() {
        // Default priority; subclasses return a larger value to sort ahead in compareTo.
        return 2;
    }

    /**
     * get request time out
     */
    public final int getTimeoutMs() {
        // Returns whatever the policy reports at the moment of the call, so the value can differ
        // between retry attempts.
        return retryPolicy.getCurrentTimeout();
    }

    /**
     * 获取 RetryPolicy
     */
    public final RetryPolicy getRetryPolicy() {
        return retryPolicy;
    }

    /**
     * notifyCancel
     */
    public final void notifyCancel() {
        if (listener != null) {
            listener.onCancel();
        }
    }

    /**
     * notifyStart
     */
    public final void notifyStart() {
        if (listener != null) {
            listener.onStart();
        }
    }

    /**
     * notifyFinish
     */
    public final void notifyFinish() {
        if (listener != null) {
            listener.onFinish();
        }
    }

    /**
     * 通知 retry
     */
    public final void notifyRetry() {
        if (listener != null) {
            listener.onRetry();
        }
    }

    @Override
    public String toString() {
        // Yields text such as "[ ] <url> 2 5", where the mark shows cancellation and the two
        // numbers are priority and sequence.
        return (canceled ? "[X] " : "[ ] ") + url + " " + getPriority() + " " + sequence;
    }
}
