/*
 * Holds app-wide static values: a bitmap format, a storage permission list, summary background
 * colors, id lists and lookup tables. It also has small predicates that classify integer type
 * codes and verification flags. The lists and maps are public and mutable, and they are filled
 * once in static initializers when the class loads.
 */
package in.fenravo.utils;

import android.graphics.Bitmap;
import android.util.SparseArray;

import in.fenravo.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Constants for appstar application
 */
public class AppConstants {
    /**
     * RGB_565 stores two bytes per pixel with no alpha channel.
     */
    public static final Bitmap.Config bitmapConfig = Bitmap.Config.RGB_565;


    public final static String[] storagePermissions = new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"};

    public static final int[] bgColorRes = new int[]{
            R.color.summary_bg_color1,
            R.color.summary_bg_color2,
            R.color.summary_bg_color3,
            R.color.summary_bg_color4,
            R.color.summary_bg_color5};
    /**
     * Ids are held as strings, so lookups must pass String values, not ints.
     */
    public static List<String> age18LabelIds = new ArrayList<>();

    static {
        age18LabelIds.add(String.valueOf(12011));
    }

    /**
     * One shared mutable map for the whole process. HashMap isn't synchronized, so concurrent
     * writers need outside coordination.
     */
    public static HashMap<Integer, Boolean> followStateByAccountId = new HashMap<>();

    /**
     * Entries are stored as strings in insertion order, which isn't numeric. 4 comes before 3, and
     * -2 and -3 sit among the positive codes, giving 14 codes in all.
     */
    public static List<String> typeCodes = new ArrayList<>();

    static {
        typeCodes.add(String.valueOf(0));
        typeCodes.add(String.valueOf(1));
        typeCodes.add(String.valueOf(2));
        typeCodes.add(String.valueOf(4));
        typeCodes.add(String.valueOf(3));
        typeCodes.add(String.valueOf(5));
        typeCodes.add(String.valueOf(6));

        typeCodes.add(String.valueOf(-2));
        typeCodes.add(String.valueOf(7));
        typeCodes.add(String.valueOf(8));
        typeCodes.add(String.valueOf(-3));
        typeCodes.add(String.valueOf(9));

        typeCodes.add(String.valueOf(10));
        typeCodes.add(String.valueOf(11));
    }

    /**
     * Ad positions used when no positions are stored or loaded for an ad id.
     */
    public static List<Integer> defaultAdPositions = new ArrayList<>();

    static {
        defaultAdPositions.add(3);
        defaultAdPositions.add(8);
    }

    /**
     * True only for 2, 3, 4, 5 and 9.
     */
    public static boolean isSpecialType(int type) {
        return type == 2
                || type == 3
                || type == 5
                || type == 4
                || type == 9;
    }

    public static boolean isMultiPhotoType(int type) {
        return type == 7 ||
                type == 8 ||
                type == 10 ||
                type == 11;
    }

    public static boolean isVerified(int verifiedFlag) {
        return verifiedFlag == 1 ||
                verifiedFlag == 2 ||
                verifiedFlag == 3;
    }

    /**
     * Keyed by tab id, including negative keys. SparseArray.get returns null for any tab not
     * listed here.
     */
    public static SparseArray<String> adIdsByTab = new SparseArray<>();

    static {
        adIdsByTab.put(-1, "0301");
        adIdsByTab.put(1, "0305");
        adIdsByTab.put(2, "0303");
        adIdsByTab.put(3, "0205");
        adIdsByTab.put(0, "0302");
        adIdsByTab.put(-101, "0306");
        adIdsByTab.put(-102, "0307");
        adIdsByTab.put(5, "0304");
    }
}
