/*
 * Group of templates under one label, parsed by Gson. filterValidTemplates builds a filtered copy
 * that keeps only standard-format templates. getLabelIdAsInt turns the string labelId into an int,
 * with -1 as a fallback.
 */
package in.fenravo.data.network.entity;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

import com.orhanobut.logger.Logger;

public class TemplateLabel {

    @SerializedName("labelName")
    private String labelName = "";
    @SerializedName("templates")
    private List<Template> templates;
    @SerializedName("more")
    private int more;
    @SerializedName("labelId")
    private String labelId;
    @SerializedName("isCustom")
    private int isCustom;
    /**
     * total is copied by filterValidTemplates but has no getter.
     */
    @SerializedName("total")
    private String total;

    /**
     * Returns a new TemplateLabel that holds a fresh list of the format-1 templates and copies
     * every other field; the input is left unchanged. It returns null when the list is null or
     * empty, or when no template passes. For example, formats [1,2,1] give a copy with two
     * templates, and [2,3] gives null. A null argument throws NullPointerException.
     */
    public static TemplateLabel filterValidTemplates(TemplateLabel templateLabel) {
        TemplateLabel ret = null;
        if (templateLabel.getTemplates() != null &&
                templateLabel.getTemplates().size() != 0) {
            List<Template> templates = new ArrayList<>();
            for (Template template :
                    templateLabel.getTemplates()) {
                if(Template.isStandardFormat(template.getFormat())) {
                    templates.add(template);
                }
            }
            // Only a label with at least one usable template yields a result, so callers must
            // handle null.
            if (templates.size() > 0) {
                ret = new TemplateLabel();
                ret.setTemplates(templates);
                ret.labelName = templateLabel.labelName;
                ret.more = templateLabel.more;
                ret.labelId = templateLabel.labelId;
                ret.isCustom = templateLabel.isCustom;
                ret.total = templateLabel.total;
            }
        }
        return ret;
    }

    public String getLabelName() {
        return labelName;
    }

    public List<Template> getTemplates() {
        return templates;
    }

    public void setTemplates(List<Template> templates) {
        this.templates = templates;
    }

    public int getMore() {
        return more;
    }

    /**
     * Parses the string labelId. For example, "12" gives 12, while "abc" or null gives -1, because
     * Integer.valueOf throws NumberFormatException for both and the catch returns the default.
     */
    public int getLabelIdAsInt() {
        int ret = -1;
        try {
            ret = Integer.valueOf(labelId);
        } catch (NumberFormatException e) {
            Logger.e("");
        }
        return ret;
    }

    public int getIsCustom() {
        return isCustom;
    }

    /**
     * Prints only labelName and labelId.
     */
    @Override
    public String toString() {
        return "FakeLabel{" +
                "labelName=" + labelName +
                ", labelId=" + labelId +
                '}';
    }
}
