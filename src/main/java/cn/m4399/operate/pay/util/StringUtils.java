package cn.m4399.operate.pay.util;

import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.CharacterStyle;

import cn.m4399.operate.TextUtil;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Helpers for parsing, matching and styling strings in the pay flow; every method is static and
 * keeps no state.
 */
public class StringUtils {
    /**
     * Find the index of the smallest value in an array that is not below the given one.
     *
     * @param base    the source string
     * @param strings the array of strings
     * @return the index of the closest one in the array not below the base, or -1 if cannot find
     */
    public static int indexOfClosest(String base, String[] strings) {
        // Blank or unparsable input counts as 0, so a null base picks the smallest non-negative
        // entry.
        Double baseVal = TextUtil.parseDouble(base, 0d);
        // -1 marks that nothing has matched yet; a real distance is never negative, so it cannot
        // be confused with one.
        Double closest = -1d;
        Double another;
        int index = -1;

        for (int i = 0, len = strings.length; i < len; i++) {
            // Null or empty entries are skipped, so they never win even though parsing would read
            // them as 0.
            if (null == strings[i] || strings[i].length() == 0) {
                continue;
            }
            another = TextUtil.parseDouble(strings[i], 0d);
            // Only entries at or above the base qualify; with base "25" and {"10","30","50"} the
            // distances are 5 and 25, so index 1 is returned. A tie keeps the earlier index
            // because the test is strict.
            if (another - baseVal >= 0 && (closest > another - baseVal || closest == -1)) {
                closest = another - baseVal;
                index = i;
            }
        }
        return index;
    }

    /**
     * Change the span of a key of a string.
     *
     * @param key     the key in the string, etc: %s
     * @param pattern the string pattern the key is formatted into
     * @param spans   the character styles to process
     * @return a SpannableStringBuilder object
     */
    public static SpannableStringBuilder buildHighlightSpan(String key,
            String pattern, CharacterStyle... spans) {
        SpannableStringBuilder spannedText = null;
        // The key is formatted into the pattern first, and its first occurrence in the result gets
        // the styles.
        String msg = String.format(pattern, key);
        try {
            spannedText = new SpannableStringBuilder(msg);
            // If the pattern text already holds the key before the placeholder, that earlier
            // occurrence is the one styled.
            int start = msg.indexOf(key);
            for (CharacterStyle span : spans) {
                spannedText.setSpan(span, start, start + key.length(),
                        Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
            }
        } catch (Exception e) {
            spannedText = new SpannableStringBuilder(msg);
        }
        return spannedText;
    }

    /**
     * Match a string that include some tags.
     *
     * @param msg  the target string
     * @param head the head of tag
     * @param end  the end of tag
     * @return the string extract from msg or null if nothing matched
     */
    public static String extractBetween(String msg, String head, String end) {
        // head and end are regex fragments, not literals, so characters such as '[' or '.' need
        // escaping by the caller.
        Pattern pattern = Pattern.compile(head + "(.*?)" + end);
        if (!isEmpty(msg)) {
            Matcher matcher = pattern.matcher(msg);
            if (matcher.find()) {
                return matcher.group(1);
            }
        }
        return null;
    }

    /**
     * @param msg the string to test
     * @return true while null or 0-length
     */
    public static boolean isEmpty(String msg) {
        return null == msg || msg.length() == 0;
    }

    /**
     * Check if the msg contains a piece of text
     *
     * @param msg  the string to test
     * @param text the part of text
     * @return true if both are not null and msg contains text
     */
    public static boolean containsText(String msg, String text) {
        boolean result = false;

        if (msg != null && text != null) {
            if (msg.indexOf(text) != -1) {
                result = true;
            }
        }

        return result;
    }

    /**
     * 全角转半角
     *
     * @param input :String.
     * @return 转半角的字符串
     */
    public static String toHalfWidth(String input) {
        // A null input throws here.
        char[] c = input.toCharArray();
        for (int i = 0; i < c.length; i++) {
            if (c[i] == 12288) {// 全角空格
                c[i] = (char) 32;
            } else if (c[i] > 65280 && c[i] < 65375) {// 其他全角字符
                // 65248 is the offset between the full-width block and ASCII, so full-width 'Ａ'
                // (65313) becomes 'A' (65).
                c[i] = (char) (c[i] - 65248);
            }
        }
        return new String(c);
    }

    /**
     * 判断值是否在范围（如 "1-100"）内或在逗号分隔的列表中
     *
     * @param value      :String
     * @param range      范围或逗号分隔的列表
     * @return 是否包含
     */
    public static boolean matchesRangeOrList(String value, String range) {
        boolean isContains = false;
        if (null != range) {
            // Any '-' makes the string a range, so a list entry containing '-' is read as a range.
            // Only the first two parts count, and parts that fail to parse become 0.
            if (range.indexOf("-") != -1) {
                String[] limits = range.split("-");
                int low = TextUtil.parseInt(limits[0], 0),
                        high = TextUtil.parseInt(limits[1], 0);
                // A non-numeric value parses as 0 and so matches any range whose low end is 0 or
                // below.
                int input = TextUtil.parseInt(value, 0);
                if (input >= low && input <= high) isContains = true;
            } else {
                // List mode compares exact strings: "10" does not match " 10" or "10.0".
                String[] realQuotas = range.split(",");
                for (int i = 0; i < realQuotas.length; i++) {
                    if (value.equals(realQuotas[i])) {
                        return true;
                    }
                }
            }
        }
        return isContains;
    }
}
