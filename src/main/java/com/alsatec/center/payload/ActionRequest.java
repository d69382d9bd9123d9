/*
 * Gson request body that pairs a list of action strings with the AppInfo header; it has setters
 * only, because it is built for serialization.
 */
package com.alsatec.center.payload;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ActionRequest {

    @SerializedName("actionList")
    private List<String> actionList;
    @SerializedName("headInfo")
    private AppInfo headInfo;

    public void setActionList(List<String> actionList){
        this.actionList=actionList;
    }

    public void setHeadInfo(AppInfo headInfo){
        this.headInfo=headInfo;
    }
}
