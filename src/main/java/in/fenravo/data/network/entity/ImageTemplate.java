/*
 * Gson model of an image template that extends Template with a picture URL, a width and two lists
 * of slots: text items the user types into, and image items placed over or under the picture. Each
 * slot stores its position as a string, and an image slot also stores its angle that way.
 * getPositionList and getAngleList parse these strings into integers through JsonUtils on every
 * call, so the lists are rebuilt each time they are asked for.
 */
package in.fenravo.data.network.entity;

import com.google.gson.annotations.SerializedName;

import in.fenravo.utils.JsonUtils;

import java.util.List;

public class ImageTemplate extends Template {

    @SerializedName("picUrl")
    private String picUrl;

    @SerializedName("width")
    private int width;

    @SerializedName("textList")
    private List<TextItem> textList;

    @SerializedName("imageList")
    private List<ImageItem> imageList;

    public String getPictureUrl() {
        return picUrl;
    }

    public int getWidth() {
        return width;
    }

    public List<in.fenravo.data.network.entity.ImageTemplate.TextItem> getTextItems() {
        return textList;
    }

    public List<in.fenravo.data.network.entity.ImageTemplate.ImageItem> getImageItems() {
        return imageList;
    }

    /**
     * A non-static inner class, so each instance belongs to an enclosing ImageTemplate.
     */
    public class TextItem {

        @SerializedName("fontUrl")
        public String fontUrl;

        @SerializedName("name")
        public String name;

        @SerializedName("align")
        public int align;

        /**
         * Several JSON keys differ from the field names here: fontId fills fontType, fontStyle
         * fills textStyle and fontSize fills textSize.
         */
        @SerializedName("fontId")
        public int fontType;

        @SerializedName("fontStyle")
        public int textStyle;

        @SerializedName("fontSize")
        public int textSize;

        @SerializedName("angle")
        public int angle;

        /**
         * 1-based index of the text item whose text this one shows and follows; 0 for none.
         */
        @SerializedName("obj")
        public int linkIndex;

        @SerializedName("inputType")
        public int inputType;

        @SerializedName("fontColor")
        public String textColor;

        @SerializedName("hint")
        public String hint;

        /**
         * The default text of the slot, restored when its field is cleared.
         */
        @SerializedName("text")
        public String text;

        @SerializedName("maxLine")
        public int maxLines;

        /**
         * Read from the JSON key limit, and maxLines above from maxLine.
         */
        @SerializedName("limit")
        public int maxLength;

        /**
         * Kept private as raw text; getPositionList gives the parsed numbers.
         */
        @SerializedName("position")
        private String position;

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
         * Public and stored as raw text, unlike position; getAngleList turns it into integers.
         */
        @SerializedName("angle")
        public String angle;

        /**
         * 1 puts the image below the template picture, any other value above it.
         */
        @SerializedName("overlap")
        public int layer;

        public List<Integer> getPositionList() {
            return JsonUtils.parseIntList(position);
        }

        public List<Integer> getAngleList() {
            return JsonUtils.parseIntList(angle);
        }

    }

}
