package ad.banner;

import app.ad.model.AdPosition;
import ad.base.AdFactoryBase;
import union.sdk.common.util.Logger;

import java.util.HashMap;
import java.util.Map;

/**
 * 第三方广告平台工厂类，主要屏蔽了具体的 Banner 实现类
 */
public class BannerFactory extends AdFactoryBase<BannerPlatform> {
    // 平台编号 -> 实现类名
    private static Map<String, String> classNames = new HashMap<String, String>();

    static {
        // Keys are AdPosition.platformName values. Any other value maps to a null class name.
        classNames.put("1", GdtBanner.class.getName());
        classNames.put("3", MobBanner.class.getName());
        classNames.put("5", TouTiaoBanner.class.getName());
    }

    private BannerFactory() {
    }

    public static BannerFactory getInstance() {
        return BannerFactoryHolder.instance;
    }

    /**
     * 根据AdPosition的实例生成实现类
     *
     * @param adUnit AdPosition 实例
     * @return 广告平台实现接口
     */
    public BannerPlatform create(AdPosition adUnit) {
        BannerPlatform ad = null;
        try {
            // getOrCreate receives a null name for an unmapped platform. Any exception is logged
            // and turned into a null return.
            final String adPlatformClassName = classNames.get(adUnit.platformName);
            ad = getOrCreate(
                    adUnit.buildKey(),
                    adPlatformClassName,
                    BannerPlatform.class
            );
            Logger.info("BannerFactory", "banner instantiate success");
        } catch (Exception e) {
            Logger.error("BannerFactory", "banner instantiate failed," + e.getMessage());
        }
        // Null means no platform could be built, and BannerHolder reports this as
        // platform-not-found.
        return ad;
    }

    private static class BannerFactoryHolder {
        public final static BannerFactory instance = new BannerFactory();
    }
}
