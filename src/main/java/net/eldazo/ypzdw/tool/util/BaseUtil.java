/*
 * Standalone static helpers for dp-to-pixel sizes, Unix-time strings and coupon-type labels.
 */
package net.eldazo.ypzdw.tool.util;

import android.content.Context;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import net.eldazo.ypzdw.R;

public class BaseUtil {

    public static int dip2px(Context context, int dip) {
        // Adding 0.5 before the cast rounds to nearest: 10 dp at density 2.75 gives 27.5 + 0.5 =
        // 28 px.
        return (int) (dip * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    /** A Unix time in seconds, given as a string, in the given pattern. */
    public static String formatDate(String seconds, String pattern) {
        // Long.parseLong throws on a non-numeric string; the seconds are multiplied by 1000
        // because Date takes milliseconds, and the device's time zone applies.
        return new SimpleDateFormat(pattern, Locale.CHINA).format(new Date(Long.parseLong(seconds) * 1000));
    }

    /** Coupon types 0/1: platform coupons (all/limited goods), 2/3: store coupons; "" otherwise. */
    public static String getCouponType(Context context, int type) {
        switch (type) {
            case 0:
                return context.getString(R.string.coupon_type_platform_all_use);
            case 1:
                return context.getString(R.string.coupon_type_platform_limit_use);
            case 2:
                return context.getString(R.string.coupon_type_store_all_use);
            case 3:
                return context.getString(R.string.coupon_type_store_limit_use);
            default:
                return "";
        }
    }
}
