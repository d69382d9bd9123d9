/*
 * Holds one entry from the notification list endpoint. An absent title or content stays an empty
 * string, and an absent type stays -1.
 */
package com.alsatec.center.push.api.model;

import com.google.gson.annotations.SerializedName;

public class FeedbackMessage {
    /**
     * messageType has no getter and is printed by toString under the label msgType.
     */
    @SerializedName("messageType")
    private Integer messageType = -1;
    @SerializedName("title")
    private String title = "";
    @SerializedName("content")
    private String content = "";

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    @Override
    public String toString() {
        return "FeedbackMessage{" +
                "msgType=" + messageType +
                ", title=" + title +
                ", content=" + content +
                "}";
    }
}
