/*
 * Gson model of a user with an account id, name, images, signature, and follow and login flags
 * stored as Integers; only a few of them can be read back.
 */
package in.fenravo.data.network.entity;

import com.google.gson.annotations.SerializedName;

public class UserInfo3 {

    @SerializedName("accountId")
    private Integer accountId;

    @SerializedName("nickName")
    private String nickName;

    @SerializedName("userImage")
    private String userImage;

    @SerializedName("userImageNew")
    private String userImageNew;

    @SerializedName("signature")
    private String signature;

    @SerializedName("isFollow")
    private Integer isFollow;

    @SerializedName("isLoginUser")
    private Integer isLoginUser;

    {
        accountId = null;
        nickName = "";
        userImage = "";
        userImageNew = "";
        signature = "";
        isFollow = 0;
        isLoginUser = 0;
    }

    public Integer getAccountId() {
        // Maps a null accountId, which is the initializer default, to 0, so callers never receive
        // null.
        return accountId == null ? 0 : accountId;
    }

    public String getNickName() {
        return nickName;
    }

    public String getUserImage() {
        return userImage;
    }

    /**
     * Only exactly 1 counts as following; setFollow writes back 1 or 0, so a value set here reads
     * back the same way.
     */
    public boolean isFollow() {
        return isFollow == 1;
    }

    public void setFollow(boolean follow) {
        isFollow = follow ? 1 : 0;
    }

}
