package com.alsatec.center.push.prefs;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;

import com.orhanobut.logger.Logger;

public class MagicIconSwitcher {

    public static void setMagicAppFlag(Context context, boolean value) {
        SharedPrefsHelper.putBoolean2(context, SharedPrefsHelper.PREF_NAME_FP_CONFIG,
                SharedPrefsHelper.PREF_KEY_MAGIC, value);
    }

    public static void switchToYellowIcon(Context context) {
        boolean hasMagic = SharedPrefsHelper.getBoolean2(context,
                SharedPrefsHelper.PREF_NAME_FP_CONFIG, SharedPrefsHelper.PREF_KEY_MAGIC, false);
        Logger.i("magicToYellowIcon hasMagicApp:" + hasMagic);
        if (!hasMagic) {
            try {
                PackageManager pm = context.getPackageManager();
                pm.setComponentEnabledSetting(new ComponentName(context,
                                "in.fenravo.ui.splash.MagicActivityDefault"),
                        PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
                pm.setComponentEnabledSetting(new ComponentName(context,
                                "in.fenravo.ui.splash.MagicActivityYellow"),
                        PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);

            } catch (Exception ex) {
                Logger.e(ex, "");
            }

            setMagicAppFlag(context, true);
        }

    }

    public static void restoreDefaultIcon(Context context) {
        boolean hasMagic = SharedPrefsHelper.getBoolean2(context,
                SharedPrefsHelper.PREF_NAME_FP_CONFIG, SharedPrefsHelper.PREF_KEY_MAGIC, false);
        Logger.i("checkMagicDefaultIcon hasMagicApp:" + hasMagic);
        if (hasMagic) {
            try {
                PackageManager pm = context.getPackageManager();
                pm.setComponentEnabledSetting(new ComponentName(context,
                                "in.fenravo.ui.splash.MagicActivityDefault"),
                        PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
                pm.setComponentEnabledSetting(new ComponentName(context,
                                "in.fenravo.ui.splash.MagicActivityYellow"),
                        PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
            } catch (Exception ex) {
                Logger.e(ex, "");
            }

            setMagicAppFlag(context, false);
        }

    }
}
