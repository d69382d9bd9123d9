/*
 * Mutable label record with display data and counts, parsed by Gson and passed as a Parcelable.
 * When a key is missing, labelId, labelPosition, weight, detailCount and subscriptionCount stay
 * -1, and labelName stays "0". The timestamps, status, detailCountNew and isDeleted stay 0. The
 * Parcel constructor and writeToParcel both follow declaration order across all thirteen fields,
 * and they must stay in lockstep.
 */
package in.fenravo.data.network.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class Label implements Parcelable {

    /**
     * -1 lets code tell "not supplied" apart from a real 0 for the id, position, weight and
     * counts.
     */
    @SerializedName("labelId")
    private int labelId = -1;
    /**
     * A missing name becomes the string "0", not "" or null.
     */
    @SerializedName("labelName")
    private String labelName = "0";
    @SerializedName("labelPosition")
    private int labelPosition = -1;
    @SerializedName("weight")
    private int weight = -1;
    @SerializedName("labelImage")
    private String labelImage = "";
    @SerializedName("labelContent")
    private String labelContent = "";
    @SerializedName("detailCount")
    private int detailCount = -1;
    @SerializedName("subscriptionCount")
    private int subscriptionCount = -1;
    @SerializedName("createTime")
    private long createTime = 0l;
    @SerializedName("updateTime")
    private long updateTime = 0l;
    @SerializedName("status")
    private int status = 0;
    @SerializedName("detailCountNew")
    private int detailCountNew = 0;
    /**
     * No initializer, so it is 0 until JSON or setIsDeleted sets it.
     */
    @SerializedName("isDeleted")
    private int isDeleted;

    /**
     * No-argument constructor; every field keeps the defaults above.
     */
    public Label() {
    }

    /**
     * Sets only the id and name. For example, new Label(5, "x") still has weight -1, detailCount
     * -1 and createTime 0.
     */
    public Label(int labelId, String labelName) {
        this.labelId = labelId;
        this.labelName = labelName;
    }

    /**
     * Protected Parcel constructor, reached through CREATOR. Its reads must match writeToParcel
     * one for one.
     */
    protected Label(Parcel in) {
        labelId = in.readInt();
        labelName = in.readString();
        labelPosition = in.readInt();
        weight = in.readInt();
        labelImage = in.readString();
        labelContent = in.readString();
        detailCount = in.readInt();
        subscriptionCount = in.readInt();
        createTime = in.readLong();
        updateTime = in.readLong();
        status = in.readInt();
        detailCountNew = in.readInt();
        isDeleted = in.readInt();
    }

    public int getLabelId() {
        return labelId;
    }

    public void setLabelId(int labelId) {
        this.labelId = labelId;
    }

    public String getLabelName() {
        return labelName;
    }

    public void setLabelName(String labelName) {
        this.labelName = labelName;
    }

    public int getLabelPosition() {
        return labelPosition;
    }

    public void setLabelPosition(int labelPosition) {
        this.labelPosition = labelPosition;
    }

    public int getWeight() {
        return weight;
    }

    public void setWeight(int weight) {
        this.weight = weight;
    }

    public String getLabelImage() {
        return labelImage;
    }

    public void setLabelImage(String labelImage) {
        this.labelImage = labelImage;
    }

    public String getLabelContent() {
        return labelContent;
    }

    public void setLabelContent(String labelContent) {
        this.labelContent = labelContent;
    }

    public int getDetailCount() {
        return detailCount;
    }

    public void setDetailCount(int detailCount) {
        this.detailCount = detailCount;
    }

    public int getSubscriptionCount() {
        return subscriptionCount;
    }

    public void setSubscriptionCount(int subscriptionCount) {
        this.subscriptionCount = subscriptionCount;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public long getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }

    public int getIsDeleted() {
        return isDeleted;
    }

    public void setIsDeleted(int isDeleted) {
        this.isDeleted = isDeleted;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getDetailCountNew() {
        return detailCountNew;
    }

    public void setDetailCountNew(int detailCountNew) {
        this.detailCountNew = detailCountNew;
    }

    @Override

    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(labelId);
        dest.writeString(labelName);
        dest.writeInt(labelPosition);
        dest.writeInt(weight);
        dest.writeString(labelImage);
        dest.writeString(labelContent);
        dest.writeInt(detailCount);
        dest.writeInt(subscriptionCount);
        dest.writeLong(createTime);
        dest.writeLong(updateTime);
        dest.writeInt(status);
        dest.writeInt(detailCountNew);
        dest.writeInt(isDeleted);
    }

    /**
     * Public static CREATOR needed by the Parcelable framework; it delegates to readLabel and
     * newLabelArray.
     */
    public static final Creator<Label> CREATOR = new Creator<Label>() {
        public Label readLabel(Parcel in) {
            return new Label(in);
        }

        @Override
        public Label createFromParcel(Parcel source) {
            return readLabel(source);
        }

        public Label[] newLabelArray(int size) {
            return new Label[size];
        }

        @Override
        public Label[] newArray(int size) {
            return newLabelArray(size);
        }
    };
}
