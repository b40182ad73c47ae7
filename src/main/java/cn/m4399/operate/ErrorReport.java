/*
 * Collects the details of a failed operation through chained setters, each of which stores one
 * field and returns the same report, then flattens all nine fields into one error-log line in
 * send. Nothing is required or checked: a field never set prints as null, or 0 for the status
 * code, and send may be called any number of times.
 */
package cn.m4399.operate;

import android.content.Intent;

import java.util.Map;

/**
 * A report of a failed SDK operation: what was done, with which parameters and what came back.
 * send() writes it to the SDK's error log.
 */
public class ErrorReport {
    private String action;
    /**
     * Raw Map of any types; only its toString reaches the log.
     */
    private Map params;
    private int statusCode;
    /**
     * Any object; send prints only its string form.
     */
    private Object errorResponse;
    private String url;
    private String userAgent;
    private String entry;
    private Intent intent;
    private Throwable error;

    public ErrorReport setAction(String action) {
        this.action = action;
        return this;
    }

    public ErrorReport setParams(Map params) {
        this.params = params;
        return this;
    }

    public ErrorReport setStatusCode(int statusCode) {
        this.statusCode = statusCode;
        return this;
    }

    public ErrorReport setErrorResponse(Object errorResponse) {
        this.errorResponse = errorResponse;
        return this;
    }

    public ErrorReport setUrl(String url) {
        this.url = url;
        return this;
    }

    public ErrorReport setUserAgent(String userAgent) {
        this.userAgent = userAgent;
        return this;
    }

    /**
     * @param entry the screen the operation started from.
     */
    public ErrorReport setEntry(String entry) {
        this.entry = entry;
        return this;
    }

    public ErrorReport setIntent(Intent intent) {
        this.intent = intent;
        return this;
    }

    public ErrorReport setError(Throwable error) {
        this.error = error;
        return this;
    }

    /**
     * Fields appear in this fixed order, not the order the setters were called in, and the Map,
     * Intent and Throwable each print through their toString.
     */
    public void send() {
        Logger.logError("ErrorReport{action=" + action + ", entry=" + entry + ", url=" + url
                + ", userAgent=" + userAgent + ", params=" + params + ", intent=" + intent
                + ", statusCode=" + statusCode + ", response=" + errorResponse + ", error=" + error + "}");
    }
}
