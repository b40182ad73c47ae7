/*
 * Compares the current moment, cut to whole seconds, with timestamps in the "yyyy-MM-dd HH:mm:ss"
 * form, and computes the start of today in local time.
 */
package cn.m4399.operate.pay.util;

import android.content.Context;

import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class TimeUtils {
    /**
     * 今天零点时的的毫秒数
     */
    public static long getDayStartMillis(Context context) {
        // Subtracts the seconds elapsed since local midnight from the current time. At 10:30:15
        // that is 37815 s, so 37815000 ms are subtracted. The milliseconds of the current second
        // are kept, so the result can fall up to 999 ms after midnight.
        Calendar ca = Calendar.getInstance();
        int minute = ca.get(Calendar.MINUTE);
        int seconds = ca.get(Calendar.SECOND);
        int hour = ca.get(Calendar.HOUR_OF_DAY);
        ca.clear();
        int daySeconds = hour * 60 * 60 + minute * 60 + seconds;

        return System.currentTimeMillis() - daySeconds * 1000;
    }

    public static boolean isExpired(String time) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        // Formatting and then parsing drops the milliseconds, so a time equal to now to the second
        // is neither expired nor valid.
        Timestamp tsStr = Timestamp.valueOf(sdf.format(new Date()));
        return tsStr.after(parseTimestamp(time));
    }

    public static boolean isInRange(String start, String end) {
        return isExpired(start) && isValid(end);
    }

    public static boolean isValid(String time) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        Timestamp tsStr = Timestamp.valueOf(sdf.format(new Date()));
        return tsStr.before(parseTimestamp(time));
    }

    public static Timestamp parseTimestamp(String time) {
        Timestamp ts = null;
        try {
            // Accepts the JDBC form yyyy-mm-dd hh:mm:ss[.f...]; any other input is logged and null
            // is returned.
            ts = Timestamp.valueOf(time);
            ts.getTime();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
        return ts;
    }

}
