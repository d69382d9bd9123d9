package com.alsatec.center.device;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.util.DisplayMetrics;

/**
 * Hardware and system values for DeviceInfo, each as text. Sizes are in bytes, the two install
 * flags are "1" or "0".
 */
public class SystemInfo {

    public static String getDeviceModel() {
        return Build.MODEL;
    }

    /**
     * "tablet" for a large or extra-large screen, else "phone".
     */
    public static String getDeviceType(Context context) {
        int size = context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
        return size >= Configuration.SCREENLAYOUT_SIZE_LARGE ? "tablet" : "phone";
    }

    public static String getPlatform() {
        return "android";
    }

    public static String getSdkCode() {
        return String.valueOf(Build.VERSION.SDK_INT);
    }

    public static String getSdkName() {
        return Build.VERSION.RELEASE;
    }

    public static String getScreenWidth(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return String.valueOf(metrics.widthPixels);
    }

    public static String getScreenHeight(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return String.valueOf(metrics.heightPixels);
    }

    public static String getFingerPrint(Context context) {
        return Build.FINGERPRINT;
    }

    public static String getFingerChip(Context context) {
        return Build.HARDWARE;
    }

    public static String getInstallGp(Context context) {
        return isInstalled(context, "com.android.vending");
    }

    public static String getInstallFacebook(Context context) {
        return isInstalled(context, "com.facebook.katana");
    }

    private static String isInstalled(Context context, String packageName) {
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return "1";
        } catch (PackageManager.NameNotFoundException e) {
            return "0";
        }
    }

    public static String getRamSize(Context context) {
        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).getMemoryInfo(memoryInfo);
        return String.valueOf(memoryInfo.totalMem);
    }

    public static String getStorageSize() {
        StatFs statFs = new StatFs(Environment.getDataDirectory().getPath());
        return String.valueOf(statFs.getBlockCountLong() * statFs.getBlockSizeLong());
    }
}
