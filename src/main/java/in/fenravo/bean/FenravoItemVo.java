package in.fenravo.bean;

import com.google.gson.annotations.SerializedName;

/**
 * The body of a new post sent to Fenravo/detail/create. The server answers with the stored Joke.
 */
public class FenravoItemVo {

    @SerializedName("fenravoType")
    private int fenravoType;

    @SerializedName("authorId")
    private int authorId;

    @SerializedName("summary")
    private String summary;

    @SerializedName("mediaUrl")
    private String mediaUrl;

    @SerializedName("mediaPreviewUrl")
    private String mediaPreviewUrl;

    @SerializedName("mediaUrlNew")
    private String mediaUrlNew;

    @SerializedName("mediaPreviewUrlNew")
    private String mediaPreviewUrlNew;

    @SerializedName("width")
    private int width;

    @SerializedName("height")
    private int height;

    @SerializedName("mediaSize")
    private int mediaSize;

    @SerializedName("param")
    private String param;

    @SerializedName("isAnonymous")
    private int isAnonymous;

    @SerializedName("labelArr")
    private Integer[] labelArr;

    /**
     * 0 when the photo was not edited, otherwise the edit status of the photo editor.
     */
    @SerializedName("tag")
    private int tag;

    public int getFenravoType() {
        return fenravoType;
    }

    public void setFenravoType(int fenravoType) {
        this.fenravoType = fenravoType;
    }

    public int getAuthorId() {
        return authorId;
    }

    public void setAuthorId(int authorId) {
        this.authorId = authorId;
    }

    public String getSummary() {
        return summary;
    }

    public void setSummary(String summary) {
        this.summary = summary;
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

    public void setMediaUrlNew(String mediaUrlNew) {
        this.mediaUrlNew = mediaUrlNew;
    }

    public void setMediaPreviewUrlNew(String mediaPreviewUrlNew) {
        this.mediaPreviewUrlNew = mediaPreviewUrlNew;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public void setMediaSize(int mediaSize) {
        this.mediaSize = mediaSize;
    }

    public String getParam() {
        return param;
    }

    public void setParam(String param) {
        this.param = param;
    }

    public int getIsAnonymous() {
        return isAnonymous;
    }

    public void setIsAnonymous(int isAnonymous) {
        this.isAnonymous = isAnonymous;
    }

    public void setLabelArr(Integer[] labelArr) {
        this.labelArr = labelArr;
    }

    public void setTag(int tag) {
        this.tag = tag;
    }
}
