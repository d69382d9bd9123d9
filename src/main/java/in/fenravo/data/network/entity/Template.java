/*
 * Read-only template entry parsed by Gson; its format code is checked by isStandardFormat.
 */
package in.fenravo.data.network.entity;

import com.google.gson.annotations.SerializedName;

public class Template {

    @SerializedName("id")
    private int id;
    @SerializedName("title")
    private String title;
    @SerializedName("previewUrl")
    private String previewUrl;
    @SerializedName("format")
    private int format;

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getPreviewUrl() {
        return previewUrl;
    }

    public int getFormat() {
        return format;
    }

    /**
     * Static, so it can test a raw code without an instance. Only format 1 passes, and
     * TemplateLabel.filterValidTemplates uses it to drop every other template.
     */
    public static boolean isStandardFormat(int format) {
        return format == 1;
    }
}
