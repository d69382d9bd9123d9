/*
 * Gson body of hardware and system facts, filled by DeviceInfoCollector.collect. Every value is a
 * String, so numeric data such as screen size, SDK code, RAM and storage is sent quoted. headInfo
 * is not filled by that collector and must be set separately, or Gson omits the null field by
 * default. The install flags serialize under the keys isInstallGp and isInstallFacebook, although
 * their setters drop the "is" prefix.
 */
package com.alsatec.center.payload;

import com.google.gson.annotations.SerializedName;

public class DeviceInfo {

    /**
     * Either the SystemInfo value or the fixed text "2C:Removed" when CenterConfig.isEnabled() is
     * false.
     */
    @SerializedName("fingerChip")
    private String fingerChip;
    /**
     * Set only through setHeadInfo, never by DeviceInfoCollector.
     */
    @SerializedName("headInfo")
    private AppInfo headInfo;
    @SerializedName("fingerPrint")
    private String fingerPrint;
    @SerializedName("deviceType")
    private String deviceType;
    @SerializedName("deviceModel")
    private String deviceModel;
    @SerializedName("ramSize")
    private String ramSize;
    @SerializedName("platform")
    private String platform;
    @SerializedName("screenHeight")
    private String screenHeight;
    @SerializedName("screenWidth")
    private String screenWidth;
    @SerializedName("sdkCode")
    private String sdkCode;
    @SerializedName("sdkName")
    private String sdkName;
    @SerializedName("storageSize")
    private String storageSize;
    /**
     * Key and field keep the "is" prefix that setInstallGp and setInstallFacebook lack, so
     * renaming either side changes the JSON key.
     */
    @SerializedName("isInstallGp")
    private String isInstallGp;
    @SerializedName("isInstallFacebook")
    private String isInstallFacebook;

    public void setFingerChip(String fingerChip) {
        this.fingerChip = fingerChip;
    }

    public void setHeadInfo(AppInfo headInfo) {
        this.headInfo = headInfo;
    }

    public void setFingerPrint(String fingerPrint) {
        this.fingerPrint = fingerPrint;
    }

    public void setDeviceModel(String deviceModel) {
        this.deviceModel = deviceModel;
    }

    public void setDeviceType(String deviceType) {
        this.deviceType = deviceType;
    }

    public void setPlatform(String platform) {
        this.platform = platform;
    }

    public void setRamSize(String ramSize) {
        this.ramSize = ramSize;
    }

    public void setScreenHeight(String screenHeight) {
        this.screenHeight = screenHeight;
    }

    public void setScreenWidth(String screenWidth) {
        this.screenWidth = screenWidth;
    }

    public void setSdkCode(String sdkCode) {
        this.sdkCode = sdkCode;
    }

    public void setSdkName(String sdkName) {
        this.sdkName = sdkName;
    }

    public void setStorageSize(String storageSize) {
        this.storageSize = storageSize;
    }

    public void setInstallGp(String isInstallGp) {
        this.isInstallGp = isInstallGp;
    }

    public void setInstallFacebook(String isInstallFacebook) {
        this.isInstallFacebook = isInstallFacebook;
    }
}
