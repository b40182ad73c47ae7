package ads.nativead.adapter;

import android.app.Activity;

import app.ad.model.AdPosition;
import app.ad.listener.BannerAdListener;
import mob.union.ad.size.AdSizeConfig;

/**
 * Native信息流适配器
 */
public interface NativeAdLoader {
   /**
    * 加载广告
    *
    * @param activity 当前窗口
    * @param adPosition 广告位实体
    * @param expressParams 广告大小信息, 可以传null
    * @param listener 广告回调
    */
   void load(Activity activity, AdPosition adPosition, AdSizeConfig expressParams, BannerAdListener listener);
}
