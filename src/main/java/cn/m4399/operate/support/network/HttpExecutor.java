/*
 * Runs a built request synchronously over HttpURLConnection and packs the outcome into an
 * HttpResponse. execute opens the connection through the request's HttpMethod, maps the status to
 * an internal error code, copies the headers, and reads the body only when the method and status
 * allow one. Each failure stage sets its own error code and leaves the response not completed.
 * HttpResponse.parseAs uses the completed flag to choose between the error message and parsing the
 * body as JSON.
 */
package cn.m4399.operate.support.network;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

class HttpExecutor {
    // Maps an HTTP status code to an internal error code, 0 when there is no error
    private static int mapErrorCode(int code) {
        int error = 0;
        switch (code) {
            case -1:
                error = 183;
                break;
            case 403:
            case 401:
                error = 181;
                break;
            default:
                // Statuses not matched above land here. For example, 404 gives 182 and 503 gives
                // 186, while 200 or 302 stays 0. 401 and 403 never reach this range test because
                // their cases match first. -1 comes from getResponseCode when no valid status line
                // can be read.
                if (code >= 400
                        && code <= 499) {
                    error = 182;
                } else if (code >= 500
                        && code <= 599) {
                    error = 186;
                }
        }
        return error;
    }

    /**
     * getInputStream throws for error statuses, so the error stream is tried instead; that call
     * can return null, which execute turns into 183.
     */
    private InputStream openStream(HttpURLConnection conn) {
        InputStream input;
        try {
            input = conn.getInputStream();
        } catch (IOException ioe) {
            ioe.printStackTrace();
            input = conn.getErrorStream();
        }
        return input;
    }

    /**
     * HEAD responses never carry a body, and neither do 1xx, 204 and 304 statuses. A GET answered
     * with 204, for example, completes with the empty default body.
     */
    private static boolean hasBody(int method, int responseCode) {
        return method != HttpMethod.HEAD.getCode()
                && !(100 <= responseCode && responseCode < 200)
                && responseCode != 204
                && responseCode != 304;
    }

    public HttpResponse execute(RequestBuilder request) {
        request.log();
        HttpResponse response;

        HttpURLConnection conn = null;
        try {
            conn = request.method.openConnection(request);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Both a thrown exception and a null result from openConnection end here with 184 and no
        // status code set; the finally block below is never reached, so nothing needs closing.
        if (conn == null) {
            response = new HttpResponse();
            response.setErrorCode(184);
            return response;
        }

        response = new HttpResponse();
        InputStream input = null;
        ByteArrayOutputStream content = null;
        try {
            int statusCode = conn.getResponseCode();
            int errorCode = mapErrorCode(statusCode);
            if (errorCode != 0) {
                response.setErrorCode(errorCode);
                response.setStatusCode(statusCode);
                // Error statuses return before reading headers or body, so the response is not
                // completed and parseAs gives the mapped error.
                return response;
            }
            Map<String, String> headers = new HashMap<>();
            // getHeaderFields lists the status line under a null key, which is skipped. Only the
            // first value of a repeated header is kept.
            for (Map.Entry<String, List<String>> entry : conn.getHeaderFields().entrySet()) {
                if (entry.getKey() != null) {
                    headers.put(entry.getKey(), entry.getValue().get(0));
                }
            }

            response.setHeaders(headers);
            response.setStatusCode(statusCode);

            if (!hasBody(request.getMethod(), statusCode)) {
                response.setErrorCode(0);
                response.setCompleted(true);
                response.log();
                return response;
            }

            input = openStream(conn);
            // A missing stream leaves the response not completed, so parseAs reports 183.
            if (input == null) {
                response.setErrorCode(183);
                return response;
            }

            content = new ByteArrayOutputStream();

            // The whole body is collected in memory, 16 KB per read.
            byte[] buffer = new byte[16 * 1024];
            int position;
            while ((position = input.read(buffer)) != -1) {
                content.write(buffer, 0, position);
            }

            // getContentLength is -1 when the length is unknown; it is only kept for logging,
            // while the byte array holds the real length.
            response.setBody(content.toByteArray(), conn.getContentLength());
            response.setCompleted(true);
        } catch (UnknownHostException ioe) {
            ioe.printStackTrace();
            response.setErrorCode(184);
        } catch (SocketTimeoutException ioe) {
            ioe.printStackTrace();
            response.setErrorCode(187);
        } catch (IOException ioe) {
            ioe.printStackTrace();
            response.setErrorCode(185);
        } finally {
            // The finally block also runs on the early returns inside the try, so every opened
            // connection is disconnected and the streams are closed.
            try {
                if (input != null) {
                    input.close();
                }
                conn.disconnect();
                if (content != null) {
                    content.close();
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        response.log();
        return response;
    }
}
