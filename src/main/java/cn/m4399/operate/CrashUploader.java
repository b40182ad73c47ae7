/*
 * Finds the files ending in ".crash" in one folder on a background thread, posts each file's raw
 * bytes to an HTTPS address and deletes only the files the server answered with status 200.
 * doInBackground takes the folder as its first argument and the address as its second. Each
 * success is published as progress, so the deletion runs in onProgressUpdate on the main thread
 * after that upload has finished. A failed upload is only logged, and its file is left for a later
 * run.
 */
package cn.m4399.operate;

import android.os.AsyncTask;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

class CrashUploader extends AsyncTask<String, File, Void> {
    /**
     * Uploads the crash files left in the SDK's folder. No upload address is named in the code,
     * so none is passed on and each file stays until one is.
     */
    static void install() {
        new CrashUploader().execute(SdkCore.getOptions().getMainDir(), null);
    }

    /**
     * Streams the file into the request body in chunks of 16 << 10 = 16384 bytes and returns true
     * only for response code 200. Any IOException, whether from opening, writing or reading the
     * reply, is logged and gives false.
     */
    private boolean uploadFile(String url, File crashFile) {
        HttpsURLConnection conn = null;
        DataInputStream in = null;
        OutputStream out = null;
        try {
            conn = openConnection(url);
            out = conn.getOutputStream();
            in = new DataInputStream(new FileInputStream(crashFile));
            int chunkSize = 16 << 10;
            byte[] buffer = new byte[chunkSize];
            while (true) {
                int length = in.read(buffer);
                if (length == -1) {
                    break;
                }
                out.write(buffer, 0, length);
            }
            // Asking for the input stream completes the request. A 4xx or 5xx status throws an
            // IOException here, which ends in the catch, so only the 2xx codes reach the check for
            // 200.
            conn.getInputStream();
            return conn.getResponseCode() == HttpsURLConnection.HTTP_OK;
        } catch (IOException e) {
            Logger.logDebugFormatted("Upload exception failed: %s, %s", url, e.getMessage());
        } finally {
            try {
                if (in != null) {
                    in.close();
                }
                if (out != null) {
                    out.flush();
                    out.close();
                }
                if (conn != null) {
                    conn.disconnect();
                }
            } catch (IOException e) {
                Logger.logErrorFormatted("Close stream failed: %s, %s", url, e.getMessage());
            }
        }
        // Reached only through the catch.
        return false;
    }

    /**
     * 收集需要发送的异常记录文件
     *
     * @param filesDir 异常记录文件目录
     * @return 返回已缓存的错误报告文件列表
     */
    private File[] listCrashFiles(String filesDir) {
        File crashFilesDir = new File(filesDir);
        // A missing folder yields an empty array, so the caller's loop runs zero times.
        if (!crashFilesDir.exists()) {
            Logger.logDebugFormatted("Parent of exception files not exists: %s", filesDir);
            return new File[0];
        }

        return crashFilesDir.listFiles(new FileFilter() {
            @Override
            public boolean accept(File pathname) {
                // The match is by suffix only and is case-sensitive.
                return pathname.getName().endsWith(".crash");
            }
        });
    }

    private HttpsURLConnection openConnection(String url) throws IOException {
        HttpsURLConnection con = (HttpsURLConnection) new URL(url).openConnection();
        // 3 * 15 * 1000 = 45000 ms, so the connect and read waits are 45 seconds each.
        con.setConnectTimeout(3 * 15 * 1000);
        con.setReadTimeout(3 * 15 * 1000);
        con.setRequestProperty("Charset", "UTF-8");
        con.setUseCaches(false);
        // Output must be enabled before getOutputStream can send a POST body.
        con.setDoOutput(true);
        con.setRequestMethod("POST");
        con.setRequestProperty("Content-Type", "text/html");
        con.setRequestProperty("Cache-Control", "no-cache");
        return con;
    }

    @Override
    protected Void doInBackground(String... params) {
        File[] excepRecords = listCrashFiles(params[0]);
        // listFiles returns null when the path is not a directory or cannot be read, hence this
        // check.
        if (excepRecords != null) {
            for (File crashFile : excepRecords) {
                if (uploadFile(params[1], crashFile)) {
                    // Deletion is left to onProgressUpdate rather than done on this background
                    // thread.
                    publishProgress(crashFile);
                }
            }
        }

        return null;
    }

    @Override
    protected void onProgressUpdate(File... values) {
        // Delete the record upload successfully
        boolean deleted = values[0].delete();
        // If the delete fails, the file stays in the folder and will be uploaded again on the next
        // run.
        Logger.logDebugFormatted("Delete exception record file %s %s",
                values[0].getAbsoluteFile(), deleted ? "success" : "failed");
    }
}
