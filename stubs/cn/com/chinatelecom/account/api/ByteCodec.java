package cn.com.chinatelecom.account.api;

/**
 * Stand-in for the byte codec of a carrier one-key-login SDK: reads hex text as bytes.
 */
public class ByteCodec {

    /** Throws IllegalArgumentException for text that is not hex. */
    public static byte[] decode(String text) {
        if (text.length() % 2 != 0) {
            throw new IllegalArgumentException("odd hex length");
        }
        byte[] out = new byte[text.length() / 2];
        for (int i = 0; i < out.length; i++) {
            int hi = Character.digit(text.charAt(2 * i), 16);
            int lo = Character.digit(text.charAt(2 * i + 1), 16);
            if (hi < 0 || lo < 0) {
                throw new IllegalArgumentException("not hex: " + text);
            }
            out[i] = (byte) (hi << 4 | lo);
        }
        return out;
    }
}
