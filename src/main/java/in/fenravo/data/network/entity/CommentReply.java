/*
 * Reply to a comment, parsed by Gson and also buildable in memory through its setters. When a key
 * is missing, commentId and accountId stay -1, the strings stay "", and the numbers stay 0.
 * Readers use getDisplayImage, which picks between the two image fields. status, isDeleted and
 * updateTime are filled only from JSON and have no accessors.
 */
package in.fenravo.data.network.entity;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

public class CommentReply {

    @SerializedName("replyId")
    private int replyId = 0;
    /**
     * -1 rather than 0, so a reply whose comment was never set keeps a value that is different
     * from 0.
     */
    @SerializedName("commentId")
    private int commentId = -1;
    /**
     * Also defaults to -1 until JSON or setAccountId supplies it.
     */
    @SerializedName("accountId")
    private int accountId = -1;
    @SerializedName("nickName")
    private String nickName = "";
    /**
     * userImage has no setter, so for a reply built in memory, only userImageNew can be set.
     */
    @SerializedName("userImage")
    private String userImage = "";
    @SerializedName("userImageNew")
    private String userImageNew = "";
    @SerializedName("content")
    private String content = "";
    @SerializedName("status")
    private int status = 0;
    @SerializedName("likeCount")
    private int likeCount = 0;
    @SerializedName("isDeleted")
    private int isDeleted = 0;
    @SerializedName("createTime")
    private long createTime = 0l;
    @SerializedName("updateTime")
    private long updateTime = 0l;

    public int getReplyId() {
        return replyId;
    }

    public void setCommentId(int commentId) {
        this.commentId = commentId;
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

    /**
     * Prefers userImageNew and falls back to userImage when userImageNew is null or empty, because
     * TextUtils.isEmpty is true for both. For example, with userImageNew empty and userImage
     * "a.png", the result is "a.png".
     */
    public String getDisplayImage() {
        return TextUtils.isEmpty(userImageNew) ? userImage : userImageNew;
    }

    public void setUserImageNew(String userImageNew) {
        this.userImageNew = userImageNew;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public int getLikeCount() {
        return likeCount;
    }

    public void setLikeCount(int likeCount) {
        this.likeCount = likeCount;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    /**
     * Includes only replyId, commentId, likeCount and content.
     */
    @Override
    public String toString() {
        return "CommentReply{" +
                "replyId=" + replyId +
                ", commentId=" + commentId +
                ", likeCount=" + likeCount +
                ", content='" + content + '}';
    }
}
