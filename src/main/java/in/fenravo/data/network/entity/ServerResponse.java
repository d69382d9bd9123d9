/*
 * Generic Gson envelope for a server reply: a code, a status, a success flag, message texts, and a
 * payload of type T read from the data key.
 */
package in.fenravo.data.network.entity;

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
     * Unboxes status, so a reply with no status key throws NullPointerException here; getSuccess
     * returns the Boolean as is, which may be null.
     */
    public int getStatus() {
        return status;
    }

    public Boolean getSuccess() {
        return success;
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
