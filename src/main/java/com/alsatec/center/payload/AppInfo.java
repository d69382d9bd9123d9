/*
 * Gson-serialized header of app and device identifiers, filled by AppInfoCollector.collect and
 * attached as headInfo to ActionRequest, AppListRequest and DeviceInfo. Every field is a String,
 * including numeric ones such as appVersionCode and createTime, so the JSON carries them quoted.
 * Only setters exist, so values are written once and read back only through serialization.
 */
package com.alsatec.center.payload;

import com.google.gson.annotations.SerializedName;

public class AppInfo {

    @SerializedName("packageName")
    private String packageName;
    @SerializedName("userId")
    private String userId;
    @SerializedName("appVersion")
    private String appVersion;
    /**
     * Holds the default locale's text form, such as "en_US".
     */
    @SerializedName("local")
    private String local;
    @SerializedName("networkOperator")
    private String networkOperator;
    @SerializedName("appVersionCode")
    private String appVersionCode;
    @SerializedName("mac")
    private String mac;
    /**
     * Holds the network type number as text, not an access point name.
     */
    @SerializedName("apn")
    private String apn;
    /**
     * Any of these identifier fields may hold "perm:Removed" when the collector's permission check
     * fails.
     */
    @SerializedName("imei")
    private String imei;
    /**
     * The collector always sets imei2, imsi2 and spn2 to empty strings.
     */
    @SerializedName("imei2")
    private String imei2;
    @SerializedName("imsi")
    private String imsi;
    @SerializedName("imsi2")
    private String imsi2;
    @SerializedName("spn")
    private String spn;
    @SerializedName("spn2")
    private String spn2;
    @SerializedName("mccmnc")
    private String mccmnc;
    @SerializedName("ipAddress")
    private String ipAddress;
    /**
     * Epoch milliseconds as a string, unlike EventRecord, which uses a long.
     */
    @SerializedName("createTime")
    private String createTime;

    /**
     * Filled from CenterConfig.getChannel().
     */
    @SerializedName("projectNum")
    private String projectNum;

    public void setProjectNum(String projectNum) {
        this.projectNum = projectNum;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public void setApn(String apn) {
        this.apn = apn;
    }

    public void setAppVersion(String appVersion) {
        this.appVersion = appVersion;
    }

    public void setAppVersionCode(String appVersionCode) {
        this.appVersionCode = appVersionCode;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public void setImei2(String imei2) {
        this.imei2 = imei2;
    }

    public void setImei(String imei) {
        this.imei = imei;
    }

    public void setImsi2(String imsi2) {
        this.imsi2 = imsi2;
    }

    public void setImsi(String imsi) {
        this.imsi = imsi;
    }

    public void setIpAddress(String ipAddress) {
        this.ipAddress = ipAddress;
    }

    public void setLocal(String local) {
        this.local = local;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    public void setNetworkOperator(String networkOperator) {
        this.networkOperator = networkOperator;
    }

    public void setSpn2(String spn2) {
        this.spn2 = spn2;
    }

    public void setSpn(String spn) {
        this.spn = spn;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setMccmnc(String mccmnc) {
        this.mccmnc = mccmnc;
    }
}
