/*
 * Computes MD5 digests of UTF-8 text or of a file's bytes as lower-case hex; verify compares a
 * file's digest with an expected one.
 */
package cn.m4399.operate;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5 digests in lower-case hex.
 */
public class Checksums {
    private static MessageDigest md5Digest() {
        try {
            return MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String hex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            // Masking turns a signed byte into 0..255, so each byte gives exactly two digits; for
            // example, -1 gives "ff".
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }

    public static String digest(String text) {
        try {
            return hex(md5Digest().digest(text.getBytes("UTF-8")));
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Null when the file can't be read.
     */
    public static String md5(File file) {
        MessageDigest digest = md5Digest();
        try (InputStream in = new FileInputStream(file)) {
            byte[] buffer = new byte[16 * 1024];
            int n;
            while ((n = in.read(buffer)) != -1) {
                // Only the n bytes just read are digested, so a short last block adds no stale
                // buffer data.
                digest.update(buffer, 0, n);
            }
            return hex(digest.digest());
        } catch (IOException e) {
            return null;
        }
    }

    public static boolean verify(String path, String md5) {
        String actual = path == null ? null : md5(new File(path));
        // The comparison ignores case, so an upper-case expected digest still matches. A null
        // path, an unreadable file or a null md5 yields false.
        return actual != null && actual.equalsIgnoreCase(md5);
    }
}
