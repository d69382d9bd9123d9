/*
 * Thin wrappers over private SharedPreferences files selected by name, with each call looking up
 * the file through the Context. Writes go through apply, so the in-memory value changes at once
 * and the disk write happens in the background; readers in this process see the new value
 * immediately. The multi-process pair opens the file with MODE_MULTI_PROCESS, so a read can pick
 * up changes made by another process.
 */
package in.fenravo.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class PrefsUtils {

    public static SharedPreferences getPrefs(Context context, String prefsName) {
        return context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
    }

    public static void putString(Context context, String prefsName, String key, String value) {
        getPrefs(context, prefsName).edit().putString(key, value).apply();
    }

    public static String getString(Context context, String prefsName, String key, String defaultValue) {
        return getPrefs(context, prefsName).getString(key, defaultValue);
    }

    public static void putInt(Context context, String prefsName, String key, int value) {
        getPrefs(context, prefsName).edit().putInt(key, value).apply();
    }

    /**
     * Reading a key stored under another type throws ClassCastException, as with every typed
     * getter here.
     */
    public static int getInt(Context context, String prefsName, String key, int defaultValue) {
        return getPrefs(context, prefsName).getInt(key, defaultValue);
    }

    public static void putBoolean(Context context, String prefsName, String key, boolean value) {
        getPrefs(context, prefsName).edit().putBoolean(key, value).apply();
    }

    public static boolean getBoolean(Context context, String prefsName, String key, boolean defaultValue) {
        return getPrefs(context, prefsName).getBoolean(key, defaultValue);
    }

    public static void putLong(Context context, String prefsName, String key, long value) {
        getPrefs(context, prefsName).edit().putLong(key, value).apply();
    }

    public static long getLong(Context context, String prefsName, String key, long defaultValue) {
        return getPrefs(context, prefsName).getLong(key, defaultValue);
    }


    public static void putIntMultiProcess(Context context, String prefsName, String key, int value) {
        context.getSharedPreferences(prefsName, Context.MODE_PRIVATE | Context.MODE_MULTI_PROCESS).edit().putInt(key, value).apply();
    }

    public static int getIntMultiProcess(Context context, String prefsName, String key, int defaultValue) {
        return context.getSharedPreferences(prefsName, Context.MODE_PRIVATE | Context.MODE_MULTI_PROCESS).getInt(key, defaultValue);
    }

    public static boolean contains(Context context, String prefsName, String key) {
        return getPrefs(context, prefsName).contains(key);
    }

    /**
     * Stores true under the key; read it back with getBoolean or test for presence with contains.
     */
    public static void setFlag(Context context, String prefsName, String key) {
        getPrefs(context, prefsName).edit().putBoolean(key, true).apply();
    }

    public static void remove(Context context, String prefsName, String key) {
        getPrefs(context, prefsName).edit().remove(key).apply();
    }

    /**
     * Removes every key in the named file, not just the keys written through this class.
     */
    public static void clear(Context context, String prefsName) {
        getPrefs(context, prefsName).edit().clear().apply();
    }
}
