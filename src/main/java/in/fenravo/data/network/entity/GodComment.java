/*
 * Gson model of a featured comment attached to a post, with author details, the text, like and
 * reply counts and integer flags. Each field has a default from the initializer and a plain getter
 * and setter, so the object can be read from JSON or filled in by hand. getDisplayImage picks
 * which of the two author image URLs to show.
 */
package in.fenravo.data.network.entity;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

public class GodComment {

    @SerializedName("commentId")
    private int commentId;

    @SerializedName("accountId")
    private int accountId;

    @SerializedName("nickName")
    private String nickName;

    @SerializedName("userImage")
    private String userImage;

    @SerializedName("userImageNew")
    private String userImageNew;

    @SerializedName("fenravoId")
    private int fenravoId;

    @SerializedName("content")
    private String content;

    @SerializedName("status")
    private int status;

    @SerializedName("likeCount")
    private int likeCount;

    @SerializedName("replyCount")
    private int replyCount;

    @SerializedName("isGod")
    private int isGod;

    @SerializedName("isDeleted")
    private int isDeleted;

    {
        // commentId and accountId start at -1 rather than 0, so -1 marks an id that was never
        // filled in; all other ints start at 0 and the strings at empty.
        commentId = -1;
        accountId = -1;
        nickName = "";
        userImage = "";
        userImageNew = "";
        fenravoId = 0;
        content = "";
        status = 0;
        likeCount = 0;
        replyCount = 0;
        isGod = 0;
        isDeleted = 0;
    }

    public int getCommentId() {
        return commentId;
    }

    public void setCommentId(int commentId) {
        this.commentId = commentId;
    }

    public int getAccountId() {
        return accountId;
    }

    public void setAccountId(int accountId) {
        this.accountId = accountId;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getUserImage() {
        return userImage;
    }

    public void setUserImage(String userImage) {
        this.userImage = userImage;
    }

    public String getUserImageNew() {
        return userImageNew;
    }

    public void setUserImageNew(String userImageNew) {
        this.userImageNew = userImageNew;
    }

    /**
     * TextUtils.isEmpty treats both null and "" as empty, so userImageNew wins only when it has
     * text; for example, userImageNew "" and userImage "a.jpg" give "a.jpg".
     */
    public String getDisplayImage() {
        return TextUtils.isEmpty(userImageNew) ? userImage : userImageNew;
    }

    public int getFenravoId() {
        return fenravoId;
    }

    public void setFenravoId(int fenravoId) {
        this.fenravoId = fenravoId;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getLikeCount() {
        return likeCount;
    }

    public void setLikeCount(int likeCount) {
        this.likeCount = likeCount;
    }

    public int getReplyCount() {
        return replyCount;
    }

    public void setReplyCount(int replyCount) {
        this.replyCount = replyCount;
    }

    /**
     * Returns the raw int flag, not a boolean, so any value the server sends passes through
     * unchanged; it is 0 when isGod is absent.
     */
    public int isGod() {
        return isGod;
    }

    public void setGod(int god) {
        isGod = god;
    }

    public int isDeleted() {
        return isDeleted;
    }

    public void setDeleted(int deleted) {
        isDeleted = deleted;
    }

    @Override
    public String toString() {
        // Prints only the post id, comment id, text, like count and flag, with likeCount and isGod
        // quoted as if they were strings; author and image fields are left out.
        return "GodComment{" +
                "fenravoId=" + fenravoId +
                ", commentId=" + commentId +
                ", content='" + content + '\'' +
                ", likeCount='" + likeCount + '\'' +
                ", isGod='" + isGod + '\'' +
                '}';
    }

}
