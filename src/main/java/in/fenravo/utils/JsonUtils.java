/*
 * JSON helpers built on Gson, plus two small string routines: fromJson converts text to a given
 * class, parseIntList reads comma-separated integers, and joinIterator concatenates iterator items
 * with a separator. Each fromJson call builds a fresh Gson with a Date adapter, and nothing is
 * shared between calls.
 */
package in.fenravo.utils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.google.gson.internal.bind.DateTypeAdapter;
import com.google.gson.reflect.TypeToken;

import com.orhanobut.logger.Logger;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

public class JsonUtils {

    public static <T> T fromJson(String jsonStr, Class<T> clazz) {
        Gson gson = createGson();
        T model;

        JsonElement el = new JsonParser().parse(jsonStr);
        // A single non-array value parsed for an array class is wrapped in a one-element array, so
        // {"id":1} with Item[].class yields an array of length 1. Malformed text throws from the
        // parse above.
        if (clazz != null && clazz.isArray() && !(el instanceof JsonArray)) {
            JsonArray jelecs = new JsonArray();
            jelecs.add(el);
            model = gson.fromJson(jelecs, clazz);
        } else {
            model = gson.fromJson(jsonStr, clazz);
        }
        return model;
    }


    private static Gson createGson() {
        return new GsonBuilder().registerTypeAdapter(Date.class, new DateTypeAdapter()).create();
    }


    public static List<Integer> parseIntList(String dataStr) {
        List<Integer> dataList = new ArrayList<Integer>();
        String[] array = dataStr.split(",");
        if (array != null) {
            try {
                for (int i = 0; i < array.length; i++) {
                    dataList.add(Integer.valueOf(array[i]));
                }
            } catch (NumberFormatException e) {
                Logger.v("");
            }
        }
        return dataList;
    }

    public static String joinIterator(Iterator<?> iterator, String separator) {

        // handle null, zero and one elements before building a buffer
        if (iterator == null) {
            return null;
        }
        if (!iterator.hasNext()) {
            return "";
        }
        Object first = iterator.next();
        if (!iterator.hasNext()) {
            return first == null ? "" : first.toString();
        }

        // two or more elements
        StringBuilder buf = new StringBuilder(256);
        if (first != null) {
            buf.append(first);
        }

        while (iterator.hasNext()) {
            // The separator goes before each later element, and null elements add nothing, so a,
            // null, b joined with "," gives "a,,b".
            buf.append(separator);
            Object obj = iterator.next();
            if (obj != null) {
                buf.append(obj);
            }
        }

        return buf.toString();
    }


}
