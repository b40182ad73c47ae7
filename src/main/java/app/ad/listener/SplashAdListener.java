package app.ad.listener;

/**
 * 开屏广告回调类
 */
public interface SplashAdListener {

    /**
     * 开屏请求失败回调
     */
    void onSplashLoadFailed(String errorMessage);

    /**
     * 广告曝光成功
     */
    void onSplashExposure();

    /**
     * 广告点击
     */
    void onSplashClicked();

    /**
     * 广告关闭回调
     */
    void onSplashDismissed();

}
