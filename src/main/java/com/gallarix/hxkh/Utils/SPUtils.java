/*
 * Reads and writes string and boolean settings, all in one private file named "config". Every call
 * fetches the SharedPreferences again from the given context, so no state is held in this class.
 */
package com.gallarix.hxkh.Utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's settings and session (mHost, Blade-Auth, user_id ...), kept in one SharedPreferences file.
 */
public class SPUtils {
    private static final String FILE_NAME = "config";

    private static SharedPreferences getSp(Context context) {
        // MODE_PRIVATE keeps the file readable only by this app.
        return context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    public static String getString(Context context, String key, String defValue) {
        return getSp(context).getString(key, defValue);
    }

    public static void setString(Context context, String key, String value) {
        // apply() updates memory at once and writes the file in the background, so a getString
        // right after setString already sees the new value.
        getSp(context).edit().putString(key, value).apply();
    }

    public static boolean getBoolean(Context context, String key, boolean defValue) {
        return getSp(context).getBoolean(key, defValue);
    }

    public static void setBoolean(Context context, String key, boolean value) {
        getSp(context).edit().putBoolean(key, value).apply();
    }
}
