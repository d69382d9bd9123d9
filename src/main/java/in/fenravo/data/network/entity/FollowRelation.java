/*
 * Gson model of one follow link between two accounts, with a status, create and update times and a
 * deleted flag; only the status can be read back out.
 */
package in.fenravo.data.network.entity;

import com.google.gson.annotations.SerializedName;

public class FollowRelation {

    @SerializedName("id")
    private Integer followId;

    @SerializedName("followersId")
    private Integer followersId;

    @SerializedName("followingId")
    private Integer followingId;

    @SerializedName("status")
    private Integer status;

    @SerializedName("createTime")
    private long createTime;

    @SerializedName("updateTime")
    private long updateTime;

    @SerializedName("isDeleted")
    private Integer isDeleted;

    {
        followId = null;
        followersId = null;
        followingId = null;
        status = null;
        createTime = 0;
        updateTime = 0;
        isDeleted = 0;
    }

    /**
     * Returns the boxed status, which is null unless the JSON carried one, because the initializer
     * sets it to null.
     */
    public Integer getStatus() {
        return status;
    }

}
