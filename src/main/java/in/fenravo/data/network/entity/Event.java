/*
 * Event record that Gson fills from JSON and that can cross Android component boundaries as a
 * Parcelable. The Parcel constructor and writeToParcel must handle the same fields in the same
 * order and with the same types: id, name, h5Url, imageUrl, beginTime, endTime, showArea,
 * showTimes, actionType. A field added to one of them without the matching change at the same
 * position in the other shifts every value after it. CREATOR rebuilds instances through the Parcel
 * constructor.
 */
package in.fenravo.data.network.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class Event implements Parcelable {

    @SerializedName("id")
    private int id;
    @SerializedName("name")
    private String name;
    @SerializedName("h5Url")
    private String h5Url;
    @SerializedName("imageUrl")
    private String imageUrl;
    @SerializedName("beginTime")
    private long beginTime;
    @SerializedName("endTime")
    private long endTime;
    @SerializedName("showArea")
    private int showArea;
    @SerializedName("showTimes")
    private int showTimes;
    @SerializedName("actionType")
    private int actionType;

    /**
     * imageUrl and showArea are the only fields with getters; the rest can be read only through
     * toString or the Parcel.
     */
    public String getImageUrl() {
        return imageUrl;
    }

    public int getShowArea() {
        return showArea;
    }

    /**
     * No-argument constructor used when building an Event directly, for example by Gson; the
     * fields keep Java defaults until they are filled.
     */
    public Event() {
    }

    /**
     * Reads values back in exactly the order writeToParcel writes them; a reordered read would
     * put, for example, endTime's value into beginTime.
     */
    public Event(Parcel in) {
        id = in.readInt();
        name = in.readString();
        h5Url = in.readString();
        imageUrl = in.readString();
        beginTime = in.readLong();
        endTime = in.readLong();
        showArea = in.readInt();
        showTimes = in.readInt();
        actionType = in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(name);
        dest.writeString(h5Url);
        dest.writeString(imageUrl);
        dest.writeLong(beginTime);
        dest.writeLong(endTime);
        dest.writeInt(showArea);
        dest.writeInt(showTimes);
        dest.writeInt(actionType);
    }

    /**
     * The Parcelable framework needs a public static field named CREATOR. Both overrides only
     * delegate: createFromParcel calls the Parcel constructor through readEvent, and newArray
     * allocates through newEventArray.
     */
    public static final Creator<Event> CREATOR = new Creator<Event>() {
        public Event readEvent(Parcel in) {
            return new Event(in);
        }

        @Override
        public Event createFromParcel(Parcel source) {
            return readEvent(source);
        }

        public Event[] newEventArray(int size) {
            return new Event[size];
        }

        @Override
        public Event[] newArray(int size) {
            return newEventArray(size);
        }

    };

    /**
     * Prints every field; the numeric fields after name are wrapped in quotes.
     */
    @Override
    public String toString() {
        return "Event{" +
                "id=" + id +
                ", name=" + name +
                ", h5Url='" + h5Url + '\'' +
                ", imageUrl='" + imageUrl + '\'' +
                ", beginTime='" + beginTime + '\'' +
                ", endTime='" + endTime + '\'' +
                ", showArea='" + showArea + '\'' +
                ", showTimes='" + showTimes + '\'' +
                ", actionType='" + actionType + '\'' +
                '}';
    }
}
