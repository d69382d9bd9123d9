/*
 * Gson model holding one message count, which is 0 when the JSON omits it.
 */
package in.fenravo.data.network.entity;

import com.google.gson.annotations.SerializedName;

public class MessageCount {

    @SerializedName("messageCount")
    private int messageCount;

    {
        messageCount = 0;
    }

    public int getMessageCount() {
        return messageCount;
    }

}
