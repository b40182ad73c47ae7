/*
 * Singleton that maps a position's platformName to a loader class name and obtains the loader
 * through getOrCreate from AdFactoryBase, keyed by the position's buildKey().
 */
package ads.nativead.adapter;

import ad.base.AdFactoryBase;
import app.ad.model.AdPosition;
import union.sdk.common.util.Logger;

import java.util.HashMap;
import java.util.Map;

/**
 * Native广告适配器工厂, 按平台创建对应的加载器
 */
public class NativeAdAdapterFactory extends AdFactoryBase<NativeAdLoader> {

  private static final String TAG = "b";

  /**
   * Filled once in the static block. A platformName that is not among its keys gives a null class
   * name.
   */
  private static Map<String, String> classNames = new HashMap<>();

  private NativeAdAdapterFactory() {
  }

  public static NativeAdAdapterFactory getInstance() {
    return FactoryHolder.INSTANCE;
  }

  static {
    classNames.put("1", NativeExpressAdLoader.class.getName());
    classNames.put("6", FeedAdLoader.class.getName());
    classNames.put("3", AdvancedNativeLoader.class.getName());
    classNames.put("5", TtExpressAdLoader.class.getName());
  }

  /**
   * 获取广告管理器
   *
   * @param adPosition 广告位实体
   * @return 不同平台的广告管理器
   */
  public NativeAdLoader createAdapter(AdPosition adPosition) {
    // Any exception from the lookup or creation is logged and becomes a null return, which
    // NativeAdRequestHandler reports as an unknown platform.
    NativeAdLoader adapter = null;
    try {
      String className = classNames.get(adPosition.platformName);
      adapter = getOrCreate( adPosition.buildKey(), className, NativeAdLoader.class);
      Logger.debug(TAG, "native ad instantiate success");
    } catch (Exception e) {
      Logger.error(TAG, "native ad instantiate failed,"+e.getMessage());
    }
    return adapter;
  }
  /**
   * INSTANCE is built when getInstance first touches this holder, and JVM class initialization
   * runs that creation once even under concurrent first calls.
   */
  private static class FactoryHolder {
    public static final NativeAdAdapterFactory INSTANCE = new NativeAdAdapterFactory();
  }
}
