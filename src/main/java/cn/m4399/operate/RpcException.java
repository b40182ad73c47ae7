/*
 * Unchecked exception whose message combines an optional code and description as "RPCException:
 * [code] : description".
 */
package cn.m4399.operate;

public class RpcException extends RuntimeException {

    public RpcException(Integer code, String description) {
        super(formatMessage(code, description));
        // unboxes the code, so a null code fails here
        code.intValue();
    }

    public RpcException(Integer code, String description, Throwable throwable) {
        super(formatMessage(code, description), throwable);
        code.intValue();
    }

    public void log(String content) {
    }

    /**
     * Null parts are left out. Code 5 with a null message gives "RPCException: [5] : ", and a null
     * code with "x" gives "RPCException:  : x".
     */
    private static String formatMessage(Integer code, String message) {
        StringBuilder builder = new StringBuilder("RPCException: ");

        if (code != null) {
            builder.append("[").append(code).append("]");
        }
        builder.append(" : ");
        if (message != null) {
            builder.append(message);
        }
        return builder.toString();
    }
}
