/*
 * Holds the account record returned by user registration. When registration status is not 1,
 * PushRepository returns a new empty instance whose accountId is still null, and getAccountId
 * reports that as 0.
 */
package com.alsatec.center.push.api.model;

import com.google.gson.annotations.SerializedName;

public class UserInfo2 {
    @SerializedName("accountId")
    private Integer accountId = null;
    @SerializedName("uuid")
    private String uuid = "";
    @SerializedName("imei")
    private String imei = "";
    @SerializedName("packageName")
    private String packageName = "";
    @SerializedName("createTime")
    private long createTime;

    /**
     * Maps a null accountId to 0. For example, the default instance built after a failed
     * registration gives 0, so callers get an int without a null check.
     */
    public Integer getAccountId() {
        return accountId == null ? 0 : accountId;
    }

    @Override
    public String toString() {
        return "UserInfo{" +
                "accountId=" + accountId +
                ", uuid='" + uuid + '\'' +
                ", imei='" + imei + '\'' +
                ", packageName='" + packageName + '\'' +
                ", createTime=" + createTime +
                '}';
    }
}
