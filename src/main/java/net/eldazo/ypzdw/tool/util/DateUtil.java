package net.eldazo.ypzdw.tool.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class DateUtil {

    /** Now, in the given pattern. */
    public static String currentDate(String pattern) {
        return new SimpleDateFormat(pattern, Locale.CHINA).format(new Date());
    }

    /** A Unix time in seconds, in the given pattern; "" for 0. */
    public static String dateFormat(long seconds, String pattern) {
        if (seconds == 0) {
            return "";
        }
        return new SimpleDateFormat(pattern, Locale.CHINA).format(new Date(seconds * 1000));
    }

    /** A duration in milliseconds, in the given pattern (UTC): 5385000 with "HH:mm:ss" gives "01:29:45". */
    public static String dateFormat2(long millis, String pattern) {
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.CHINA);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(new Date(millis));
    }
}
