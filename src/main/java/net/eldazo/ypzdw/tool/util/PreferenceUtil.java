/*
 * Static getters and setters over one SharedPreferences object held in sp; init must run before
 * any other method, because until then sp is null.
 */
package net.eldazo.ypzdw.tool.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's settings, one SharedPreferences file; init is called by Medicinal.
 */
public class PreferenceUtil {

    private static SharedPreferences sp;

    public static void init(Context context) {
        sp = context.getSharedPreferences("ypzdw", Context.MODE_PRIVATE);
    }

    public static String getString(String key, String defValue) {
        return sp.getString(key, defValue);
    }

    public static boolean getBoolean(String key, boolean defValue) {
        return sp.getBoolean(key, defValue);
    }

    public static int getInt(String key, int defValue) {
        return sp.getInt(key, defValue);
    }

    public static void commitString(String key, String value) {
        // commit writes to disk synchronously, blocking the calling thread, and its boolean result
        // is dropped; the other setters and removeKey behave the same.
        sp.edit().putString(key, value).commit();
    }

    public static void commitBoolean(String key, boolean value) {
        sp.edit().putBoolean(key, value).commit();
    }

    public static void commitInt(String key, int value) {
        sp.edit().putInt(key, value).commit();
    }

    public static void removeKey(String key) {
        sp.edit().remove(key).commit();
    }
}
