/*
 * Gson model of one page of recommendations: its section, page and place, a show type, a wait time
 * and the list of RecommendData entries.
 */
package in.fenravo.data.network.entity;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class RecommendPage {

    /**
     * The number fields are package-private, so classes in this package can read them without the
     * getters.
     */
    @SerializedName("section")
    int section;

    @SerializedName("page")
    int page;

    @SerializedName("place")
    int place;

    @SerializedName("showType")
    int showType;

    @SerializedName("waitTime")
    int waitTime;

    /**
     * Has no default, so it is null when the JSON has no data key.
     */
    @SerializedName("data")
    private List<RecommendData> data;

    {
        section = 0;
        page = 0;
        place = 0;
        showType = 0;
        waitTime = 0;
    }

    /**
     * Accepts 0 through 5 inclusive, so the default section 0 passes while 6 or -1 fail.
     */
    public static boolean isValidSection(int section) {
        return section >= 0 && section <= 5;
    }

    public int getSection() {
        return section;
    }

    public int getPlace() {
        return place;
    }

    public int getShowType() {
        return showType;
    }

    public int getWaitTime() {
        return waitTime;
    }

    public List<RecommendData> getData() {
        return data;
    }

}
