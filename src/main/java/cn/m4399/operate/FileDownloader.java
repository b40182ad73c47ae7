/*
 * Downloads a URL to a file on a background thread and resumes a partial file when it can.
 * doInBackground takes the URL, the target path and an optional checksum. It first resolves the
 * final URL and the size through HEAD requests, following redirects by hand. It then compares that
 * size with the file already on disk, requests the missing byte range with GET, and appends it.
 * fetchContentLength sets the url and contentLength fields that the GET step reads, so it must run
 * first. Progress goes through publishProgress to onProgressUpdate, and onPostExecute hands the
 * final Result to the listener.
 */
package cn.m4399.operate;

import android.os.AsyncTask;
import android.text.TextUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashSet;
import java.util.Set;

import javax.net.ssl.HttpsURLConnection;

public class FileDownloader extends AsyncTask<String, Long, Result<Void>> {
    private final TaskCallback<Void> listener;
    /**
     * Size from the last successful HEAD; it stays 0 when none succeeded, and doInBackground
     * treats 0 as a failure.
     */
    private long contentLength = 0L;
    /**
     * The URL the GET uses: either the one that answered 200 to HEAD, or the last Location header
     * seen.
     */
    private String url;
    /**
     * Location values seen during this task. The starting URL is not added, so a loop A→B→A stops
     * when B comes back a second time.
     */
    private final Set<String> redirects = new HashSet<String>();

    public FileDownloader(TaskCallback<Void> listener) {
        this.listener = listener;
    }

    private HttpURLConnection openConnection(String url) throws IOException {
        final HttpURLConnection urlConn;
        URL u = new URL(url);
        if (u.getProtocol().equalsIgnoreCase("HTTPS")) {
            HttpsURLConnection https = (HttpsURLConnection) u.openConnection();
            https.setHostnameVerifier(HttpsURLConnection.getDefaultHostnameVerifier());
            urlConn = https;
        } else {
            urlConn = (HttpURLConnection) u.openConnection();
        }

        urlConn.setConnectTimeout(30000);
        urlConn.setRequestProperty("Charset", "UTF-8");
        // An explicit empty Accept-Encoding keeps the body uncompressed, so the bytes counted
        // match Content-Length and the Range offsets.
        urlConn.setRequestProperty("Accept-Encoding", "");
        // Redirects are followed in fetchContentLength instead, so the final URL can be kept and
        // loops detected.
        urlConn.setInstanceFollowRedirects(false);
        return urlConn;
    }

    /**
     * Sends HEAD and recurses on 301/302; a redirect to a URL already visited ends the recursion
     * as a failure.
     */
    private boolean fetchContentLength(String url) {
        boolean success = false;
        try {
            HttpURLConnection urlConn = openConnection(url);
            urlConn.setRequestMethod("HEAD");
            int code = urlConn.getResponseCode();
            if (code == HttpURLConnection.HTTP_OK) {
                this.url = url;
                // A missing or non-numeric Content-Length makes parseLong throw; the catch below
                // logs it and the method returns false.
                contentLength =
                        Long.parseLong(urlConn.getHeaderField("Content-Length"));
                success = true;
            } else if (code == HttpURLConnection.HTTP_MOVED_TEMP || code
                    == HttpURLConnection.HTTP_MOVED_PERM) {
                // Get redirect url from "location" header field
                this.url = urlConn.getHeaderField("Location");
                if (!TextUtils.isEmpty(this.url) && redirects.add(this.url)) {
                    // Confirm the existence of file by redirect url
                    success = fetchContentLength(this.url);
                }
            }

            urlConn.disconnect();
        } catch (Exception e) {
            Logger.logErrorFormatted("Get file content length failed: %s, %s",
                    url, e.getMessage());
        }
        // Any status other than 200, 301 or 302 (for example 404) returns false.
        return success;
    }

    @Override
    protected Result<Void> doInBackground(String... args) {
        // args[0] is the URL, args[1] the target path, and an optional args[2] the checksum passed
        // to Checksums.verify.
        File targetFile = new File(args[1]);
        // The existing file's length is the resume offset. With 4096 bytes on disk and a
        // contentLength of 10000, the request asks for "bytes=4096-9999".
        long progress = 0L;
        if (targetFile.exists()) {
            progress = targetFile.length();
        }

        boolean found = fetchContentLength(args[0]);
        Logger.logDebugFormatted("+++++++++: %s, %s, %s, %s", targetFile,
                progress, url, contentLength);

        // Code 3 with success false marks a failure for the listener.
        if (!found || 0 == contentLength) {
            return new Result<Void>(3, false, ResourceHelper.getStringId("m4399_download_error_head"));
        } else {
            // Equal sizes count as already downloaded and return code -1 without a checksum check.
            if (contentLength == progress) {
                return new Result<Void>(-1, true,
                        ResourceHelper.getStringId("m4399_download_success_already"));
            } else if (progress > contentLength) {
                // A file longer than the server's copy cannot be a prefix of it, so it is deleted
                // and the download starts from 0.
                FileUtils.delete(args[1]);
                progress = 0L;
            }
        }

        InputStream is = null;
        FileOutputStream fos = null;
        Result<Void> result;

        try {
            HttpURLConnection urlConn = openConnection(url);
            urlConn.setReadTimeout(30000);
            urlConn.setRequestMethod("GET");
            // -- Jump to resume
            // The range's end is the last byte's index, one less than the length.
            urlConn.setRequestProperty("Range", "bytes=" + progress + "-"
                    + (contentLength - 1));

            is = urlConn.getInputStream();
            // Opens in append mode so the fetched range continues the existing partial file; a
            // server that ignores Range sends the full body, which overwrites the file.
            boolean partial = urlConn.getResponseCode() == HttpURLConnection.HTTP_PARTIAL;
            // Any status other than 206 means the whole body is coming, so the byte count restarts
            // at 0 to match the overwritten file.
            if (!partial) {
                progress = 0L;
            }
            fos = new FileOutputStream(targetFile, partial);

            byte[] buffer = new byte[1024 * 16];
            int len = -1;
            // This first publish with 0 makes onProgressUpdate call onStart. Later publishes carry
            // running totals that include any resumed bytes, so a resume from 4096 reports 4096
            // plus each read.
            publishProgress(0L, contentLength);
            while ((len = is.read(buffer)) != -1) {
                fos.write(buffer, 0, len);
                progress += len;
                publishProgress(progress, contentLength);
            }

            // -- Check md5
            if (Logger.isDebug()) {
                Logger.logDebugFormatted("+++++++++: md5sum: %s",
                        Checksums.md5(targetFile));
            }

            if (args.length == 3) {
                if (!Checksums.verify(args[1], args[2])) {
                    // A bad file is a failure, not code 0 which goes on to install, and it is
                    // deleted so that a retry downloads it again instead of finding it complete.
                    fos.close();
                    FileUtils.delete(args[1]);
                    result = new Result<Void>(3, false, ResourceHelper.getStringId("m4399_download_error_md5"));
                } else {
                    result = new Result<Void>(0, true, ResourceHelper.getStringId("m4399_download_toast_success"));
                }
            } else {
                result = new Result<Void>(0, true, ResourceHelper.getStringId("m4399_download_toast_success"));
            }

        } catch (Exception e) {
            // On any exception the partial file stays on disk, so a later run resumes from its
            // length.
            Logger.logErrorFormatted("Download file failed: %s, %s", url,
                    e.getMessage());
            result = new Result<Void>(3, false, ResourceHelper.getStringId("m4399_download_error_io"));
        } finally {
            try {
                if (is != null) {
                    is.close();
                }
                if (fos != null) {
                    fos.close();
                }
            } catch (IOException e) {
                Logger.logErrorFormatted("Close stream failed: %s, %s", url,
                        e.getMessage());
            }
        }
        return result;
    }

    @Override
    protected void onPostExecute(Result<Void> result) {
        if (listener != null) {
            listener.onFinish(result);
        } else {
            Logger.logErrorFormatted("Download finished, but Downloader listener is null!");
        }
    }

    @Override
    protected void onProgressUpdate(Long... args) {
        // args[0] is the byte count so far and args[1] the total size.
        Long current = args[0];
        // Logs only when the count is divisible by 100, so most updates from 16 KB reads are not
        // logged.
        if (Logger.isDebug() && current % 100 == 0) {
            Logger.logDebugFormatted("Downloading: %s, %s", args[0], args[1]);
        }

        if (listener != null) {
            // Only the first publish carries 0, so onStart fires once and every later update goes
            // to onProgress.
            if (args[0] == 0) {
                listener.onStart();
            } else {
                listener.onProgress(args[0], args[1]);
            }
        }
    }
}
