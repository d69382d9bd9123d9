/*
 * Gson model of where a recommendation appears, given as section, page and place numbers plus a
 * show type and a status, all 0 by default.
 */
package in.fenravo.data.network.entity;

import com.google.gson.annotations.SerializedName;

public class RecommendConfig {

    @SerializedName("id")
    private int configId;

    @SerializedName("section")
    private int section;

    @SerializedName("page")
    private int page;

    @SerializedName("place")
    private int place;

    /**
     * showType and status have no getters; showType shows up only in toString.
     */
    @SerializedName("showType")
    private int showType;

    @SerializedName("status")
    private int status;

    {
        configId = 0;
        section = 0;
        page = 0;
        place = 0;
        showType = 0;
        status = 0;
    }

    public int getConfigId() {
        return configId;
    }

    public int getSection() {
        return section;
    }

    public int getPage() {
        return page;
    }

    public int getPlace() {
        return place;
    }

    @Override
    public String toString() {
        // The printed name is RcmdConfig, and status is not printed.
        return "RcmdConfig{" +
                "id=" + configId +
                ", section=" + section +
                ", page=" + page +
                ", place=" + place +
                ", showType=" + showType +
                '}';
    }

}
