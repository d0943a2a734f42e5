package net.eldazo.ypzdw.tool.util;

import java.math.BigDecimal;
import java.util.regex.Pattern;

public class StringUtil {

    public static boolean isEmpty(String str) {
        return str == null || str.length() == 0;
    }

    public static boolean isNotEmpty(String str) {
        return !isEmpty(str);
    }

    /** 11 digits starting with 1[3-9]. */
    public static boolean isMobilePhone(String str) {
        return Pattern.matches("^1[3-9]\\d{9}$", str);
    }

    /** Letters and digits only. */
    public static boolean isUsername(String str) {
        return Pattern.matches("^[A-Za-z0-9]+$", str);
    }

    /** Chinese characters, digits and letters only. */
    public static boolean isCompany(String str) {
        return Pattern.matches("^[\\u4e00-\\u9fa5A-Za-z0-9]+$", str);
    }

    /** Chinese characters and letters only. */
    public static boolean isContact(String str) {
        return Pattern.matches("^[\\u4e00-\\u9fa5A-Za-z]+$", str);
    }

    /** A number with two decimals, rounded half up: "12.5" gives "12.50". */
    public static String getDoubleData(String str) {
        return new BigDecimal(str).setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString();
    }
}
