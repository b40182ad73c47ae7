/*
 * A Volley NetworkImageView that can pass each loaded bitmap through the drawable transforms given
 * by NetworkImageLoader.bindTo. loadImage stores the transforms and starts the load.
 * setImageBitmap, which Volley's view calls with the loaded bitmap, applies them and shows the
 * resulting drawable.
 */
package cn.m4399.operate.support.network;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

public class NetworkImageView extends com.android.volley.toolbox.NetworkImageView {
    private NetworkImageLoader.DrawableTransform[] drawableTransforms;

    public NetworkImageView(Context context) {
        super(context);
    }

    public NetworkImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NetworkImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    void loadImage(String url, NetworkImageLoader imageLoader,
                   NetworkImageLoader.DrawableTransform... drawableTransforms) {
        // Transforms are stored before the load starts, so a bitmap delivered synchronously from
        // cache during setImageUrl is transformed too.
        this.drawableTransforms = drawableTransforms;
        super.setImageUrl(url, imageLoader);
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        // A null bitmap, used for clearing the image, skips the transforms.
        if (bm != null && drawableTransforms != null) {
            Drawable drawable = null;
            // Each transform receives a new BitmapDrawable of the loaded bitmap, and only the
            // drawable from the last transform is kept. If that drawable is null, the plain bitmap
            // is shown instead.
            for (NetworkImageLoader.DrawableTransform transform : drawableTransforms) {
                drawable = transform.transform(new BitmapDrawable(bm));
            }
            if (drawable != null) {
                super.setImageDrawable(drawable);
                return;
            }
        }
        super.setImageBitmap(bm);
    }
}
