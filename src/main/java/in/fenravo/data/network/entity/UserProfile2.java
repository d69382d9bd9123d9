/*
 * Gson model of a user profile: account id, name, two image URLs, post count, points and a follow
 * flag. getDisplayImage chooses between the two images, and isFollow turns the Integer flag into a
 * boolean.
 */
package in.fenravo.data.network.entity;

import com.google.gson.annotations.SerializedName;

public class UserProfile2 {

    @SerializedName("accountId")
    private Integer accountId;

    @SerializedName("nickName")
    private String nickName;

    @SerializedName("userImage")
    private String userImage;

    @SerializedName("userImageNew")
    private String userImageNew;

    @SerializedName("postCount")
    private Integer postCount;

    /**
     * postCount and point have no default, so their getters return null when the JSON omits them.
     */
    @SerializedName("point")
    private Integer point;

    @SerializedName("isFollow")
    private Integer isFollow;

    {
        accountId = null;
        nickName = "";
        userImage = "";
        userImageNew = "";
    }

    /**
     * accountId defaults to null, so this may return null, unlike UserInfo3.getAccountId.
     */
    public Integer getAccountId() {
        return accountId;
    }

    public String getNickName() {
        return nickName;
    }

    /**
     * Checks for null and length itself: userImageNew "" or null gives userImage, so "" with
     * "b.png" returns "b.png".
     */
    public String getDisplayImage() {
        return userImageNew != null && userImageNew.length() > 0
                ? userImageNew : userImage;
    }

    public Integer getPostCount() {
        return postCount;
    }

    public Integer getPoint() {
        return point;
    }

    /**
     * Checks for null before comparing, so a missing flag reads as not following; only exactly 1
     * counts as following.
     */
    public boolean isFollow() {
        return isFollow != null && isFollow == 1;
    }

    public void setFollow(boolean follow) {
        isFollow = follow ? 1 : 0;
    }

}
