/*
 * Comment on the item identified by fenravoId, carrying the author's display fields, counters and
 * flags, parsed by Gson. Six fields carry @Expose: accountId, nickName, userImage, fenravoId,
 * content and createTime. A Gson instance built with excludeFieldsWithoutExposeAnnotation reads
 * and writes only those six, while a default Gson ignores the annotation and maps every field.
 * Fields of primitive type stay 0 when their key is missing, so a missing key cannot be told apart
 * from an explicit 0.
 */
package in.fenravo.data.network.entity;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Comment {

    @Expose
    @SerializedName("accountId")
    private int accountId;
    @Expose
    @SerializedName("nickName")
    private String nickName;
    @Expose
    @SerializedName("userImage")
    private String userImage;
    @SerializedName("userImageNew")
    private String userImageNew;
    @SerializedName("commentId")
    private int commentId;
    @Expose
    @SerializedName("fenravoId")
    private int fenravoId;
    @Expose
    @SerializedName("content")
    private String content;
    @SerializedName("summary")
    private String summary;
    @SerializedName("likeCount")
    private int likeCount;
    @SerializedName("replyCount")
    private int replyCount;
    @SerializedName("isGod")
    private int isGod;
    @SerializedName("isDeleted")
    private int isDeleted;
    /**
     * A long with no unit or conversion applied here; it is returned exactly as parsed.
     */
    @Expose
    @SerializedName("createTime")
    private long createTime;

    public int getCommentId() {
        return commentId;
    }

    public String getNickName() {
        return nickName;
    }

    public String getUserImage() {
        return userImage;
    }

    public String getUserImageNew() {
        return userImageNew;
    }

    public int getAccountId() {
        return accountId;
    }

    public int getFenravoId() {
        return fenravoId;
    }

    public String getContent() {
        return content;
    }

    public String getSummary() {
        return summary;
    }

    public int getLikeCount() {
        return likeCount;
    }

    public int getReplyCount() {
        return replyCount;
    }

    public int getIsGod() {
        return isGod;
    }

    public int getIsDeleted() {
        return isDeleted;
    }

    /**
     * The only mutator, which lets a caller flag the comment as deleted in memory without parsing
     * it again.
     */
    public void setIsDeleted(int isDeleted) {
        this.isDeleted = isDeleted;
    }

    public long getCreateTime() {
        return createTime;
    }

}
