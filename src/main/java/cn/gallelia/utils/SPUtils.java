/*
 * Wraps one private SharedPreferences file with typed getters and setters. Writes through putInt
 * always go out with apply, while putString lets the caller choose commit.
 */
package cn.gallelia.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's SharedPreferences, one file for all keys.
 */
public class SPUtils {
    /**
     * Every key of these helpers shares this single file.
     */
    private static final String FILE_NAME = "share_data";

    private static SharedPreferences sp(Context context) {
        // MODE_PRIVATE limits the file to this app's user ID.
        return context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    /**
     * With commit the value is written before this returns; otherwise it is written in the
     * background.
     */
    public static void putString(Context context, String key, String value, boolean commit) {
        SharedPreferences.Editor editor = sp(context).edit().putString(key, value);
        if (commit) {
            editor.commit();
        } else {
            editor.apply();
        }
    }

    public static String getString(Context context, String key, String defValue) {
        // SharedPreferences throws ClassCastException if the key holds a value of another type.
        return sp(context).getString(key, defValue);
    }

    public static void putInt(Context context, String key, int value) {
        // apply returns at once, and the value is written to disk in the background.
        sp(context).edit().putInt(key, value).apply();
    }

    public static int getInt(Context context, String key, int defValue) {
        return sp(context).getInt(key, defValue);
    }

    public static boolean getBoolean(Context context, String key, boolean defValue) {
        return sp(context).getBoolean(key, defValue);
    }
}
