/*
 * Static helpers for the video player. They format a millisecond time as text, check whether the
 * active network is Wi-Fi, and walk context wrappers to find the hosting activity. They also store
 * playback progress per URL in shared preferences and read a LinkedHashMap value by its insertion
 * position.
 */
package fm.jiecao.jcvideoplayer_lib;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v7.app.AppCompatActivity;

import java.util.Formatter;
import java.util.LinkedHashMap;
import java.util.Locale;

public class JcUtils {

    /**
     * Seconds are truncated, and hours appear only when nonzero. For example, 3725000 gives
     * 1:02:05 and 65000 gives 01:05. Zero, negative values and values of a full day or more give
     * 00:00.
     */
    public static String formatTime(int timeMs) {
        String totalText = "00:00";
        // only times between zero and one day are formatted
        if (timeMs > 0 && timeMs < 86400000) {
            int totalSeconds = timeMs / 1000;
            int seconds = totalSeconds % 60;
            int minutes = (totalSeconds / 60) % 60;
            int hours   = totalSeconds / 3600;

            StringBuilder stringBuilder = new StringBuilder();
            // Formats with the default locale, so the digits follow the device locale.
            Formatter formatter = new Formatter(stringBuilder, Locale.getDefault());

            totalText = (hours > 0 ? formatter.format("%d:%02d:%02d", hours, minutes, seconds)
                            : formatter.format("%02d:%02d", minutes, seconds)
            ).toString();
        }
        return totalText;
    }

    /**
     * Looks only at the active network and returns false when there is none or when it is not
     * Wi-Fi.
     */
    public static boolean isWifiConnected(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = manager.getActiveNetworkInfo();
        return activeNetwork != null && activeNetwork.getType() == ConnectivityManager.TYPE_WIFI;
    }

    /**
     * Unwraps ContextWrapper base contexts recursively until an Activity turns up. A null context,
     * or a non-wrapper at the bottom of the chain, gives null.
     */
    public static Activity scanForActivity(Context context) {
        if (context == null) return null;
        if (context instanceof Activity) {
            return (Activity) context;
        } else if (context instanceof ContextWrapper) {
            return scanForActivity(((ContextWrapper) context).getBaseContext());
        }
        return null;
    }

    /**
     * Unwraps only the support ContextThemeWrapper, so any other wrapper type ends the search with
     * null.
     */
    public static AppCompatActivity scanForAppCompatActivity(Context context) {
        if (context == null) return null;
        if (context instanceof AppCompatActivity) {
            return (AppCompatActivity) context;
        } else if (context instanceof android.support.v7.view.ContextThemeWrapper) {
            return scanForAppCompatActivity(((android.support.v7.view.ContextThemeWrapper) context).getBaseContext());
        }
        return null;
    }

    /**
     * Does nothing while the player's global flag is off. Otherwise it stores the progress keyed
     * by the URL, and apply writes it asynchronously.
     */
    public static void saveProgress(Context context, String url, int progress) {
        if (!JCVideoPlayer.saveProgressEnabled) return;
        SharedPreferences spn = context.getSharedPreferences("JCVD_PROGRESS", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = spn.edit();
        editor.putInt(url, progress);
        editor.apply();
    }

    /**
     * Delegates to getValueAtIndex for maps of any size.
     */
    public static String getUrlAtIndex(LinkedHashMap<String, String> urlMap, int index) {
        if (urlMap.size() == 1) {
            return getValueAtIndex(urlMap, index);
        } else {
            return getValueAtIndex(urlMap, index);
        }
    }

    /**
     * Counts keys in insertion order and returns the value at the zero-based position. A negative
     * or out-of-range index returns null, and the cost grows with the index.
     */
    public static String getValueAtIndex(LinkedHashMap<String, String> linkedHashMap, int index) {
        int i = 0;
        for (Object key : linkedHashMap.keySet()) {
            if (i == index) {
                return linkedHashMap.get(key);
            }
            i++;
        }
        return null;
    }
}
