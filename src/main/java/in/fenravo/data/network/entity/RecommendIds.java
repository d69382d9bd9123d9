/*
 * Gson model of a list of recommended id strings and the number of seconds the list stays valid.
 */
package in.fenravo.data.network.entity;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class RecommendIds {

    @SerializedName("recommendIdList")
    private List<String> recommendIdList;

    @SerializedName("expireInSeconds")
    private Integer expireInSeconds;

    public List<String> getRecommendIdList() {
        return recommendIdList;
    }

    /**
     * Unboxes a field that has no default, so a missing expireInSeconds throws
     * NullPointerException here.
     */
    public int getExpireInSeconds() {
        return expireInSeconds;
    }

}
