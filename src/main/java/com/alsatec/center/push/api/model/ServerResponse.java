/*
 * Generic envelope around every push server reply: status fields plus a payload of type T under
 * "data". PushRepository treats a status of 1 as success and reads data only in that case. The
 * code, success, message, desc and trace fields have no getters and appear only in toString for
 * logging.
 */
package com.alsatec.center.push.api.model;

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
     * Unboxes the Integer status into an int, which is what PushRepository compares with 1.
     */
    public int getStatus() {
        return status;
    }

    /**
     * T is fixed by the Retrofit return type, for example List<MessageInfo> for the message list
     * endpoint.
     */
    public T getData() {
        return data;
    }

    @Override
    public String toString() {
        return "ServerResponse{" +
                "code='" + code +
                "', status=" + status +
                ", success=" + success +
                ", data=" + data +
                ", message='" + message +
                "', desc='" + desc +
                "', trace='" + trace +
                "'}";
    }
}
