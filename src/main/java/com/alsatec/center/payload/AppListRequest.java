/*
 * Gson request body that pairs the installed-app list from AppListCollector with the AppInfo
 * header describing the sender.
 */
package com.alsatec.center.payload;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class AppListRequest {

    @SerializedName("appInfos")
    private List<AppInfo2> appInfos;
    @SerializedName("headInfo")
    private AppInfo headInfo;

    public void setAppInfos(List<AppInfo2> appInfos){
        this.appInfos=appInfos;
    }

    public void setHeadInfo(AppInfo headInfo){
        this.headInfo=headInfo;

    }
}
