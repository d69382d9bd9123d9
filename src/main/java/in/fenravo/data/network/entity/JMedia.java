/*
 * Describes one media item: its position, title, dimensions, size, and several URL variants. Gson
 * fills it from JSON, and it can be passed as a Parcelable. getPreferredMediaUrl and
 * getPreferredPreviewUrl choose the "New" URL when it is non-empty and the older one otherwise.
 * subPosition, mediaSize, param, width and height have no accessors and move only through JSON and
 * the Parcel.
 */
package in.fenravo.data.network.entity;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

public class JMedia implements Parcelable {

    /**
     * The strings start as "" and the counts as 0. subType, width and height have no initializer
     * and also start at 0.
     */
    @SerializedName("id")
    private int id = 0;
    @SerializedName("subPosition")
    private int subPosition = 0;
    @SerializedName("subTitle")
    private String subTitle = "";
    @SerializedName("mediaUrl")
    private String mediaUrl = "";
    @SerializedName("mediaPreviewUrl")
    private String mediaPreviewUrl = "";
    @SerializedName("mediaUrlNew")
    private String mediaUrlNew = "";
    @SerializedName("mediaPreviewUrlNew")
    private String mediaPreviewUrlNew = "";
    @SerializedName("mediaUrlMp4")
    private String mediaUrlMp4 = "";
    @SerializedName("mediaSize")
    private int mediaSize = 0;
    @SerializedName("param")
    private String param = "";
    /**
     * Declared after the URL fields but written to the Parcel third; only the Parcel order matters
     * for the round trip.
     */
    @SerializedName("subType")
    private int subType;
    @SerializedName("width")
    private int width;
    @SerializedName("height")
    private int height;

    public JMedia() {
    }

    /**
     * Field order differs from declaration order: id, subPosition, subType, subTitle, width,
     * height, the five URLs, mediaSize, param. It must mirror writeToParcel exactly.
     */
    public JMedia(Parcel in) {
        id = in.readInt();
        subPosition = in.readInt();
        subType = in.readInt();
        subTitle = in.readString();
        width = in.readInt();
        height = in.readInt();
        mediaUrl = in.readString();
        mediaPreviewUrl = in.readString();
        mediaUrlNew = in.readString();
        mediaPreviewUrlNew = in.readString();
        mediaUrlMp4 = in.readString();
        mediaSize = in.readInt();
        param = in.readString();
    }

    /**
     * Boxes the int field, so it never returns null.
     */
    public Integer getId() {
        return id;
    }

    /**
     * Unboxes the argument into an int field, so passing null throws NullPointerException;
     * setSubType behaves the same way.
     */
    public void setId(Integer id) {
        this.id = id;
    }

    public String getSubTitle() {
        return subTitle;
    }

    public void setSubTitle(String subTitle) {
        this.subTitle = subTitle;
    }

    public Integer getSubType() {
        return subType;
    }

    public void setSubType(Integer subType) {
        this.subType = subType;
    }

    public String getMediaUrl() {
        return mediaUrl;
    }

    public void setMediaUrl(String mediaUrl) {
        this.mediaUrl = mediaUrl;
    }

    public String getMediaPreviewUrl() {
        return mediaPreviewUrl;
    }

    public void setMediaPreviewUrl(String mediaPreviewUrl) {
        this.mediaPreviewUrl = mediaPreviewUrl;
    }

    /**
     * For example, mediaUrlNew "" and mediaUrl "v.jpg" give "v.jpg". When both are empty, the
     * result is mediaUrl as it is.
     */
    public String getPreferredMediaUrl() {
        return TextUtils.isEmpty(mediaUrlNew) ? mediaUrl : mediaUrlNew;
    }

    public String getMediaUrlNew() {
        return mediaUrlNew;
    }

    public void setMediaUrlNew(String mediaUrlNew) {
        this.mediaUrlNew = mediaUrlNew;
    }

    /**
     * Same rule as getPreferredMediaUrl, applied to the preview URLs.
     */
    public String getPreferredPreviewUrl() {
        return TextUtils.isEmpty(mediaPreviewUrlNew) ? mediaPreviewUrl : mediaPreviewUrlNew;
    }

    public String getMediaPreviewUrlNew() {
        return mediaPreviewUrlNew;
    }

    public void setMediaPreviewUrlNew(String mediaPreviewUrlNew) {
        this.mediaPreviewUrlNew = mediaPreviewUrlNew;
    }

    public String getMediaUrlMp4() {
        return mediaUrlMp4;
    }

    public void setMediaUrlMp4(String mediaUrlMp4) {
        this.mediaUrlMp4 = mediaUrlMp4;
    }

    /**
     * Returns 0 because no file descriptors are written.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeInt(subPosition);
        dest.writeInt(subType);
        dest.writeString(subTitle);
        dest.writeInt(width);
        dest.writeInt(height);
        dest.writeString(mediaUrl);
        dest.writeString(mediaPreviewUrl);
        dest.writeString(mediaUrlNew);
        dest.writeString(mediaPreviewUrlNew);
        dest.writeString(mediaUrlMp4);
        dest.writeInt(mediaSize);
        dest.writeString(param);
    }

    /**
     * Public static CREATOR needed by the Parcelable framework; its overrides delegate to
     * readJMedia and newJMediaArray.
     */
    public static final Creator<JMedia> CREATOR = new Creator<JMedia>() {
        public JMedia readJMedia(Parcel in) {
            return new JMedia(in);
        }

        @Override
        public JMedia createFromParcel(Parcel source) {
            return readJMedia(source);
        }

        public JMedia[] newJMediaArray(int size) {
            return new JMedia[size];
        }

        @Override
        public JMedia[] newArray(int size) {
            return newJMediaArray(size);
        }
    };
}
