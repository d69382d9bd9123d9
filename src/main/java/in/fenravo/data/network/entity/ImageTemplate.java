package in.fenravo.data.network.entity;

import com.google.gson.annotations.SerializedName;

import in.fenravo.utils.JsonUtils;

import java.util.List;

/**
 * Template data parsed from JSON. textList and imageList stay null when the payload omits them,
 * and the getters return the stored lists themselves, not copies.
 */
public class ImageTemplate extends Template {

    @SerializedName("picUrl")
    private String picUrl;

    @SerializedName("width")
    private int width;

    @SerializedName("textList")
    private List<TextItem> textList;

    @SerializedName("imageList")
    private List<ImageItem> imageList;

    public String getPicUrl() {
        return picUrl;
    }

    public int getWidth() {
        return width;
    }

    public List<in.fenravo.data.network.entity.ImageTemplate.TextItem> getTextList() {
        return textList;
    }

    public List<in.fenravo.data.network.entity.ImageTemplate.ImageItem> getImageList() {
        return imageList;
    }

    public class TextItem {

        @SerializedName("fontUrl")
        public String fontUrl;

        @SerializedName("name")
        public String name;

        @SerializedName("align")
        public int align;

        @SerializedName("fontId")
        public int fontId;

        @SerializedName("fontStyle")
        public int fontStyle;

        @SerializedName("fontSize")
        public int fontSize;

        @SerializedName("angle")
        public int angle;

        @SerializedName("obj")
        public int obj;

        @SerializedName("inputType")
        public int inputType;

        @SerializedName("fontColor")
        public String fontColor;

        @SerializedName("hint")
        public String hint;

        @SerializedName("maxLine")
        public int maxLine;

        @SerializedName("limit")
        public int limit;

        /**
         * Kept as raw JSON text and only read through getPositionList.
         */
        @SerializedName("position")
        private String position;

        /**
         * Re-parses the raw position string through JsonUtils.parseIntList on every call.
         */
        public List<Integer> getPositionList() {
            return JsonUtils.parseIntList(position);
        }

    }

    public class ImageItem {

        @SerializedName("name")
        public String name;

        @SerializedName("position")
        private String position;

        /**
         * Unlike TextItem.angle, this angle arrives as a string and is read as an integer list
         * through getAngleList.
         */
        @SerializedName("angle")
        public String angle;

        @SerializedName("overlap")
        public int overlap;

        public List<Integer> getPositionList() {
            return JsonUtils.parseIntList(position);
        }

        public List<Integer> getAngleList() {
            return JsonUtils.parseIntList(angle);
        }

    }

}
