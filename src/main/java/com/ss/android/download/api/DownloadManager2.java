/*
 * Declares the control surface behind download buttons. A caller binds a status listener to an int
 * id and a DownloadModel, with an optional Context, then starts a download by url, a long id and
 * an int status. It picks the start overload by how much it passes: event config and controller, a
 * model, or a permission checker and button click listener. The url is the handle for later calls
 * that pause, cancel, check or enable one download, and info lookups return an ApkInfoProvider by
 * url or by app name and package name. Event listeners are added and removed in pairs, and
 * getBuilder returns the chained DownloadBuilder.
 */
package com.ss.android.download.api;

import android.content.Context;

import com.ss.android.download.api.config.IDownloadButtonClickListener;
import com.ss.android.download.api.config.PermissionChecker2;
import com.ss.android.download.api.download.DownloadController;
import com.ss.android.download.api.download.DownloadEventConfig;
import com.ss.android.download.api.download.DownloadModel;
import com.ss.android.download.api.download.DownloadStatusChangeListener;
import com.ss.android.download.api.download.event.DownloadEventListener;
import com.ss.android.downloadad.api.AdConfig;
import com.ss.android.downloadad.api.AdManager;
import sdk.internal.ad.core.api.info.ApkInfoProvider;

/**
 *
 * 下载按钮控制相关接口
 *
 */
public interface DownloadManager2 {

    /**
     * 绑定状态变化监听器
     * */
    void bindStatusListener(int mId, DownloadStatusChangeListener statusChangeListener, DownloadModel model);

    /**
     * 绑定状态变化监听器
     * */
    void bindStatusListenerWithContext(Context context, int mId, DownloadStatusChangeListener statusChangeListener, DownloadModel model);

    /**
     * 下载方法
     * */
    void startDownload(String url, long mId, int status);

    /**
     * 下载方法-带DownloadModel参数
     * */
    void startDownloadWithModel(String url, long mId, int status, DownloadEventConfig downloadEventConfig, DownloadController downloadController, DownloadModel downloadModel);

    /**
     * 下载方法-带IDownloadButtonClickListener参数
     * */
    void startDownloadWithButtonListener(String url, long mId, int status, DownloadEventConfig downloadEventConfig, DownloadController downloadController, PermissionChecker2 permissionChecker, IDownloadButtonClickListener downloadButtonClickListener);

    /**
     * 下载方法（带Config参数）
     * */
    void startDownloadWithController(String url, long mId, int status, DownloadEventConfig downloadEventConfig, DownloadController downloadController);

    /**
     * 暂停下载
     * */
    void pauseDownload(String url, int status);

    /**
     * 暂停下载
     * */
    @Deprecated
    void pauseDownloadWithConfig(String url, int status, DownloadEventConfig downloadEventConfig);


    /**
     * 取消下载
     * */
    void cancelDownload(String url);

    /**
     * 是否正在下载
     * */
    boolean isDownloading(String url);

    /**
     * 设置单个下载是否可用
     * */
    void setDownloadEnabled(String url, boolean enabled);

    /**
     * 添加下载监听
     * */
    void addEventListener(DownloadEventListener downloadEventListener);

    /**
     * 删除下载监听
     * */
    void removeEventListener(DownloadEventListener downloadEventListener);

    /**
     * 查询下载信息
     */
    ApkInfoProvider getDownloadInfo(String downloadUrl);

    /**
     * 查询下载信息
     */
    ApkInfoProvider getAppDownloadInfo(String appName, String packageName);

    /**
     * 获取ad manager
     */
    AdManager getAdManager();

    /**
     * Returns the AdConfig alongside getAdManager's AdManager; both types come from the downloadad
     * api package rather than this one.
     */
    AdConfig getAdConfig();

    /**
     * 获取链式配置
     */
    DownloadBuilder getBuilder();
}
