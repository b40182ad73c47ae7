package app.ad.listener;

import android.view.View;

/**
 * Callbacks for a banner ad's display lifecycle and click events.
 */
public interface BannerAdListener {
    void onShow();

    void onError(String error);

    void onClose();

    void onClick();

    /**
     * 广告展示板添加至父view
     */
    void onViewBound(View view);
}
