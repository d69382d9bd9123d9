/*
 * Gson fills this homepage profile from the "data" of a homepage response, using the implicit
 * no-arg constructor, so the field initializers run first. A key missing from the JSON leaves its
 * string field empty and its count field null. Only follows and labels have getters; toString
 * prints most of the other fields for logging.
 */
package com.alsatec.center.push.api.model;

import com.google.gson.annotations.SerializedName;

public class AccountInfo {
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
    private Integer level = null;
    @SerializedName("coverUrl")
    private String coverUrl = "";
    @SerializedName("coverUrlOriginal")
    private String coverUrlOriginal = "";
    @SerializedName("fans")
    private Integer fans = null;
    @SerializedName("follows")
    private Integer follows = null;
    @SerializedName("integral")
    private Integer integral = null;
    @SerializedName("labels")
    private Integer labels = null;
    @SerializedName("injoys")
    private Integer injoys = null;
    @SerializedName("comments")
    private Integer comments = null;
    @SerializedName("favorites")
    private Integer favorites = null;
    /**
     * The JSON key "isVerified" maps to the field named verified.
     */
    @SerializedName("isVerified")
    private Integer verified = null;

    /**
     * Returns null when the response had no "follows" key, so callers must not unbox it without a
     * check.
     */
    public Integer getFollows() {
        return follows;
    }

    public Integer getLabels() {
        return labels;
    }

    /**
     * Leaves out userImageNew, userImageOriginal, both cover URLs and labels, so the log output
     * shows only part of the profile.
     */
    @Override
    public String toString() {
        return "Account{" +
                "accountId=" + accountId +
                ", nickName='" + nickName +
                ", userImage='" + userImage +
                ", signature=" + signature +
                ", level=" + level +
                ", fans='" + fans +
                ", follows='" + follows +
                ", integral='" + integral +
                ", injoys='" + injoys +
                ", comments='" + comments +
                ", favorites='" + favorites +
                ", isVerified='" + verified +
                "}";
    }
}
