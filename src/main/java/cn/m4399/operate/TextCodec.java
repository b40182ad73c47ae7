/*
 * Wraps TextTransformer: encoding returns its output unchanged, while decoding runs the same
 * transform, then Base64-decodes the result, returning null when the transform gives empty text or
 * decoding throws IllegalArgumentException.
 */
package cn.m4399.operate;

import android.util.Base64;

public class TextCodec {

    public String encodeText(String text) {
        return TextTransformer.transform(text);
    }

    public String decodeText(String text) {
        String output = TextTransformer.transform(text);
        if (!TextUtil.isEmpty(output)) {
            try {
                return new String(Base64Codec.decode(output, Base64.DEFAULT));
            } catch (IllegalArgumentException e) {
                return null;
            }
        }
        return null;
    }
}
