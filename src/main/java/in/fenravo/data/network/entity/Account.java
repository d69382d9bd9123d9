/*
 * Holds a user account's public profile and counters as parsed from JSON by Gson, and exposes it
 * only through getters. Gson fills each field from the JSON key named in its @SerializedName. A
 * key that is missing leaves the initializer value in place, so the image, cover and signature
 * strings start as "" while the Integer counters, level, gender, country and city start as null.
 * getAccountId is the only getter that replaces null with a default.
 */
package in.fenravo.data.network.entity;

import com.google.gson.annotations.SerializedName;

public class Account {

    /**
     * Starts as null rather than 0, so a response without "accountId" can be told apart from one
     * that carries 0; the getter hides this difference from callers.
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
    @SerializedName("level")
    private Integer level;
    @SerializedName("coverUrl")
    private String coverUrl = "";
    @SerializedName("coverUrlOriginal")
    private String coverUrlOriginal = "";
    @SerializedName("fans")
    private Integer fans;
    @SerializedName("follows")
    private Integer follows;
    @SerializedName("integral")
    private Integer integral;
    @SerializedName("comments")
    private Integer comments;
    @SerializedName("favorites")
    private Integer favorites;
    @SerializedName("isVerified")
    private Integer isVerified;
    @SerializedName("gender")
    private Integer gender;
    @SerializedName("country")
    private String country;
    @SerializedName("city")
    private String city;

    /**
     * Returns 0 when the key was missing or null, so callers can unbox the result without a null
     * check. For example, JSON without "accountId" gives 0 here, while toString prints "null".
     */
    public Integer getAccountId() {
        return accountId == null ? 0 : accountId;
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

    public String getUserImageOriginal() {
        return userImageOriginal;
    }

    public String getSignature() {
        return signature;
    }

    public String getCoverUrl() {
        return coverUrl;
    }

    public String getCoverUrlOriginal() {
        return coverUrlOriginal;
    }

    /**
     * Returns the raw Integer, which is null when the key was absent, so unboxing it to int throws
     * NullPointerException; getFollows through getGender behave the same way.
     */
    public Integer getFans() {
        return fans;
    }

    public Integer getFollows() {
        return follows;
    }

    public Integer getIntegral() {
        return integral;
    }

    public Integer getComments() {
        return comments;
    }

    public Integer getFavorites() {
        return favorites;
    }

    public Integer getIsVerified() {
        return isVerified;
    }

    public Integer getGender() {
        return gender;
    }

    public String getCountry() {
        return country;
    }

    public String getCity() {
        return city;
    }

    /**
     * Prints only some of the fields, and prints them raw, so a missing accountId shows as "null";
     * the userImageNew, userImageOriginal, cover, comments and country fields are left out.
     */
    @Override
    public String toString() {
        return "Account{" +
                "accountId=" + accountId +
                ", nickName=" + nickName +
                ", userImage=" + userImage +
                ", signature=" + signature +
                ", level=" + level +
                ", fans=" + fans +
                ", follows=" + follows +
                ", integral=" + integral +
                ", gender=" + gender +
                ", city=" + city +
                ", favorites=" + favorites +
                ", isVerified=" + isVerified + "}";
    }
}
