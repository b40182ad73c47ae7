/*
 * Prepares a download target and launches a DownloadTask, alongside small file utilities that read
 * an archive's package name and delete a file. startDownload first calls prepareTargetFile, which
 * creates any missing parent directories and an empty target file, then loosens the permissions on
 * both through grantPermission. Only when every step succeeds is the task started on AsyncTask's
 * shared thread pool; otherwise the callback receives DownloadTask.ERROR_CODE at once, on the
 * calling thread.
 */
package app.download;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;

import app.callback.ProgressListener;
import app.core.Logger;

import java.io.File;
import java.io.IOException;

/**
 * Download file
 */
public class DownloadHelper {

    /**
     * Get package name from pre-downloaded apk file
     *
     * @param context the context.
     * @param apkPath the path of apk file.
     * @return the package name. null if error.
     */
    public static String getArchivePackageName(Context context, String apkPath) {
        PackageManager packageManager = context.getPackageManager();
        // The archive is parsed without being installed; when PackageManager cannot parse the file
        // it returns no info, so the name stays null.
        PackageInfo info = packageManager.getPackageArchiveInfo(apkPath, PackageManager.GET_ACTIVITIES);
        String archivePackageName = null;
        if (info != null && info.applicationInfo != null) {
            archivePackageName = info.applicationInfo.packageName;
        }
        return archivePackageName;
    }

    /**
     * Delete old file
     *
     * @param filePath the file path.
     */
    public static void deleteFile(String filePath) {
        File file = new File(filePath);
        if (file.exists()) {
            boolean isDeleted = file.delete();
            Logger.logDebugFormat("Clean file: %s, %s", file.getAbsoluteFile(), isDeleted);
        }
    }

    public static void startDownload(String sourceUrl, String targetPath, ProgressListener callback) {
        if (prepareTargetFile(targetPath)) {
            Logger.logDebugFormat("Start download: %s, %s", sourceUrl, targetPath);
            // Argument order matters: DownloadTask reads the URL as args[0] and the path as
            // args[1].
            new DownloadTask(callback).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, sourceUrl, targetPath);
        } else {
            callback.onProgress(DownloadTask.ERROR_CODE);
        }
    }

    @SuppressLint("SetWorldReadable")
    private static boolean grantPermission(File dir) {
        boolean ret = false;
        try {
            if (dir != null) {
                // Read and execute are opened to everyone while write stays owner-only; a false
                // from any setter fails the whole call, and a null dir also returns false.
                if (!dir.setReadable(true, false) || !dir.setWritable(true, true) || !dir.setExecutable(true, false)) {
                    return ret;
                }
                ret = true;
            }
        } catch (SecurityException se) {
            se.printStackTrace();
        }
        return ret;
    }

    private static boolean prepareTargetFile(String targetPath) {
        // A bare file name has no parent, so this gives null, which grantPermission rejects, and
        // such a path fails preparation.
        File parentDir = new File(targetPath).getParentFile();
        if (parentDir != null && !parentDir.exists()) {
            if (!parentDir.mkdirs()) {
                Logger.printErrorFormat("Create parent of target file failed: %s", targetPath);
                return false;
            }
        }
        if (!grantPermission(parentDir)) {
            Logger.printErrorFormat("Failed to grantPermission download dir: %s", targetPath);
            return false;
        }
        File targetFile = new File(targetPath);
        if (!targetFile.exists()) {
            try {
                if (!targetFile.createNewFile()) {
                    Logger.printErrorFormat("Create target file failed: %s", targetPath);
                    return false;
                }
            } catch (IOException e) {
                Logger.printErrorFormat("Create target file failed: %s", targetFile.getAbsoluteFile());
            }
        }
        if (!grantPermission(targetFile)) {
            Logger.printErrorFormat("Failed to grantPermission download dir: %s", targetFile.getAbsoluteFile());
            return false;
        }
        return true;
    }
}
