package in.fenravo.data.network.entity;

import com.google.gson.annotations.SerializedName;

/**
 * One entry of an EditTemplateGroup: a sticker or frame (type 1), a text template (type 2, whose
 * mode picks the layout) or a plain sticker (type 3). side 1 puts the image at the bottom left, 2
 * at the bottom right; badge 1 or 2 marks the entry in the list.
 */
public class MediaItem {

    @SerializedName("id")
    private int id;

    @SerializedName("type")
    private int type;

    @SerializedName("url")
    private String url;

    @SerializedName("side")
    private int side;

    @SerializedName("badge")
    private int badge;

    @SerializedName("mode")
    private int mode;

    public int getId() {
        return id;
    }

    public int getType() {
        return type;
    }

    public String getUrl() {
        return url;
    }

    public int getSide() {
        return side;
    }

    public int getBadge() {
        return badge;
    }

    public int getMode() {
        return mode;
    }
}
