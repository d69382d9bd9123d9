/*
 * Holds one push message from the message list endpoint and is the object type MessageDao writes
 * to local storage. Gson fills it, so an absent type or id stays -1, absent times stay 0 and
 * absent strings stay empty. createTime is the only field callers can change after parsing,
 * through setCreateTime.
 */
package com.alsatec.center.push.api.model;

import com.google.gson.annotations.SerializedName;

public class MessageInfo {
    @SerializedName("msgType")
    private Integer msgType = -1;
    /**
     * The JSON "id" maps to messageId.
     */
    @SerializedName("id")
    private Integer messageId = -1;
    @SerializedName("summary")
    private String summary = "";
    @SerializedName("title")
    private String title = "";
    /**
     * The three time fields are longs and default to 0 when the JSON lacks them.
     */
    @SerializedName("createTime")
    private long createTime = 0;
    @SerializedName("imageUrl")
    private String imageUrl = "";
    @SerializedName("action")
    private String action = "";
    @SerializedName("param")
    private String param = "";
    @SerializedName("publishTime")
    private long publishTime = 0;
    @SerializedName("endTime")
    private long endTime = 0;

    public Integer getMessageId() {
        return messageId;
    }

    public Integer getMsgType() {
        return msgType;
    }

    public String getTitle() {
        return title;
    }

    public String getSummary() {
        return summary;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getAction() {
        return action;
    }

    /**
     * The only setter, so createTime is the one value callers can replace after the response is
     * parsed.
     */
    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    /**
     * Prints only type, id, summary and title; the times, image URL, action and param are left
     * out.
     */
    @Override
    public String toString() {
        return "MessageInfo{" +
                "msgType=" + msgType +
                ", id=" + messageId +
                ", summary='" + summary +
                "', title='" + title +
                "'}";
    }
}
