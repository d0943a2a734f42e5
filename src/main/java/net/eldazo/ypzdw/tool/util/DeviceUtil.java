/*
 * Scales pixel widths against a 720-pixel base width, using the device width cached from the first
 * activity passed in.
 */
package net.eldazo.ypzdw.tool.util;

import android.app.Activity;
import android.util.DisplayMetrics;

public class DeviceUtil {

    public static float baseWidth = 720;
    public static int width; // 获取设备分辨率的宽度

    /**
     * The width is cached statically on the first call, so later calls ignore the activity they
     * are given.
     */
    private static int getDeviceW(Activity ac) {
        if (width == 0) {
            DisplayMetrics dm = new DisplayMetrics();
            ac.getWindowManager().getDefaultDisplay().getMetrics(dm);
            width = dm.widthPixels;
        }
        return width;
    }

    /**
     * 获取以baseWidth为基准的宽度
     */
    public static int getScaleW(Activity ac,int width){
        // For example, on a 1080-pixel-wide device, 300 becomes 300 * 720 / 1080 = 200.
        float scaleValue = baseWidth / getDeviceW(ac);
        return (int) (width * scaleValue);
    }

}
