package cn.m4399.operate;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.text.TextUtils;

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
        for (CharSequence text : texts) {
            if (TextUtils.isEmpty(text)) {
                return false;
            }
        }
        return true;
    }

    public static int parseInt(String text, int def) {
        try {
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
        return text != null && text.toString().matches(regex);
    }

    public static void copyToClipboard(String text) {
        ClipboardManager clipboard = (ClipboardManager) SdkCore.getAppContext()
                .getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setPrimaryClip(ClipData.newPlainText(null, text));
    }
}
