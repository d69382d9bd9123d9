/*
 * Mutable base record for a user's identity, contact, profile and location data, mapped to JSON
 * keys by Gson. Its fields are protected so that subclasses such as UserInfo2 can read them
 * directly, bypassing the getters. getAccountId, getAccountType and getGender turn null into 0.
 * The other Integer getters, and the String fields that have no initializer (lat, lon, position,
 * country, city, inviteUrl), can return null. The initialized strings start as "", deviceId starts
 * as the string "0", and firstPoint starts as 0.
 */
package in.fenravo.data.network.entity;

import com.google.gson.annotations.SerializedName;

public class BaseUser {

    /**
     * Starts as null; getAccountId reports this as 0, while toString and subclasses that read the
     * field see null.
     */
    @SerializedName("accountId")
    protected Integer accountId = null;
    /**
     * This default is a String, not a number, and stays in place until JSON or setDeviceId
     * replaces it.
     */
    @SerializedName("deviceId")
    protected String deviceId = "0";
    @SerializedName("thirdAccountId")
    protected String thirdAccountId = "";
    @SerializedName("accountName")
    protected String accountName = "";
    @SerializedName("nickName")
    protected String nickName = "";
    @SerializedName("userImage")
    protected String userImage = "";
    @SerializedName("userImageNew")
    protected String userImageNew = "";
    @SerializedName("userImageOriginal")
    protected String userImageOriginal = "";
    /**
     * No initializer, so it stays null until it is set; getAccountType maps null to 0.
     */
    @SerializedName("accountType")
    protected Integer accountType;
    /**
     * Also null until set; getGender maps null to 0.
     */
    @SerializedName("gender")
    protected Integer gender;
    @SerializedName("birthday")
    protected String birthday = "";
    @SerializedName("ageRange")
    protected String ageRange = "";
    @SerializedName("email")
    protected String email = "";
    @SerializedName("phoneNumber")
    protected String phoneNumber = "";
    @SerializedName("isVerified")
    protected Integer isVerified;
    @SerializedName("location")
    protected String location = "";
    @SerializedName("timeZone")
    protected String timeZone = "";
    @SerializedName("realArea")
    protected String realArea = "";
    @SerializedName("socialLink")
    protected String socialLink = "";
    /**
     * lat and lon are kept as text and are never parsed here, so their format is whatever the JSON
     * or the caller supplies.
     */
    @SerializedName("lat")
    protected String lat;
    @SerializedName("lon")
    protected String lon;
    @SerializedName("position")
    protected String position;
    /**
     * Has a getter but no setter, so only Gson or a subclass can change it from 0.
     */
    @SerializedName("firstPoint")
    protected Integer firstPoint = 0;
    @SerializedName("country")
    protected String country;
    @SerializedName("city")
    protected String city;
    @SerializedName("inviteUrl")
    protected String inviteUrl;


    /**
     * Maps null to 0. A null passed to setAccountId is stored as-is, but this getter still returns
     * 0.
     */
    public Integer getAccountId() {
        return accountId == null ? 0 : accountId;
    }

    public void setAccountId(Integer accountId) {
        this.accountId = accountId;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    /**
     * For example, after setAccountType(null), getAccountType() returns 0 while the field itself
     * stays null.
     */
    public Integer getAccountType() {
        return accountType == null ? 0 : accountType;
    }

    public void setAccountType(Integer accountType) {
        this.accountType = accountType;
    }

    public String getThirdAccountId() {
        return thirdAccountId;
    }

    public void setThirdAccountId(String thirdAccountId) {
        this.thirdAccountId = thirdAccountId;
    }

    public String getAccountName() {
        return accountName;
    }

    public void setAccountName(String accountName) {
        this.accountName = accountName;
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

    public String getUserImageOriginal() {
        return userImageOriginal;
    }

    public void setUserImageOriginal(String userImageOriginal) {
        this.userImageOriginal = userImageOriginal;
    }

    public String getUserImageNew() {
        return userImageNew;
    }

    public void setUserImageNew(String userImageNew) {
        this.userImageNew = userImageNew;
    }

    /**
     * Applies the same null-to-0 rule as getAccountId and getAccountType.
     */
    public Integer getGender() {
        return gender == null ? 0 : gender;
    }

    public void setGender(Integer gender) {
        this.gender = gender;
    }

    public String getBirthday() {
        return birthday;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    /**
     * Unlike the three getters above, this returns the raw Integer, which may be null.
     */
    public Integer getIsVerified() {
        return isVerified;
    }

    public void setIsVerified(Integer isVerified) {
        this.isVerified = isVerified;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public String getTimeZone() {
        return timeZone;
    }

    public void setTimeZone(String timeZone) {
        this.timeZone = timeZone;
    }

    public String getRealArea() {
        return realArea;
    }

    public void setRealArea(String realArea) {
        this.realArea = realArea;
    }

    public String getSocialLink() {
        return socialLink;
    }

    public void setSocialLink(String socialLink) {
        this.socialLink = socialLink;
    }

    public String getAgeRange() {
        return ageRange;
    }

    public void setAgeRange(String ageRange) {
        this.ageRange = ageRange;
    }

    public String getLat() {
        return lat;
    }

    public void setLat(String lat) {
        this.lat = lat;
    }

    public String getLon() {
        return lon;
    }

    public void setLon(String lon) {
        this.lon = lon;
    }

    public String getPosition() {
        return position;
    }

    public void setPosition(String position) {
        this.position = position;
    }

    public Integer getFirstPoint() {
        return firstPoint;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getInviteUrl() {
        return inviteUrl;
    }

    public void setInviteUrl(String inviteUrl) {
        this.inviteUrl = inviteUrl;
    }

    /**
     * Prints the raw fields for a subset of the data, so a null accountType or gender shows as
     * "null" here even though the getters return 0. isVerified and firstPoint are wrapped in
     * quotes even though they are Integers.
     */
    @Override
    public String toString() {
        return "BaseUser{" +
                "accountId=" + accountId +
                ", deviceId=" + deviceId +
                ", thirdAccountId='" + thirdAccountId + '\'' +
                ", accountName='" + accountName + '\'' +
                ", nickName='" + nickName + '\'' +
                ", userImage='" + userImage + '\'' +
                ", accountType=" + accountType +
                ", gender=" + gender +
                ", isVerified='" + isVerified + '\'' +
                ", email='" + email + '\'' +
                ", phoneNumber='" + phoneNumber + '\'' +
                ", location='" + location + '\'' +
                ", timeZone='" + timeZone + '\'' +
                ", realArea='" + realArea + '\'' +
                ", lat='" + lat + '\'' +
                ", firstPoint='" + firstPoint + '\'' +
                '}';
    }
}
