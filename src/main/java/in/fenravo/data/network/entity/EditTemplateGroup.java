/*
 * Holds one group of image-edit templates that Gson reads from JSON: an id, a type number, a cover
 * image URL and a list of template media items.
 */
package in.fenravo.data.network.entity;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class EditTemplateGroup {

    @SerializedName("id")
    private Integer templateId;

    @SerializedName("type")
    private Integer templateType;

    @SerializedName("imageUrl")
    private String imageUrl;

    /**
     * The initializer does not set this list, so it stays null when the JSON has no
     * imageEditTemplateList, and callers must check before iterating.
     */
    @SerializedName("imageEditTemplateList")
    private List<MediaItem> imageEditTemplateList;

    {
        templateId = 0;
        templateType = 0;
        imageUrl = "";
    }

    public Integer getId() {
        return templateId;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public List<MediaItem> getImageEditTemplateList() {
        return imageEditTemplateList;
    }

}
