package ads.interstitial.platform;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * <b>描述</b>：插屏广告适配器基类
 * <p>
 * <b>功能</b>：
 * <p>持有各平台插屏适配器共用的状态和监听器代理，所有子类继承该类
 */

public abstract class InterstitialAdapterBase implements AdPositionListener
{
    /**
     * 关闭后是否已重新加载
     */
    protected AtomicBoolean loaded = new AtomicBoolean(false);
    /**
     * 监听器代理
     * 实现上报，转换概念
     */
    protected InterstitialListenerProxy listener = new InterstitialListenerProxy(true);
}
