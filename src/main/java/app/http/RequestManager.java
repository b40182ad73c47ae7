package app.http;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.LruCache;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;

/**
 * The ad module's one Volley queue, and the image loader over it.
 */
public class RequestManager {
    private static RequestQueue queue;
    private static ImageLoader imageLoader;

    public static void init(Context context) {
        if (queue != null) {
            return;
        }
        queue = Volley.newRequestQueue(context);
        final LruCache<String, Bitmap> cache = new LruCache<>(32);
        imageLoader = new ImageLoader(queue, new ImageLoader.ImageCache() {
            @Override
            public Bitmap getBitmap(String url) {
                return cache.get(url);
            }

            @Override
            public void putBitmap(String url, Bitmap bitmap) {
                cache.put(url, bitmap);
            }
        });
    }

    public static ImageLoader getImageLoader() {
        return imageLoader;
    }

    public static <T> void add(Request<T> request) {
        queue.add(request);
    }
}
