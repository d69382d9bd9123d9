/*
 * Fills a new DeviceInfo from SystemInfo getters covering model, platform, SDK, screen size,
 * memory, storage and whether certain apps are installed. Only fingerChip depends on
 * CenterConfig.isEnabled(). When that is false, fingerChip gets the fixed text "2C:Removed" and
 * SystemInfo.getFingerChip is never called. headInfo is not set here and stays null unless the
 * caller sets it.
 */
package com.alsatec.center.device;

import android.content.Context;

import com.alsatec.center.CenterConfig;
import com.alsatec.center.payload.DeviceInfo;

public class DeviceInfoCollector {

    public static DeviceInfo collect(Context context) {

        DeviceInfo deviceInfo = new DeviceInfo();
        deviceInfo.setDeviceModel(SystemInfo.getDeviceModel());
        deviceInfo.setDeviceType(SystemInfo.getDeviceType(context));
        deviceInfo.setPlatform(SystemInfo.getPlatform());
        deviceInfo.setSdkCode(SystemInfo.getSdkCode());
        deviceInfo.setSdkName(SystemInfo.getSdkName());
        deviceInfo.setScreenWidth(SystemInfo.getScreenWidth(context));
        deviceInfo.setScreenHeight(SystemInfo.getScreenHeight(context));
        deviceInfo.setFingerPrint(SystemInfo.getFingerPrint(context));
        deviceInfo.setInstallGp(SystemInfo.getInstallGp(context));
        deviceInfo.setInstallFacebook(SystemInfo.getInstallFacebook(context));
        deviceInfo.setRamSize(SystemInfo.getRamSize(context));
        deviceInfo.setStorageSize(SystemInfo.getStorageSize());
        if (CenterConfig.isEnabled() ) {
            deviceInfo.setFingerChip(SystemInfo.getFingerChip(context));
        } else {
            deviceInfo.setFingerChip("2C:Removed");
        }
        return deviceInfo;
    }
}
