/*
 * Gson model of one recommended entry, with fields for a label (id, name, image, text and counts),
 * a user (account, name, images, signature, verified flag, gender) and an ad (type, media URL, ad
 * URL, start and end dates). The private no-arg constructor lets Gson fill an instance on top of
 * the initializer's defaults. The public copy constructor builds a separate instance through the
 * getters. Only status can be changed after construction.
 */
package in.fenravo.data.network.entity;

import com.google.gson.annotations.SerializedName;

public class RecommendData {

    @SerializedName("id")
    private int recommendId;

    @SerializedName("labelId")
    private int labelId;

    @SerializedName("labelName")
    private String labelName;

    @SerializedName("labelImage")
    private String labelImage;

    @SerializedName("labelContent")
    private String labelContent;

    @SerializedName("detailCount")
    private int detailCount;

    @SerializedName("subscriptionCount")
    private int subscriptionCount;

    @SerializedName("detailCountNew")
    private int detailCountNew;

    @SerializedName("accountId")
    private int accountId;

    @SerializedName("nickName")
    private String nickName;

    @SerializedName("userImage")
    private String userImage;

    @SerializedName("userImageNew")
    private String userImageNew;

    @SerializedName("signature")
    private String signature;

    @SerializedName("isVerified")
    private int isVerified;

    @SerializedName("status")
    private int status;

    @SerializedName("authorIcon")
    private String authorIcon;

    @SerializedName("summary")
    private String summary;

    @SerializedName("adType")
    private int adType;

    @SerializedName("mediaUrl")
    private String mediaUrl;

    @SerializedName("adUrl")
    private String adUrl;

    @SerializedName("gender")
    private int gender;

    /**
     * Both dates are longs that default to 0; this class does not check or convert them.
     */
    @SerializedName("startDate")
    private long startDate;

    @SerializedName("endDate")
    private long endDate;

    {
        // labelId, detailCount, subscriptionCount and recommendId start at -1, while
        // detailCountNew starts at 0 and labelName at the string "0" rather than empty.
        accountId = 0;
        nickName = "";
        userImage = "";
        userImageNew = "";
        signature = "";
        isVerified = 0;
        gender = 0;
        labelId = -1;
        status = 0;
        labelName = "0";
        labelImage = "";
        labelContent = "";
        detailCount = -1;
        subscriptionCount = -1;
        detailCountNew = 0;
        recommendId = -1;
        authorIcon = "";
        summary = "";
        adType = 0;
        mediaUrl = "";
        adUrl = "";
        startDate = 0;
        endDate = 0;
    }

    /**
     * Used by deserialization, so the initializer block sets the defaults for absent fields.
     */
    private RecommendData() {
    }

    /**
     * Copies all 23 fields through src's getters after the initializer has run, so every default
     * is overwritten. All fields are primitives or Strings, so a later setStatus on either object
     * leaves the other unchanged. A null src throws NullPointerException at the first getter.
     */
    public RecommendData(RecommendData src) {
        // getAccountId returns a boxed Integer, which is unboxed back into the int field here.
        accountId = src.getAccountId();
        nickName = src.getNickName();
        userImage = src.getUserImage();
        userImageNew = src.getUserImageNew();
        signature = src.getSignature();
        isVerified = src.isVerified();
        gender = src.getGender();
        labelId = src.getLabelId();
        status = src.getStatus();
        labelName = src.getLabelName();
        labelImage = src.getLabelImage();
        labelContent = src.getLabelContent();
        detailCount = src.getDetailCount();
        subscriptionCount = src.getSubscriptionCount();
        detailCountNew = src.getDetailCountNew();
        recommendId = src.getRecommendId();
        adType = src.getAdType();
        authorIcon = src.getAuthorIcon();
        summary = src.getSummary();
        mediaUrl = src.getMediaUrl();
        adUrl = src.getAdUrl();
        startDate = src.getStartDate();
        endDate = src.getEndDate();
    }

    /**
     * Boxes the int field, so it is never null even though the return type allows null; an absent
     * accountId gives 0.
     */
    public Integer getAccountId() {
        return accountId;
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

    public String getSignature() {
        return signature;
    }

    /**
     * Returns the raw int flag, not a boolean.
     */
    public int isVerified() {
        return isVerified;
    }

    public int getLabelId() {
        return labelId;
    }

    public String getLabelName() {
        return labelName;
    }

    public String getLabelImage() {
        return labelImage;
    }

    public String getLabelContent() {
        return labelContent;
    }

    public int getDetailCount() {
        return detailCount;
    }

    public int getSubscriptionCount() {
        return subscriptionCount;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getDetailCountNew() {
        return detailCountNew;
    }

    public int getRecommendId() {
        return recommendId;
    }

    public String getAuthorIcon() {
        return authorIcon;
    }

    public String getSummary() {
        return summary;
    }

    public int getAdType() {
        return adType;
    }

    public String getMediaUrl() {
        return mediaUrl;
    }

    public String getAdUrl() {
        return adUrl;
    }

    public int getGender() {
        return gender;
    }

    public long getStartDate() {
        return startDate;
    }

    public long getEndDate() {
        return endDate;
    }

    @Override
    public String toString() {
        // Prints account, nickname, label name, gender, end date, media URL and ad type; label id,
        // recommend id, counts and images are left out.
        return "RecommendData{" +
                "accountId=" + accountId +
                ", nickName=" + nickName +
                ", labelName=" + labelName +
                ", gender=" + gender +
                ", endDate=" + endDate +
                ", mediaUrl='" + mediaUrl +
                ", adType='" + adType +
                '}';
    }

}
