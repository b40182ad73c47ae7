package app.base.sdk.advert;

import android.view.View;

import app.base.sdk.advert.layout.LayoutCalculator;
import cn.m4399.ad.api.AdOptions;
import lib.ad.sdk.ads.request.AdRequest;

/**
 * Makes the view of an ad from its material.
 */
public abstract class ViewBinder {
    /**
     * One call builds one view. Whether and where clickListener is attached is up to each
     * subclass.
     */
    public abstract View createView(View.OnClickListener clickListener, AdRequest material,
                                    LayoutCalculator sizeCalculator, AdOptions.BooleanFlag displayOptions);
}
