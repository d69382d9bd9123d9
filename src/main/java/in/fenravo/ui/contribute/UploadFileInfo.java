/*
 * Gson model of the file-upload reply, mapping JSON keys onto fields; mediaUrl and mediaPreviewUrl
 * come from "mediaUrlNew" and "mediaPreviewUrlNew". Missing keys leave strings null and ints 0.
 */
package in.fenravo.ui.contribute;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

public class UploadFileInfo {

    /**
     * url and previewUrl are the two values isInvalid checks.
     */
    @SerializedName("url")
    private String url;
    @SerializedName("fileName")
    private String fileName;
    @SerializedName("width")
    private int width;
    @SerializedName("height")
    private int height;
    @SerializedName("previewUrl")
    private String previewUrl;
    @SerializedName("param")
    private String param;
    @SerializedName("mediaSize")
    private int mediaSize;

    @SerializedName("mediaUrlNew")
    private String mediaUrl;

    @SerializedName("mediaPreviewUrlNew")
    private String mediaPreviewUrl;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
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

    public String getPreviewUrl() {
        return previewUrl;
    }

    public void setPreviewUrl(String previewUrl) {
        this.previewUrl = previewUrl;
    }

    public String getMediaPreviewUrl() {
        return mediaPreviewUrl;
    }

    public String getMediaUrl() {
        return mediaUrl;
    }

    public void setMediaUrl(String mediaUrl){
        this.mediaUrl = mediaUrl;
    }

    public String getParam() {
        return param;
    }

    public int getMediaSize() {
        return mediaSize;
    }

    /**
     * @return true if the url or the preview url is missing
     */
    public boolean isInvalid() {
        // isEmpty also covers null: url "a" with previewUrl "" is invalid, as is any reply missing
        // either key. mediaUrl and mediaPreviewUrl are not checked.
        return (url == null || previewUrl == null || TextUtils.isEmpty(url) ||
                TextUtils.isEmpty(previewUrl));
    }

    @Override
    public String toString() {
        // mediaUrl and mediaPreviewUrl are left out of this string.
        return "UploadFileInfo{" +
                "url='" + url + '\'' +
                ", fileName='" + fileName + '\'' +
                ", width=" + width +
                ", height=" + height +
                ", previewUrl='" + previewUrl + '\'' +
                ", param='" + param + '\'' +
                ", mediaSize=" + mediaSize +
                '}';
    }
}
