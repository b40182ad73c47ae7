package cn.m4399.operate;

import android.content.Context;
import android.provider.Settings;
import android.util.Base64;

import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encrypts the values OpenApiStore keeps in its preferences, under a key bound to this device and
 * app.
 */
final class Crypto {

    /**
     * The Android id of this device followed by the app's package name.
     */
    static String getKey() {
        Context context = SdkCore.getAppContext();
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        // A null Android id leaves only the package name, so the key is never null.
        return (androidId == null ? "" : androidId) + context.getPackageName();
    }

    /**
     * AES of the text under the key's MD5, as Base64; "" when it fails.
     */
    static String encrypt(String key, String text) {
        try {
            // Any failure, a null text included, gives "" rather than throwing.
            return Base64.encodeToString(cipher(Cipher.ENCRYPT_MODE, key).doFinal(text.getBytes("UTF-8")), Base64.NO_WRAP);
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * The text encrypt gave for the same key; "" when it is not one of its values.
     */
    static String decrypt(String key, String value) {
        try {
            // Input that is not Base64, or does not decrypt under this key, gives "".
            return new String(cipher(Cipher.DECRYPT_MODE, key).doFinal(Base64.decode(value, Base64.NO_WRAP)), "UTF-8");
        } catch (Exception e) {
            return "";
        }
    }

    private static Cipher cipher(int mode, String key) throws Exception {
        // MD5 yields 16 bytes. That is the size of an AES-128 key, and of the one-block IV that
        // CBC needs.
        byte[] digest = MessageDigest.getInstance("MD5").digest(key.getBytes("UTF-8"));
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(mode, new SecretKeySpec(digest, "AES"), new IvParameterSpec(digest));
        return cipher;
    }
}
