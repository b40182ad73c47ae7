package ad.banner;

import android.app.Activity;

import app.ad.listener.ViewAdListener;
import app.ad.model.AdPosition;

/**
 * 第三方平台抽象
 */
public interface BannerPlatform {

    /**
     * 加载第三方广告
     *
     * @param activity 活动
     * @param adUnit   广告信息
     * @param callback 回调
     */
    void load(Activity activity, AdPosition adUnit, ViewAdListener callback);

}
