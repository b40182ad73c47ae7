package sdk.ad.core.model.image;

import com.android.volley.toolbox.ImageLoader;

import app.base.sdk.advert.layout.LayoutCalculator;

/**
 * Lays out an ad's views and gives the loader of their images.
 */
public abstract class ImageProvider extends LayoutCalculator {
    /**
     * Subclasses supply the loader. Layout comes from LayoutCalculator.
     */
    public abstract ImageLoader getImageLoader();
}
