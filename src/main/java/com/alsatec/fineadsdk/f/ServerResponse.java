/*
 * Envelope that every AdApi reply is parsed into. AdRepository reads only status, where 1 means
 * data is usable, and the other fields appear only in toString.
 */
package com.alsatec.fineadsdk.f;

import com.google.gson.annotations.SerializedName;

public class ServerResponse<T> {

    @SerializedName("code")
    private String code;
    @SerializedName("status")
    private Integer status;
    @SerializedName("success")
    private Boolean success;
    @SerializedName("data")
    private T data;
    @SerializedName("message")
    private String message;
    @SerializedName("desc")
    private String desc;
    @SerializedName("trace")
    private String trace;

    /**
     * status is an Integer, so a reply without it throws NullPointerException here on unboxing.
     */
    public int getStatus() {
        return status;
    }

    public T getData() {
        return data;
    }

    @Override
    public String toString() {
        return "ServerResponse{" +
                "code='" + code + '\'' +
                ", status=" + status +
                ", success=" + success +
                ", data=" + data +
                ", message='" + message + '\'' +
                ", desc='" + desc + '\'' +
                ", trace='" + trace + '\'' +
                '}';
    }
}
