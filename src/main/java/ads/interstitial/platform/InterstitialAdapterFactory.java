/*
 * Maps an ad position's platformName to an interstitial adapter class and gets an instance through
 * the inherited getOrCreate. The factory itself is a lazily created singleton. Any exception
 * during lookup or creation is logged and turned into a null result, which the controller reports
 * as platform not found.
 */
package ads.interstitial.platform;

import app.ad.model.AdPosition;
import ad.base.AdFactoryBase;
import union.sdk.common.util.Logger;

import java.util.HashMap;
import java.util.Map;

/**
 * <b>描述</b>：插屏广告工厂类
 * <p>
 * <b>功能</b>：
 * <p>根据广告平台创建对应的插屏广告适配器
 * <p>继承AdFactoryBase，单例模式
 */

public class InterstitialAdapterFactory extends AdFactoryBase<AdPositionListener>
{
    private static final String TAG = InterstitialAdapterFactory.class.getSimpleName();
    /**
     * 平台编号到插屏广告适配器类名的映射
     */
    private static Map<String, String> adapterClassNames = new HashMap<String, String>();

    /**
     * Keys are the platformName values of AdPosition; a name not listed here passes a null class
     * name to getOrCreate.
     */
    static
    {
        adapterClassNames.put("1", GdtInterstitialAdapter.class.getName());
        adapterClassNames.put("3", MobInterstitialAdapter.class.getName());
        adapterClassNames.put("5", TouTiaoInterstitialAdapter.class.getName());
        adapterClassNames.put("6", KsInterstitialAdapter.class.getName());
    }

    /**
     * The holder class is initialised on the first getInstance call, and JVM class-initialisation
     * locking makes that creation happen once.
     */
    private static class SingletonHolder
    {
        private static final InterstitialAdapterFactory INSTANCE = new InterstitialAdapterFactory();
    }

    private InterstitialAdapterFactory()
    {
    }

    public static InterstitialAdapterFactory getInstance()
    {
        return SingletonHolder.INSTANCE;
    }

    /**
     * 创建广告适配器
     * <p>根据广告位所属平台</p>
     *
     * @param adPosition 广告位
     * @return 适配器，创建失败时为null
     */
    public AdPositionListener createAdapter(AdPosition adPosition)
    {
        AdPositionListener adPositionListener = null;
        try
        {
            String className = adapterClassNames.get(adPosition.platformName);
            // buildKey is passed with the class name to getOrCreate; identical keys may lead
            // getOrCreate to return the same adapter instance again.
            String adClassKey = adPosition.buildKey();
            adPositionListener = getOrCreate(adClassKey, className, AdPositionListener.class);
            Logger.info(TAG, "interstitial ad instantiate success");
        } catch (Exception e)
        {
            // Callers must handle the null return, because no exception escapes this method.
            Logger.error(TAG, "interstitial ad instantiate failed," + e.getMessage());
        }
        return adPositionListener;
    }
}
