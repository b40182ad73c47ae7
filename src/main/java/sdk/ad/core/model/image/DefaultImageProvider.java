/*
 * Hands out the Volley ImageLoader given to its constructor and inherits its layout work from
 * LayoutCalculator.
 */
package sdk.ad.core.model.image;

import com.android.volley.toolbox.ImageLoader;

/**
 * The sdk's own layout and image loader.
 */
public class DefaultImageProvider extends ImageProvider {
    private final ImageLoader imageSource;

    public DefaultImageProvider(ImageLoader imageSource) {
        this.imageSource = imageSource;
    }

    @Override
    public ImageLoader getImageLoader() {
        return imageSource;
    }
}
