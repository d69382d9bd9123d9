/*
 * Gson model of a downloadable font; the initializer gives all five fields a zero or empty
 * default, and only the font URL is exposed.
 */
package in.fenravo.data.network.entity;

import com.google.gson.annotations.SerializedName;

public class FontInfo {

    @SerializedName("id")
    private int fontId;

    @SerializedName("postscript")
    private String postscript;

    @SerializedName("fontUrl")
    private String fontUrl;

    @SerializedName("size")
    private int size;

    @SerializedName("name")
    private String name;

    {
        fontId = 0;
        postscript = "";
        fontUrl = "";
        size = 0;
        name = "";
    }

    public String getFontUrl() {
        return fontUrl;
    }

}
