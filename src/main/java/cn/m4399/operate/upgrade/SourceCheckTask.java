package cn.m4399.operate.upgrade;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.StatFs;

import cn.m4399.operate.ApkUtils;
import cn.m4399.operate.SdkCore;
import cn.m4399.operate.Checksums;
import cn.m4399.operate.FileUtils;
import cn.m4399.operate.Result;
import cn.m4399.operate.ResourceHelper;
import cn.m4399.operate.ResultCallback;

import java.io.File;

/**
 * Task to locate the installed package and fetch its upgrade information.
 */
class SourceCheckTask extends AsyncTask<Void, Void, Result<UpgradeModel>> {
    private final ResultCallback<UpgradeModel> listener;

    SourceCheckTask(ResultCallback<UpgradeModel> listener) {
        this.listener = listener;
    }

    private String getSourceDir() {
        ApplicationInfo appInfo = ApkUtils.getApplicationInfo();
        if (appInfo != null) {
            return appInfo.sourceDir;
        }

        return null;
    }

    private String chooseCacheDir(String sourcePath) {
        // The SDK's own folder name, as in SdkCore.Options.getMainDir.
        String cacheFolder = SdkCore.getOptions().sdkName;
        Context context = SdkCore.getAppContext();

        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            File extCacheDir = context.getExternalFilesDir(null);
            if (extCacheDir != null && extCacheDir.exists()) {
                StatFs stat = new StatFs(extCacheDir.getPath());
                // Block counts and sizes are ints here, so very large volumes can overflow them.
                int bSize = stat.getBlockSize();
                int availableBlocks = stat.getAvailableBlocks();
                // Each factor is shifted by 10 before multiplying, giving whole MB, e.g. 2048
                // blocks of 4096 bytes is 2 × 4 = 8 MB; anything under 1024 blocks or 1024 bytes
                // rounds to 0.
                double availableSize = (availableBlocks >> 10) * (bSize >> 10);
                // Sources under 1 MB round to 0, so any nonzero free space passes the check.
                double sourceSize = new File(sourcePath).length() >> 20;
                // At least 1.5 times of the source size, both in MB.
                if (availableSize > 1.5 * sourceSize) {
                    String cacheDir = new StringBuilder(extCacheDir.getAbsolutePath())
                            .append(File.separator)
                            .append(cacheFolder).toString();
                    // Created like the internal one, so that the meta file and the download can
                    // be written in it.
                    FileUtils.mkDirs(cacheDir);
                    return cacheDir;
                }
            }
        }
        // Internal storage is the fallback when external storage is missing or short of space; it
        // is created and emptied here, while the external path is only created.
        String cacheDir = context.getCacheDir().getAbsolutePath() + File.separator + cacheFolder;
        FileUtils.mkDirs(cacheDir);
        FileUtils.clearDir(cacheDir);

        return cacheDir;
    }

    @Override
    protected Result<UpgradeModel> doInBackground(Void... params) {
        String sourcePath = getSourceDir();
        if (sourcePath == null) {
            return new Result<>(3, false, ResourceHelper.getStringId("m4399_ope_upd_check_source_error"));
        }

        String cacheDir = chooseCacheDir(sourcePath);

        // The installed package's MD5 is sent with the request, so reading the whole package is
        // part of every check.
        String md5 = Checksums.md5(new File(sourcePath));
        return UpgradeApi.fetchUpgradeInfo(sourcePath, md5, cacheDir);
    }

    @Override
    protected void onPostExecute(Result<UpgradeModel> result) {
        // The listener must be non-null, since both start and result are always delivered to it.
        listener.onResult(result.getCode(), result.getMessage(), result.getData());
    }

    @Override
    protected void onPreExecute() {
        listener.onStart();
    }
}
