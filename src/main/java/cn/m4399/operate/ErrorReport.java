package cn.m4399.operate;

import java.util.Map;

/**
 * A report of a failed SDK operation: what was done, with which parameters and what came back.
 * send() writes it to the SDK's error log.
 */
public class ErrorReport {
    private String action;
    private Map params;
    private int statusCode;
    private Object errorResponse;
    private String url;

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

    public void send() {
        Logger.logError("ErrorReport{action=" + action + ", url=" + url + ", params=" + params
                + ", statusCode=" + statusCode + ", response=" + errorResponse + "}");
    }
}
