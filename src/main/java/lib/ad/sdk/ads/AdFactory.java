package lib.ad.sdk.ads;

import cn.m4399.ad.ad4399.video.VideoAd;
import cn.m4399.ad.api.AdPresenter;
import lib.ad.sdk.ads.request.AdRequest;

/**
 * Creates the presenter for an ad type; null for a type the sdk does not show.
 */
public abstract class AdFactory {
    public static final int TYPE_VIDEO = 1;

    private static final AdFactory VIDEO = new AdFactory() {
        @Override
        public AdPresenter create(AdRequest request, AdBuilder builder, boolean instant) {
            return new VideoAd(request, builder, instant);
        }
    };

    /**
     * Only TYPE_VIDEO has a factory; any other type gives null, which callers must check. The
     * video factory is one shared, stateless instance.
     */
    public static AdFactory forType(int type) {
        return type == TYPE_VIDEO ? VIDEO : null;
    }

    public abstract AdPresenter create(AdRequest request, AdBuilder builder, boolean instant);
}
