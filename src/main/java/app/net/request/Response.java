package app.net.request;

import com.android.volley.Cache;

/**
 * 请求响应结果
 */
public final class Response<T> {

    public T result = null;

    public RequestError error = null;

    public Cache.Entry cacheEntry = null;

    /**
     * A success response carries a result and cache entry with error left null; the error form
     * leaves result and cache entry null.
     */
    private Response(T result, Cache.Entry cacheEntry) {
        this.result = result;
        this.cacheEntry = cacheEntry;
    }

    private Response(RequestError error) {
        this.error = error;
    }

    /**
     * Returns a successful response containing the parsed result.
     */
    public static <T> Response<T> success(T result, Cache.Entry entry) {
        return new Response<>(result, entry);
    }

    /**
     * Returns a failed response containing the given error.
     */
    public static <T> Response<T> error(RequestError error) {
        return new Response<>(error);
    }

}
