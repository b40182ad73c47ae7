/*
 * Carries an HTTP status and a message, for example "Http Transport error[404] : msg". A null
 * status is stored as 0 and left out of the text, and a null msg leaves the text ending in " : ".
 */
package cn.m4399.operate;

public class HttpTransportException extends Exception {

  private int code;
  private String message;

  public HttpTransportException(Integer statusCode, String msg) {
    super(buildMessage(statusCode, msg));

    code = statusCode != null ? statusCode : 0;
    message = msg;
  }

  private static String buildMessage(Integer statusCode, String msg) {
    StringBuilder error = new StringBuilder();

    error.append("Http Transport error");
    if (statusCode != null) {
      error.append("[");
      error.append(statusCode);
      error.append("]");
    }
    error.append(" : ");
    if (msg != null) error.append(msg);

    return error.toString();
  }

  public int getCode() {
    return code;
  }

  public String getErrorMessage() {
    return message;
  }
}
