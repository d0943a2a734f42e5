/*
 * Logs at info level only while DEBUG is true; String.valueOf turns any message, even null, into
 * text.
 */
package net.eldazo.ypzdw.tool.util;

import android.util.Log;

public class LogUtil {

    public static boolean DEBUG = true;

    public static void i(String tag, Object msg) {
        if (DEBUG) {
            Log.i(tag, String.valueOf(msg));
        }
    }
}
