/*
 * Checks the content type of a response before a subclass sees it. onResponse is final, so every
 * response passes this check and then reaches exactly one of onSuccess or onFailure.
 */
package cn.m4399.operate.pay.net.http;

import org.apache.http.Header;

import java.util.Arrays;

/**
 * Takes an image response of one of the given content types; any other answer is a failure.
 */
public abstract class ImageResponseHandler extends HttpHandler {
    private final String[] allowedTypes;

    public ImageResponseHandler(String[] allowedTypes) {
        this.allowedTypes = allowedTypes;
    }

    @Override
    final void onResponse(int statusCode, Header[] headers, String contentType, byte[] body,
                          Throwable error) {
        // Parameters after ';' and surrounding spaces are dropped, so "image/png; q=1" matches an
        // allowed "image/png"; a missing content type becomes "".
        String type = contentType == null ? "" : contentType.split(";")[0].trim();
        if (error == null && Arrays.asList(allowedTypes).contains(type)) {
            onSuccess(statusCode, headers, body);
        } else {
            // A request error is passed on as it is; otherwise the type was not allowed, and the
            // failure carries the raw header value.
            onFailure(statusCode, headers, body, error != null ? error
                    : new IllegalStateException("Unexpected content type: " + contentType));
        }
    }

    public abstract void onSuccess(int statusCode, Header[] headers, byte[] binaryData);

    public abstract void onFailure(int statusCode, Header[] headers, byte[] binaryData, Throwable error);
}
