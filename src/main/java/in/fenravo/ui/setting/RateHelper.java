/*
 * Decides when to show the rating prompt, keeping its state in the "common_config" preference
 * group. Each call to showRateDialogIfDue advances a stored counter and shows RateDialog once the
 * counter is full, then restarts the count. After setHasRated stores true, usually from
 * RateDialog, the check stops entirely.
 */
package in.fenravo.ui.setting;

import android.content.Context;

import in.fenravo.utils.PrefsUtils;

public class RateHelper {
    public static final String PREF_GROUP_COMMON = "common_config";
    /**
     * Whether rate app dialog shown
     */
    public static final String KEY_RATE_APP_SHOWED = "rate_app_showed";
    /**
     * Counter for show rate dialog
     */
    public static final String KEY_RATE_APP_TIMES = "rate_app_times";
    /**
     * Whether rated
     */
    public static final String KEY_HAS_RATED = "has_rated";

    public static void showRateDialogIfDue(Context context) {
        // has rated, ignore
        boolean hasRated = PrefsUtils.getBoolean(context, PREF_GROUP_COMMON, KEY_HAS_RATED, false);
        if (!hasRated) {
            int rateTimes = PrefsUtils.getInt(context, PREF_GROUP_COMMON, KEY_RATE_APP_TIMES, 0);
            boolean rateShowed = PrefsUtils.getBoolean(context, PREF_GROUP_COMMON, KEY_RATE_APP_SHOWED, false);
            // Show rate dialog
            int maxRateTimes = 4;
            // Counter values 0 to 3 are only incremented. The fifth call finds 4, shows the dialog
            // and resets, so the prompt appears on every fifth call until the app is rated.
            if (rateTimes < maxRateTimes) {
                rateTimes++;
            } else {
                showRateDialog(context);
                // Records that the prompt has appeared at least once.
                PrefsUtils.putBoolean(context, PREF_GROUP_COMMON, KEY_RATE_APP_SHOWED, true);
                // Restart the counter after showing
                rateTimes = 0;
            }
            // Written on both branches, so both the increment and the reset are persisted.
            PrefsUtils.putInt(context, PREF_GROUP_COMMON, KEY_RATE_APP_TIMES, rateTimes);
        }
    }

    private static void showRateDialog(Context context) {
        RateDialog rateDialog = new RateDialog(context);
        rateDialog.show();
    }

    public static void setHasRated(Context context, boolean hasRated) {
        PrefsUtils.putBoolean(context, PREF_GROUP_COMMON, KEY_HAS_RATED, hasRated);
    }
}
