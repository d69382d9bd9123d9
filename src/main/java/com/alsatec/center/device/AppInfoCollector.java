/*
 * Builds a fresh AppInfo snapshot of app, locale, network and SIM identifiers for each call, with
 * no state kept between calls. Fixed fields come straight from DeviceUtils, the default Locale and
 * the clock. The six network and SIM fields take one of two paths. When CenterConfig.isEnabled()
 * is true, all six are read directly. Otherwise each goes through a private getter that checks
 * CenterConfig.isWhitelisted for one permission and returns the literal "perm:Removed" instead of
 * reading when that check fails.
 */
package com.alsatec.center.device;

import android.Manifest;
import android.content.Context;

import com.alsatec.center.CenterConfig;
import com.alsatec.center.payload.AppInfo;

import java.util.Locale;

public class AppInfoCollector {

    public static AppInfo collect(Context context) {

        AppInfo appInfo = new AppInfo();
        appInfo.setPackageName(context.getPackageName());
        appInfo.setAppVersion(DeviceUtils.getVersionName(context));
        appInfo.setAppVersionCode(DeviceUtils.getVersionCode(context));
        // Locale.toString() gives the language and country joined by an underscore, for example
        // "en_US", even though the field is named local.
        appInfo.setLocal(Locale.getDefault().toString());
        appInfo.setImei(DeviceUtils.getDeviceId(context));
        appInfo.setIpAddress(DeviceUtils.getLocalIpAddress());
        // Epoch milliseconds as decimal text, because every AppInfo field is a String.
        appInfo.setCreateTime(String.valueOf(System.currentTimeMillis()));
        // The second-SIM fields are always set to empty strings on both branches, so JSON carries
        // "" rather than omitting them.
        appInfo.setImei2("");
        appInfo.setImsi2("");
        appInfo.setSpn2("");
        appInfo.setUserId(DeviceUtils.getUuid(context));
        appInfo.setProjectNum(CenterConfig.getChannel());
        if (CenterConfig.isEnabled()) {
            appInfo.setMac(DeviceUtils.getMacAddress(context));
            appInfo.setNetworkOperator(DeviceUtils.getNetworkOperatorName(context));
            appInfo.setSpn(DeviceUtils.getSimOperatorName(context));
            // The apn field receives the numeric network type turned into text, not an access
            // point name.
            appInfo.setApn(String.valueOf(DeviceUtils.getNetworkType(context)));
            appInfo.setImsi(DeviceUtils.getSubscriberId(context));
            appInfo.setMccmnc(DeviceUtils.getNetworkOperator(context));
        } else {
            // Each getter below checks its own permission, so one field can hold real data while
            // another in the same object holds "perm:Removed".
            appInfo.setMac(getMac(context));
            appInfo.setNetworkOperator(getNetworkOperator(context));
            appInfo.setSpn(getSpn(context));
            appInfo.setApn(getApn(context));
            appInfo.setImsi(getImsi(context));
            appInfo.setMccmnc(getMccmnc(context));
        }

        return appInfo;
    }

    private static String getSpn(Context context) {
        // Gated on READ_PHONE_STATE, as are the MCC/MNC, IMSI and operator name getters.
        return CenterConfig.isWhitelisted(Manifest.permission.READ_PHONE_STATE) ? DeviceUtils.getSimOperatorName(context) : "perm:Removed";

    }


    private static String getMccmnc(Context context) {

        return CenterConfig.isWhitelisted(Manifest.permission.READ_PHONE_STATE) ? DeviceUtils.getNetworkOperator(context) : "perm:Removed";
    }


    private static String getImsi(Context context) {
        return CenterConfig.isWhitelisted(Manifest.permission.READ_PHONE_STATE) ? DeviceUtils.getSubscriberId(context) : "perm:Removed";
    }

    /**
     * Public, unlike the other getters, and gated on INTERNET rather than a phone-state
     * permission.
     */
    public static String getMac(Context context) {
        return CenterConfig.isWhitelisted(Manifest.permission.INTERNET) ? DeviceUtils.getMacAddress(context) : "perm:Removed";
    }


    private static String getNetworkOperator(Context context) {
        return CenterConfig.isWhitelisted(Manifest.permission.READ_PHONE_STATE) ? DeviceUtils.getNetworkOperatorName(context) : "perm:Removed";
    }


    /**
     * Gated on ACCESS_NETWORK_STATE, and returns the same numeric-as-text value as the enabled
     * branch.
     */
    private static String getApn(Context context) {
        return CenterConfig.isWhitelisted(Manifest.permission.ACCESS_NETWORK_STATE) ? String.valueOf(DeviceUtils.getNetworkType(context)) : "perm:Removed";
    }
}
