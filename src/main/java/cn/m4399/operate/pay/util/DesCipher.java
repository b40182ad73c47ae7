/*
 * Converts strings to uppercase hex ciphertext and back using DES in CBC mode with PKCS5 padding
 * and a fixed key and IV. Because the key and IV never change, the same input always yields the
 * same hex, so the output can serve as a stable lookup key. Null stays null, and any failure
 * returns the input unchanged.
 */
package cn.m4399.operate.pay.util;

import java.util.Locale;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

public class DesCipher {

    // 加密
    public static String encrypt(String str) {
        if (str == null) {
            return null;
        }

        try {
            // DESKeySpec uses only the first 8 bytes of the array; here and below, String.getBytes
            // uses the platform default charset.
            DESKeySpec desKey = new DESKeySpec("abcdefghigadfasf".getBytes());
            // 创建密匙
            SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");

            SecretKey securekey = keyFactory.generateSecret(desKey);
            // 创建加密对象
            Cipher ecipher = Cipher.getInstance("DES/CBC/PKCS5Padding");

            IvParameterSpec iv = new IvParameterSpec("12345678".getBytes());
            // 初始化加密对象
            ecipher.init(Cipher.ENCRYPT_MODE, securekey, iv);
            // 加密
            byte[] src = str.getBytes();
            // PKCS5 padding rounds up to whole 8-byte blocks: 5 input bytes give 8 output bytes,
            // or 16 hex characters, and 8 input bytes give 16.
            byte[] enc = ecipher.doFinal(src);

            return bytesToHex(enc);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return str;
    }

    // 解密
    public static String decrypt(String input) {
        if (input == null) {
            return null;
        }

        try {
            DESKeySpec desKey = new DESKeySpec("abcdefghigadfasf".getBytes());
            // 创建密匙
            SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");

            SecretKey securekey = keyFactory.generateSecret(desKey);
            // 创建解密对象
            Cipher dcipher = Cipher.getInstance("DES/CBC/PKCS5Padding");

            IvParameterSpec iv = new IvParameterSpec("12345678".getBytes());
            // 初始化解密对象
            dcipher.init(Cipher.DECRYPT_MODE, securekey, iv);
            // 解密
            byte[] mm = hexToBytes(input.getBytes());
            byte[] dec = dcipher.doFinal(mm);
            return new String(dec);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Reached on any failure, such as odd-length or non-hex input, so the caller gets back the
        // string it passed in.
        return input;
    }

    private static String bytesToHex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (int n = 0; bytes != null && n < bytes.length; n++) {
            // Masking makes the byte unsigned: byte -1 becomes 255, which is "ff"; byte 10 gives
            // "a", which is padded to "0a" and uppercased to "0A".
            String stmp = Integer.toHexString(bytes[n] & 0XFF);
            if (stmp.length() == 1) {
                sb.append('0');
            }
            sb.append(stmp);
        }
        return sb.toString().toUpperCase(Locale.US);
    }

    private static byte[] hexToBytes(final byte[] raw) {
        if (raw.length % 2 != 0) {
            throw new IllegalArgumentException();
        }
        byte[] result = new byte[raw.length / 2];

        for (int i = 0; i < raw.length; i += 2) {
            String str = new String(raw, i, 2);
            // Each pair of characters is one byte: "0A" gives 10, and "FF" parses to 255, which
            // the cast wraps to -1.
            result[i / 2] = (byte) Integer.parseInt(str, 16);
        }

        return result;
    }
}
