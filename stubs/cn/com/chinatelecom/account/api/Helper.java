package cn.com.chinatelecom.account.api;

import android.content.Context;

import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Stand-in for the native crypto helper of a carrier one-key-login SDK (its scrambled names are
 * kept): keys made once per process, HMAC request signatures, and AES decryption with a key taken
 * from the password.
 */
public class Helper {

    private static final String PRIMARY_KEY = randomHex();
    private static final String SECONDARY_KEY = randomHex();

    /** The primary key. */
    public static String cepahsul() {
        return PRIMARY_KEY;
    }

    /** The secondary key. */
    public static String cemppmul() {
        return SECONDARY_KEY;
    }

    /** HMAC-SHA256 of the request fields, keyed by the app secret. */
    public static String dnepmo(Context context, String appKey, String appSecret, String deviceId, long timestamp, String payload) {
        return sign("HmacSHA256", appKey, appSecret, deviceId, timestamp, payload);
    }

    /** HMAC-SHA1 of the request fields, keyed by the app secret. */
    public static String dnepah(Context context, String appKey, String appSecret, String deviceId, long timestamp, String payload) {
        return sign("HmacSHA1", appKey, appSecret, deviceId, timestamp, payload);
    }

    /** AES/ECB/PKCS5 decryption with the first 16 bytes of the password's SHA-256. */
    public static byte[] dnepmret(byte[] data, String password) throws Exception {
        byte[] key = Arrays.copyOf(MessageDigest.getInstance("SHA-256").digest(password.getBytes("UTF-8")), 16);
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"));
        return cipher.doFinal(data);
    }

    private static String sign(String algorithm, String appKey, String appSecret, String deviceId, long timestamp, String payload) {
        try {
            Mac mac = Mac.getInstance(algorithm);
            mac.init(new SecretKeySpec(appSecret.getBytes("UTF-8"), algorithm));
            return hex(mac.doFinal((appKey + deviceId + timestamp + payload).getBytes("UTF-8")));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static String randomHex() {
        byte[] bytes = new byte[16];
        new SecureRandom().nextBytes(bytes);
        return hex(bytes);
    }

    private static String hex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            sb.append(String.format("%02x", b));
        }
        return sb.toString();
    }
}
