/*
 * Editable user profile holding the display fields shared with Account, mapped by Gson and fitted
 * with setters so that a caller can build or change one in memory. The image, signature and cover
 * strings start as "". accountId, gender, country and city start as null. accountId can be set but
 * has no getter.
 */
package in.fenravo.data.network.entity;

import com.google.gson.annotations.SerializedName;

public class UserProfile {

    /**
     * Write-only here: setAccountId stores the value, and only serialization reads it back.
     */
    @SerializedName("accountId")
    private Integer accountId = null;
    @SerializedName("nickName")
    private String nickName = "";
    @SerializedName("userImage")
    private String userImage = "";
    @SerializedName("userImageNew")
    private String userImageNew = "";
    @SerializedName("userImageOriginal")
    private String userImageOriginal = "";
    @SerializedName("signature")
    private String signature = "";
    @SerializedName("coverUrl")
    private String coverUrl = "";
    @SerializedName("coverUrlOriginal")
    private String coverUrlOriginal = "";
    /**
     * No initializer, so getGender returns null until it is set, unlike BaseUser.getGender, which
     * maps null to 0.
     */
    @SerializedName("gender")
    private Integer gender;
    /**
     * country and city stay null, not "", when the key is missing and no setter has run.
     */
    @SerializedName("country")
    private String country;
    @SerializedName("city")
    private String city;

    public void setAccountId(Integer accountId) {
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

    public void setGender(Integer gender) {
        this.gender = gender;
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

    public String getUserImageOriginal() {
        return userImageOriginal;
    }

    public void setUserImageOriginal(String userImageOriginal) {

        this.userImageOriginal = userImageOriginal;
    }

    public String getSignature() {
        return signature;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }

    public String getCoverUrl() {
        return coverUrl;
    }

    public void setCoverUrl(String coverUrl) {
        this.coverUrl = coverUrl;
    }

    public String getCoverUrlOriginal() {
        return coverUrlOriginal;
    }

    public void setCoverUrlOriginal(String coverUrlOriginal) {
        this.coverUrlOriginal = coverUrlOriginal;
    }

    /**
     * Returns the raw Integer; unboxing it to int throws NullPointerException when no gender was
     * supplied.
     */
    public Integer getGender() {
        return gender;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public String getCountry() {
        return country;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getCity() {
        return city;
    }
}
