/*
 * Runs one resumable HTTP download off the main thread and reports the outcome to a
 * ProgressListener. doInBackground first sends HEAD requests through checkContentLength, which
 * follows 301 and 302 redirects by hand to find the final URL and its Content-Length and stores
 * both in fields for the GET that follows. It then compares that length with the bytes already on
 * disk to skip, resume or restart, streams the body into the file, and publishes progress.
 * onProgressUpdate and onPostExecute run on the main thread and pass the start event and the
 * result code to the callback.
 */
package app.download;

import android.os.AsyncTask;
import android.text.TextUtils;
import android.widget.Toast;

import app.callback.ProgressListener;
import app.core.Logger;
import app.core.SdkCore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashSet;
import java.util.Set;

/**
 * Download task
 */
class DownloadTask extends AsyncTask<String, Long, Integer> {

    // Possible results, returned by doInBackground and passed to the callback
    public static final int ERROR_CODE = 2;
    /**
     * A completed download returns the plain value 0, which has no named constant.
     */
    public static final int ALREADY_DOWNLOADED_CODE = 1;

    private final ProgressListener callback;

    private String targetUrl;
    private long contentLength = 0;
    /**
     * Every redirect target is recorded, and add returns false for a repeat, which stops the
     * recursion in checkContentLength and bounds redirect loops.
     */
    private final Set<String> redirects = new HashSet<String>();

    DownloadTask(ProgressListener callback) {
        this.callback = callback;
    }

    private HttpURLConnection openConnection(String urlString) throws IOException {
        URL url = new URL(urlString);
        // HTTPS connections keep the platform's certificate and hostname checks
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        // Automatic redirects are off so that checkContentLength sees each 301 or 302 and records
        // the target itself.
        connection.setInstanceFollowRedirects(false);
        connection.setConnectTimeout(30000);
        connection.setRequestProperty("Charset", "UTF-8");
        connection.setRequestProperty("Accept-Encoding", "");
        return connection;
    }

    private boolean checkContentLength(String urlString) {
        boolean checkResult = false;
        try {
            HttpURLConnection connection = openConnection(urlString);
            connection.setRequestMethod("HEAD");
            final int code = connection.getResponseCode();

            if (code == HttpURLConnection.HTTP_OK) {
                targetUrl = urlString;
                // A missing or non-numeric Content-Length throws, the exception is caught below,
                // and the check fails.
                contentLength = Long.parseLong(connection.getHeaderField("Content-Length"));
                checkResult = true;
            } else if (code == HttpURLConnection.HTTP_MOVED_TEMP || code == HttpURLConnection.HTTP_MOVED_PERM) {
                targetUrl = connection.getHeaderField("Location");
                // Evaluation is short-circuit: an empty Location or an already seen URL stops
                // before the recursive HEAD; otherwise the result is whatever the next hop
                // returns, and targetUrl ends as the last URL tried.
                checkResult = !TextUtils.isEmpty(targetUrl) && redirects.add(targetUrl) && checkContentLength(targetUrl);
            }
            connection.disconnect();
        } catch (Exception e) {
            Logger.printErrorFormat("Get file content length failed: %s, %s", urlString, e.getMessage());
        }
        return checkResult;
    }

    @Override
    protected Integer doInBackground(String... args) {
        File file = new File(args[1]);
        long startSize = 0;

        if (file.exists()) {
            startSize = file.length();
        }

        boolean isAvailable = checkContentLength(args[0]);
        Logger.logDebugFormat("+++++++++: %s, %s, %s, %s", file, startSize, targetUrl, contentLength);

        // With a Content-Length of 1000, a 1000-byte file returns ALREADY_DOWNLOADED_CODE, a
        // 1200-byte file restarts from 0, and a 400-byte file resumes from 400.
        if (!isAvailable || contentLength == 0) {
            return ERROR_CODE;
        } else if (contentLength == startSize) {
            return ALREADY_DOWNLOADED_CODE;
        } else if (startSize > contentLength) {
            startSize = 0;
        }

        InputStream is = null;
        FileOutputStream os = null;
        try {
            HttpURLConnection connection = openConnection(targetUrl);
            connection.setReadTimeout(30000);
            connection.setRequestMethod("GET");
            // Asks only for the missing tail, for example "bytes=400-1000".
            connection.setRequestProperty("Range", "bytes=" + startSize + "-" + contentLength);

            is = connection.getInputStream();
            // The file is appended to only on a 206 answer; a plain 200 carries the full body, so
            // the file is overwritten and the count restarts at 0.
            boolean append = startSize > 0 && connection.getResponseCode() == HttpURLConnection.HTTP_PARTIAL;
            if (!append) {
                startSize = 0;
            }
            os = new FileOutputStream(file, append);

            byte[] buffer = new byte[0x4000];
            int size;

            // This zero report makes onProgressUpdate call onStart before any byte is written.
            publishProgress(0L, contentLength);
            while ((size = is.read(buffer)) != -1) {
                os.write(buffer, 0, size);
                // The total includes bytes kept from an earlier attempt, so progress is measured
                // against the whole file.
                startSize += size;
                publishProgress(startSize, contentLength);
            }
            return 0;
        } catch (Exception e) {
            Logger.printErrorFormat("Download file failed: %s, %s", targetUrl, e.getMessage());
        } finally {
            try {
                if (is != null) {
                    is.close();
                }
                if (os != null) {
                    os.close();
                }
            } catch (IOException e) {
                Logger.printErrorFormat("Close stream failed: %s, %s", targetUrl, e.getMessage());
            }
        }

        // Reached only after a caught exception, and the value equals ERROR_CODE.
        return 2;
    }

    @Override
    protected void onPostExecute(Integer result) {
        if (callback != null) {
            callback.onProgress(result);
        } else {
            // With no callback the result code goes nowhere and a short toast is shown instead.
            Toast.makeText(SdkCore.getAppContext(), "Download failed", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onProgressUpdate(Long... progress) {
        // Only byte counts that are multiples of 10 are logged, which thins the debug output.
        if (Logger.isDebug() && progress[0] % 10 == 0) {
            Logger.logDebugFormat("Downloading: %s, %s", progress[0], progress[1]);
        }
        // Only the initial zero report matches, since every later count includes at least one byte
        // read, so onStart fires once per download.
        if (progress[0] == 0 && callback != null) {
            callback.onStart();
        }
    }
}
