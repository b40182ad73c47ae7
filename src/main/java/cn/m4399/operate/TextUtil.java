package cn.m4399.operate;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.CharacterStyle;
import android.util.Base64;
import android.util.Pair;

import java.security.KeyFactory;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

/**
 * Text checks and number parsing that fall back to a default instead of throwing.
 */
public class TextUtil {
    public static boolean isEmpty(CharSequence text) {
        return TextUtils.isEmpty(text);
    }

    /**
     * True when every text given is non-empty.
     */
    public static boolean isNotEmpty(CharSequence... texts) {
        // With no texts at all the answer is true.
        for (CharSequence text : texts) {
            if (TextUtils.isEmpty(text)) {
                return false;
            }
        }
        return true;
    }

    public static int parseInt(String text, int def) {
        try {
            // Surrounding spaces are dropped: " 12 " gives 12. Null or malformed text gives def.
            return Integer.parseInt(text.trim());
        } catch (Exception e) {
            return def;
        }
    }

    public static long parseLong(String text, long def) {
        try {
            return Long.parseLong(text.trim());
        } catch (Exception e) {
            return def;
        }
    }

    public static double parseDouble(String text, double def) {
        try {
            return Double.parseDouble(text.trim());
        } catch (Exception e) {
            return def;
        }
    }

    public static boolean matches(CharSequence text, String regex) {
        // String.matches tests the whole text, not a part of it; null never matches.
        return text != null && text.toString().matches(regex);
    }

    public static void copyToClipboard(String text) {
        ClipboardManager clipboard = (ClipboardManager) SdkCore.getAppContext()
                .getSystemService(Context.CLIPBOARD_SERVICE);
        // Without a clipboard service this call fails.
        clipboard.setPrimaryClip(ClipData.newPlainText(null, text));
    }

    /**
     * Fills each %s of the string resource, in order, with a text carrying its styles.
     */
    @SafeVarargs
    public static CharSequence formatStyled(int formatRes, Pair<CharSequence, CharacterStyle[]>... args) {
        // The limit -1 keeps a trailing empty part, so "a%sb%s" splits into "a", "b" and "" and
        // takes two args. args must hold at least as many pairs as the format has %s; extra pairs
        // are ignored.
        String[] parts = ResourceHelper.getString(formatRes).split("%s", -1);
        SpannableStringBuilder text = new SpannableStringBuilder(parts[0]);
        for (int i = 1; i < parts.length; i++) {
            Pair<CharSequence, CharacterStyle[]> arg = args[i - 1];
            int start = text.length();
            text.append(arg.first);
            for (CharacterStyle style : arg.second) {
                // wrap gives each span its own object, so a style passed more than once is applied
                // each time instead of being moved.
                text.setSpan(CharacterStyle.wrap(style), start, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            text.append(parts[i]);
        }
        return text;
    }

    /**
     * @throws NullPointerException when the text is null.
     */
    public static String check(String text) {
        if (text == null) {
            throw new NullPointerException("text is null");
        }
        return text;
    }

    public static CharSequence formatHtml(String html) {
        return Html.fromHtml(html);
    }

    /**
     * Encrypts the text with the RSA public key (Base64 of its X.509 form) kept in the string
     * resource of the given name.
     *
     * @return the Base64 of the cipher text, or "" when the key is missing or unusable.
     */
    public static String encrypt(String keyName, String text) {
        try {
            // The key is read from the string resource by name each time, not cached.
            byte[] key = Base64.decode(ResourceHelper.getStringByName(keyName), Base64.DEFAULT);
            // PKCS#1 padding takes at most the key size minus 11 bytes: 245 bytes of UTF-8 for a
            // 2048-bit key. Longer text fails and returns "".
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cipher.init(Cipher.ENCRYPT_MODE,
                    KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(key)));
            // NO_WRAP gives one line with no line breaks.
            return Base64.encodeToString(cipher.doFinal(text.getBytes("UTF-8")), Base64.NO_WRAP);
        } catch (Exception e) {
            Logger.logError(e);
            // Callers get "" on any failure and must treat it as "not encrypted".
            return "";
        }
    }
}
