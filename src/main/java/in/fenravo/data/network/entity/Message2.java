/*
 * Gson model of one notification message: its id and type, the post and item it refers to, the
 * sending account with name and images, text, a preview image, a link and a creation time. Each
 * field has a getter and a setter. The static isValidMessageType checks a type number against the
 * accepted range without needing an instance.
 */
package in.fenravo.data.network.entity;

import com.google.gson.annotations.SerializedName;

public class Message2 {
    @SerializedName("id")
    private int id;

    @SerializedName("messageType")
    private int messageType;

    @SerializedName("referenceId")
    private int referenceId;

    @SerializedName("fenravoId")
    private int fenravoId;

    /**
     * Stored exactly as sent; this class neither converts nor checks the time value.
     */
    @SerializedName("createTime")
    private long createTime;

    @SerializedName("accountId")
    private int accountId;

    @SerializedName("nickname")
    private String nickname;

    @SerializedName("userImage")
    private String userImage;

    /**
     * Unlike GodComment and UserProfile2, no method here chooses between userImage and
     * userImageNew; both are returned as stored.
     */
    @SerializedName("userImageNew")
    private String userImageNew;

    @SerializedName("content")
    private String content;

    @SerializedName("summary")
    private String summary;

    @SerializedName("mediaPreviewUrl")
    private String mediaPreviewUrl;

    /**
     * Empty rather than null when absent from the JSON, so an isEmpty test works without a null
     * check in that case.
     */
    @SerializedName("link")
    private String link;

    {
        // -1 in id, referenceId, fenravoId and accountId marks a value the server did not send. The
        // default messageType 0 falls outside the range isValidMessageType accepts.
        id = -1;
        messageType = 0;
        referenceId = -1;
        fenravoId = -1;
        createTime = 0;
        accountId = -1;
        nickname = "";
        userImage = "";
        userImageNew = "";
        content = "";
        summary = "";
        mediaPreviewUrl = "";
        link = "";
    }

    /**
     * Accepts 1 through 11 inclusive: 1 and 11 pass, while 0 (the initializer default), 12 and any
     * negative number fail.
     */
    public static boolean isValidMessageType(int messageType) {
        return messageType >= 1 && messageType <= 11;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getMessageType() {
        return messageType;
    }

    /**
     * The setter does no range check, so isValidMessageType has to be called separately.
     */
    public void setMessageType(int messageType) {
        this.messageType = messageType;
    }

    public int getReferenceId() {
        return referenceId;
    }

    public void setReferenceId(int referenceId) {
        this.referenceId = referenceId;
    }

    public int getFenravoId() {
        return fenravoId;
    }

    public void setFenravoId(int fenravoId) {
        this.fenravoId = fenravoId;
    }

    public int getAccountId() {
        return accountId;
    }

    public void setAccountId(int accountId) {
        this.accountId = accountId;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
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

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getSummary() {
        return summary;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public String getMediaPreviewUrl() {
        return mediaPreviewUrl;
    }

    public void setMediaPreviewUrl(String mediaPreviewUrl) {
        this.mediaPreviewUrl = mediaPreviewUrl;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    @Override
    public String toString() {
        // Prints the ids, type, summary, content, userImageNew, preview URL and time, quoting
        // messageType and createTime as if they were strings; referenceId, nickname, userImage and
        // link are left out.
        return "Message{" +
                "id=" + id +
                ", fenravoId=" + fenravoId +
                ", accountId=" + accountId +
                ", messageType='" + messageType + '\'' +
                ", summary='" + summary + '\'' +
                ", content='" + content + '\'' +
                ", userImageNew='" + userImageNew + '\'' +
                ", mediaPreviewUrl='" + mediaPreviewUrl + '\'' +
                ", createTime='" + createTime + '\'' +
                '}';
    }

}
