/*
 * Outgoing record of one interaction, filled through setters and serialized by Gson. Only event
 * has a getter. entityType defaults to "user" and targetEntityType to "item", and no setter
 * changes either one.
 */
package in.fenravo.data.network.entity;

import com.google.gson.annotations.SerializedName;

public class EventRecord {

    /**
     * eventTime is a String, so the caller supplies it already formatted.
     */
    @SerializedName("eventTime")
    private String eventTime;
    @SerializedName("event")
    private String event;
    @SerializedName("entityType")
    private String entityType = "user";
    @SerializedName("entityId")
    private String entityId;
    @SerializedName("targetEntityType")
    private String targetEntityType = "item";
    @SerializedName("targetEntityId")
    private String targetEntityId;
    /**
     * A plain new Object() has no fields, so Gson writes it as an empty JSON object {} rather than
     * null.
     */
    @SerializedName("properties")
    private Object properties = new Object();

    public void setEventTime(String eventTime) {
        this.eventTime = eventTime;
    }

    public void setEvent(String event) {
        this.event = event;
    }

    public String getEvent() {
        return event;
    }

    public void setEntityId(String entityId) {
        this.entityId = entityId;
    }

    public void setTargetEntityId(String targetEntityId) {
        this.targetEntityId = targetEntityId;
    }
}
