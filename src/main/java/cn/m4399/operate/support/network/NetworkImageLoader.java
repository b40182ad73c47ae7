/*
 * A Volley ImageLoader that is configured through chained setters and then applied with bindTo.
 * The setters cover the URL, the placeholder and error resources, extra headers, and drawable
 * transforms. bindTo hands these settings to NetworkImageView.loadImage. The cacheType given to
 * create chooses both the memory cache and whether Volley caches responses. makeImageRequest is
 * overridden so each request sends the extra headers and decodes to RGB_565. Settings stay on the
 * loader, so values set for one image carry into later bindTo calls until they are changed.
 */
package cn.m4399.operate.support.network;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.LruCache;
import android.widget.ImageView;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.ImageRequest;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.HashMap;
import java.util.Map;

public class NetworkImageLoader extends ImageLoader {
    /**
     * Created lazily by getInstance with cacheType 2, which means an in-memory LRU cache and no
     * Volley response caching.
     */
    static NetworkImageLoader instance;
    private String url;

    private int defaultImageResId;
    private int errorImageResId;
    private int cacheType;
    private Map<String, String> extraHeaders;
    private DrawableTransform[] transforms;

    private NetworkImageLoader(RequestQueue queue, BitmapCache imageCache) {
        super(queue, imageCache);
    }

    public static NetworkImageLoader getInstance() {
        if (instance == null) {
            instance = NetworkImageLoader.create(2);
        }
        return instance;
    }

    /**
     * cacheType 0 uses neither cache; 1 uses Volley response caching only; 2 uses the memory LRU
     * only; 3 uses both. Any other value behaves like 2. The queue is read from
     * NetworkQueue.requestQueue, so NetworkQueue.init must run first for the loader to get a
     * queue.
     */
    public static NetworkImageLoader create(int cacheType) {
        BitmapCache cache;
        switch (cacheType) {
            case 0:
            case 1:
                cache = new NoBitmapCache();
                break;
            default:
                cache = new BitmapLruCache();
        }

        NetworkImageLoader loader = new NetworkImageLoader(NetworkQueue.requestQueue, cache);
        loader.cacheType = cacheType;
        return loader;
    }

    public NetworkImageLoader setDefaultImageResId(int defaultImageResId) {
        this.defaultImageResId = defaultImageResId;
        return this;
    }

    public NetworkImageLoader setUrl(String url) {
        this.url = url;
        return this;
    }

    /**
     * A later call with the same field replaces the earlier value.
     */
    public NetworkImageLoader addHeader(String field, String value) {
        if (extraHeaders == null) {
            extraHeaders = new HashMap<>();
        }
        extraHeaders.put(field, value);
        return this;
    }

    public NetworkImageLoader setTransforms(DrawableTransform... transforms) {
        this.transforms = transforms;
        return this;
    }

    @Override
    protected Request<Bitmap> makeImageRequest(String requestUrl,
                                                int maxWidth, int maxHeight, ImageView.ScaleType scaleType, final String cacheKey) {
        // The results are reported back to ImageLoader under cacheKey, which then delivers them to
        // every view waiting on that key.
        Response.Listener<Bitmap> listener = new Response.Listener<Bitmap>() {
            @Override
            public void onResponse(Bitmap response) {
                onGetImageSuccess(cacheKey, response);
            }
        };
        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                onGetImageError(cacheKey, error);
            }
        };

        // RGB_565 stores 2 bytes per pixel and drops alpha, so transparent images lose their
        // transparency.
        Request<Bitmap> bitmapRequest = new ImageRequest(requestUrl, listener,
                maxWidth, maxHeight, scaleType, Bitmap.Config.RGB_565, errorListener) {
            @Override
            public Map<String, String> getHeaders() {
                // A fresh copy is made on each call, so the request never holds the loader's own
                // map.
                return extraHeaders != null ? new HashMap<>(extraHeaders) : new HashMap<String, String>();
            }
        };
        // Only types 1 and 3 allow Volley to cache the response; the memory cache choice is made
        // separately in create.
        bitmapRequest.setShouldCache(cacheType == 1
                || cacheType == 3);
        return bitmapRequest;
    }

    public void bindTo(NetworkImageView imageView) {
        // A resource id of 0 means unset and leaves the view's current image resource in place.
        if (defaultImageResId != 0) {
            imageView.setDefaultImageResId(defaultImageResId);
        }
        if (errorImageResId != 0) {
            imageView.setErrorImageResId(errorImageResId);
        }
        imageView.loadImage(url, this, transforms);
    }

    public NetworkImageLoader setErrorImageResId(int errorImageResId) {
        this.errorImageResId = errorImageResId;
        return this;
    }

    public interface DrawableTransform {
        Drawable transform(BitmapDrawable sourceDrawable);
    }

    public interface BitmapCache extends ImageLoader.ImageCache {
    }

    /**
     * The limit is 8 * 1024 * 1024 = 8,388,608, measured by sizeOf in bytes of pixel data. For
     * example, a 1000×1000 RGB_565 bitmap takes 2000 × 1000 = 2,000,000 bytes, so four of them fit
     * before the least recently used one is evicted.
     */
    static class BitmapLruCache extends LruCache<String, Bitmap> implements NetworkImageLoader.BitmapCache {
        BitmapLruCache() {
            super(8 * 1024 * 1024);
        }

        @Override
        public Bitmap getBitmap(String url) {
            return get(url);
        }

        @Override
        public void putBitmap(String url, Bitmap bitmap) {
            put(url, bitmap);
        }

        @Override
        protected int sizeOf(String key, Bitmap bitmap) {
            return bitmap.getRowBytes() * bitmap.getHeight();
        }
    }

    /**
     * getBitmap always misses, so every load goes to the request queue, and putBitmap discards
     * what it is given.
     */
    static class NoBitmapCache implements BitmapCache {
        @Override
        public Bitmap getBitmap(String key) {
            return null;
        }

        @Override
        public void putBitmap(String key, Bitmap bitmap) {

        }
    }
}
