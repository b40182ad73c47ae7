/*
 * Declares a chained builder for one download: each setter takes one piece of configuration and
 * returns a DownloadBuilder, so calls can be strung together. The pieces include config objects
 * for the button, dialog, notification, theme, tracking and logging, a listener holder, model
 * data, install and open handlers, a task, a title and an enabled flag. show() returns nothing, so
 * it ends the chain and goes after every setting it should see.
 */
package com.ss.android.download.api;

import com.ss.android.download.api.config.DownloadActionConfig;
import com.ss.android.download.api.config.DownloadAnimConfig;
import com.ss.android.download.api.config.DownloadButtonConfig;
import com.ss.android.download.api.config.DownloadCallbackConfig;
import com.ss.android.download.api.config.DownloadClickConfig;
import com.ss.android.download.api.config.DownloadDialogConfig;
import com.ss.android.download.api.config.DownloadFooterConfig;
import com.ss.android.download.api.config.DownloadHeaderConfig;
import com.ss.android.download.api.config.DownloadIconConfig;
import com.ss.android.download.api.config.DownloadLayoutConfig;
import com.ss.android.download.api.config.DownloadLogConfig;
import com.ss.android.download.api.config.DownloadNotifyConfig;
import com.ss.android.download.api.config.DownloadPauseConfig;
import com.ss.android.download.api.config.DownloadPermissionConfig;
import com.ss.android.download.api.config.DownloadStyleConfig;
import com.ss.android.download.api.config.DownloadTextConfig;
import com.ss.android.download.api.config.DownloadThemeConfig;
import com.ss.android.download.api.config.DownloadTrackConfig;
import com.ss.android.download.api.listener.DownloadListenerHolder;
import com.ss.android.download.api.model.DownloadModelData;
import com.ss.android.socialbase.appdownloader.DownloadHandlers.InstallHandler;
import com.ss.android.socialbase.appdownloader.DownloadHandlers.OpenHandler;
import com.ss.android.socialbase.downloader.downloader.DownloadTask;

/**
 *
 * 链式构造download参数
 *
 */
public interface DownloadBuilder {

    /**
     * Takes a plain int, and the interface gives no range or meaning for it, so that is left to
     * the implementing class.
     */
    DownloadBuilder setPriority(int priority);

    DownloadBuilder setButtonConfig(DownloadButtonConfig buttonConfig);

    DownloadBuilder setPauseConfig(DownloadPauseConfig pauseConfig);

    DownloadBuilder setNotifyConfig(DownloadNotifyConfig notifyConfig);

    DownloadBuilder setPermissionConfig(DownloadPermissionConfig permissionConfig);

    DownloadBuilder setDialogConfig(DownloadDialogConfig dialogConfig);

    DownloadBuilder setStyleConfig(DownloadStyleConfig styleConfig);

    DownloadBuilder setTextConfig(DownloadTextConfig textConfig);

    DownloadBuilder setIconConfig(DownloadIconConfig iconConfig);

    DownloadBuilder setAnimConfig(DownloadAnimConfig animConfig);

    DownloadBuilder setClickConfig(DownloadClickConfig clickConfig);

    DownloadBuilder setHeaderConfig(DownloadHeaderConfig headerConfig);

    DownloadBuilder setFooterConfig(DownloadFooterConfig footerConfig);

    DownloadBuilder setThemeConfig(DownloadThemeConfig themeConfig);

    DownloadBuilder setLayoutConfig(DownloadLayoutConfig layoutConfig);

    DownloadBuilder setActionConfig(DownloadActionConfig actionEvent);

    DownloadBuilder setCallbackConfig(DownloadCallbackConfig callbackConfig);

    DownloadBuilder setTrackConfig(DownloadTrackConfig trackConfig);

    DownloadBuilder setLogConfig(DownloadLogConfig logConfig);

    /**
     * Takes a DownloadListenerHolder rather than a single listener, so callbacks reach the builder
     * through that holder.
     */
    DownloadBuilder setDownloadListener(DownloadListenerHolder downloadListener);

    /**
     * Both setDownloadModel and setDownloadTask can feed the builder, and the interface does not
     * say which one is used when both are set.
     */
    DownloadBuilder setDownloadModel(DownloadModelData model);

    /**
     * InstallHandler and OpenHandler are nested types of DownloadHandlers from the appdownloader
     * package, so callers pass that library's handler types here and in setOpenHandler.
     */
    DownloadBuilder setInstallHandler(InstallHandler handler);

    DownloadBuilder setOpenHandler(OpenHandler handler);

    DownloadBuilder setDownloadTask(DownloadTask downloadTask);

    DownloadBuilder setTitle(String title);

    /**
     * Unlike the object setters, this takes a primitive flag, so there is no null case to handle.
     */
    DownloadBuilder setEnabled(boolean enabled);

    void show();
}
