/*
 * Holds mutable static payment settings: a debug flag, a gateway URL and an encoded public-key
 * string. All are public and non-final, so any code can read or reassign them.
 */
package cn.m4399.operate;

public final class PayConstants {
    public static boolean debugMode = false;

    // Alipay mobile gateway.
    public static String gatewayUrl = "https://mobilegw.alipay.com/mgw.htm";

    public static String publicKey =
            "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQDENksAVqDoz5SMCZq0bsZwE+I3NjrANyTTwUVSf1+ec1PfPB4t" +
                    "iocEpYJFCYju9MIbawR8ivECbUWjpffZq5QllJg+19CB7V5rYGcEnb/M7CS3lFF2sNcRFJUtXUUAqyR3/l7PmpxT" +
                    "wObZ4DLG258dhE2vFlVGXjnuLs+FI2hg4QIDAQAB";
}
