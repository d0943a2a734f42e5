/*
 * Holds app-wide values shared by other classes: string keys, the database file name, a request
 * and result code pair for getting a coupon, and one mutable static flag.
 */
package net.eldazo.ypzdw;

public class Constant {

    public static boolean FLAG = false;
    public final static String IMEI = "imei";
    
    public final static String IS_FIRST = "is_first";
    public final static String SESSION = "session";
    public final static String LOGOUT_BOARD = "logout";
    public final static String DATABASE_NAME = "Medicinal.db";
    public final static int GET_COUPON_REQ_CODE = 1001;
    public final static int GET_COUPON_RESULT_CODE = 1002;

    public final static String IS_DETAIL = "is_detail";
    /**
     * Unlike the keys above, these two are not final, so any class can reassign them.
     */
    public static String CHOOSED_COUPON_KEY ="choosed_coupon_key";
    public static String PLATFORM_COUPON_KEY ="platform_coupon_key";
}
