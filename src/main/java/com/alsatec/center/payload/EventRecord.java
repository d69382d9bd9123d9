/*
 * Gson record of one event: an id, a string-to-string content map and a numeric createTime, unlike
 * the string timestamp in AppInfo.
 */
package com.alsatec.center.payload;

import com.google.gson.annotations.SerializedName;

import java.util.Map;

public class EventRecord {

    @SerializedName("eventId")
    private String eventId;
    @SerializedName("eventContent")
    private Map<String,String> eventContent;
    @SerializedName("createTime")
    private long createTime;

    public void setEventContent(Map<String,String> eventContent){
        this.eventContent=eventContent;
    }

    public void setEventId(String eventId){
        this.eventId=eventId;
    }

    public void setCreateTime(long createTime){
        this.createTime=createTime;
    }
}
