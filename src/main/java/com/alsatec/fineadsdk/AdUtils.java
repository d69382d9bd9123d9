/*
 * Gates ad display on network state, a show-count cap and a minimum interval, and records each
 * show by persisting the updated config to the same preferences AdManager loads at startup. Also
 * holds logging helpers: info output is unescaped and pretty-printed as JSON, while debug and
 * warning text is logged as given.
 */
package com.alsatec.fineadsdk;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import com.alsatec.fineadsdk.f.FineAdInfo;
import com.google.gson.Gson;

public class AdUtils {

    /**
     * fineAdInfo must be non-null. A frequency or timeSpace of 0 turns that limit off. timeSpace
     * is in minutes and lastTime in epoch seconds: with timeSpace 5 and lastTime 1000, the ad may
     * show again from second 1300.
     */
    public static boolean canShowAd(Context context, FineAdInfo fineAdInfo) {
        return isNetworkAvailable(context)
                && (fineAdInfo.frequency == 0 || fineAdInfo.curFrequency < fineAdInfo.frequency)
                && (fineAdInfo.timeSpace == 0 || (fineAdInfo.lastTime + 60 * fineAdInfo.timeSpace) <= (System.currentTimeMillis() / 1000));
    }

    /**
     * Bumps curFrequency, stamps lastTime in seconds, writes the config as JSON under its
     * fineAdId, then puts the same object back into AdManager. An id with no config is ignored;
     * apply() writes to disk asynchronously.
     */
    public static void recordImpression(Context context, String fineAdId) {
        final FineAdInfo fineAdInfo = AdManager.getInstance(context).getAdConfig(fineAdId);
        if (fineAdInfo != null) {
            fineAdInfo.curFrequency++;
            fineAdInfo.lastTime = System.currentTimeMillis() / 1000;
            Gson gson = new Gson();
            SharedPreferences preferences = context.getSharedPreferences("fine_ad_configs", Context.MODE_PRIVATE);
            preferences.edit().putString(fineAdInfo.fineAdId, gson.toJson(fineAdInfo)).apply();
            //更新流量配置信息
            AdManager.getInstance(context).putAdConfig(fineAdInfo);
        }
    }


    /**
     * A network that is still connecting counts as available; no active network gives false.
     */
    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = connectivity.getActiveNetworkInfo();
        return info != null && info.isConnectedOrConnecting();
    }

    private static String unescapeUnicode(String str) {
        StringBuffer sb = new StringBuffer();
        int i = 0, len = str.length(), t = 0;
        char c, t1;
        while (i < len) {
            c = str.charAt(i++);
            if (c == '\\') {
                c = str.charAt(i++);
                if (c == 'u') {
                    t = 0;
                    // Each digit shifts in four bits, so after four digits t is at most 0xFFFF and
                    // fits in a char.
                    for (int j = 0; j < 4; j++) {
                        t1 = str.charAt(i++);
                        switch (t1) {
                            case '0':
                            case '1':
                            case '2':
                            case '3':
                            case '4':
                            case '5':
                            case '6':
                            case '7':
                            case '8':
                            case '9':
                                t = (t << 4) + t1 - '0';
                                break;
                            case 'a':
                            case 'b':
                            case 'c':
                            case 'd':
                            case 'e':
                            case 'f':
                                t = (t << 4) + 10 + t1 - 'a';
                                break;
                            case 'A':
                            case 'B':
                            case 'C':
                            case 'D':
                            case 'E':
                            case 'F':
                                t = (t << 4) + 10 + t1 - 'A';
                                break;
                            default:
                                throw new IllegalArgumentException(
                                        "Malformed   \\uxxxx   encoding.");
                        }
                    }
                    sb.append((char) t);
                } else {
                    if (c == 't') {
                        c = '\t';
                    } else if (c == 'r') {
                        c = '\r';
                    } else if (c == 'n') {
                        c = '\n';
                    } else if (c == 'f') {
                        c = '\f';
                    }
                    sb.append(c);
                }
            } else {
                sb.append(c);
            }
        }
        return sb.toString();
    }


    /**
     * Puts one tab per nesting level: a newline follows each opening bracket and comma, and each
     * closing bracket goes on its own line one level out. Quotes are not tracked, so brackets or
     * commas inside string values break lines too. Example: {"a":[1,2]} becomes the lines {, tab
     * "a":[, two tabs 1, two tabs 2, tab ], and }.
     */
    private static String formatJson(String json) {
        StringBuffer result = new StringBuffer();
        int number = 0;
        char key = 0;

        for (int i = 0; i < json.length(); i++) {
            key = json.charAt(i);
            // Indentation is added lazily before the first character of each new line; the number
            // check also keeps charAt off the empty buffer at the start.
            if (number > 0 && '\n' == result.charAt(result.length() - 1)) {
                result.append(indent(number));
            }
            switch (key) {
                case '{':
                case '[':
                    result.append(key + "\n");
                    ++number;
                    break;
                case '}':
                case ']':
                    result.append("\n");
                    // A closing bracket without a matching opener drives number negative, which
                    // indent turns into an empty string.
                    --number;
                    result.append(indent(number));
                    result.append(key);
                    break;
                case ',':
                    result.append(key + "\n");
                    break;
                default:
                    result.append(key);
                    break;
            }
        }
        return result.toString();
    }

    /**
     * 生成由 number 个"\t"组成的缩进字符串
     */
    private static String indent(int number) {
        StringBuffer result = new StringBuffer();
        for (int i = 0; i < number; i++) {
            result.append("\t");
        }
        return result.toString();
    }

    public static void logInfo(String text) {
        // Unescaping runs first so the formatter sees real quote and bracket characters.
        String format = unescapeUnicode(text);
        String formatJson = formatJson(format);
        Log.i("FAds", formatJson);
    }

    public static void logDebug(String text) {
        // Debug lines use a prefixed tag, separate from the info and warning tag.
        Log.d("ADTwin-" + "FAds", text);
    }

    public static void logWarning(String text) {
        Log.w("FAds", text);
    }
}
