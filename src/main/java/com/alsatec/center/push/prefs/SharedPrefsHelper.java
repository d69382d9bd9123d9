package com.alsatec.center.push.prefs;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Wrap to methods for read/write operations with {@link SharedPreferences}
 */
public class SharedPrefsHelper {
    public static SharedPreferences getPrefs(Context context, String name) {
        return context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    public static void putString2(Context context, String name, String key, String value) {
        getPrefs(context, name).edit().putString(key, value).commit();
    }


    public static String getString2(Context context, String name, String key, String defValue) {
        return getPrefs(context, name).getString(key, defValue);
    }


    public static void putBoolean2(Context context, String name, String key, boolean value) {
        getPrefs(context, name).edit().putBoolean(key, value).commit();
    }

    public static boolean getBoolean2(Context context, String name, String key, boolean defValue) {
        return getPrefs(context, name).getBoolean(key, defValue);
    }

    public static long getLong2(Context context, String name, String key, long defValue) {
        return getPrefs(context, name).getLong(key, defValue);
    }

    public static void putLong2(Context context, String name, String key, long defValue) {
        getPrefs(context, name).edit().putLong(key, defValue).commit();
    }

    public static int getInt2(Context context, String name, String key, int defValue) {
        return context.getSharedPreferences(name, Context.MODE_MULTI_PROCESS).getInt(key, defValue);
    }


    public static final String PREF_NAME_FP_CONFIG = "fp_config";
    public static final String PREF_KEY_MAGIC = "has_magic_app";
    public static final String PREF_KEY_ACTION = "action";
    public static final String PREF_KEY_UPDATE_TIME = "update_time";
    public static final String PREF_KEY_ENTER_APP_TIME = "enter_app_time";
    public static final String PREF_KEY_CHECK_FOLLOW_TIME = "check_follow_time";

}
