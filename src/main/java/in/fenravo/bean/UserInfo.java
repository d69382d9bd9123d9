/*
 * Holds one user's account and profile fields; String fields start as "" and several Integer
 * fields as null. readFromUser builds one from a BaseUser, and transferToUser goes back by reading
 * the raw fields. transferToAccount builds a narrower UserProfile through the getters, so their
 * null-to-0 defaults apply there. Four Integer getters turn null into 0, and both avatar getters
 * fall back from userImageNew to userImage. copy makes a separate instance through a Gson round
 * trip.
 */
package in.fenravo.bean;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import in.fenravo.data.network.entity.BaseUser;
import in.fenravo.data.network.entity.UserProfile;

public class UserInfo extends BaseUserInfo {

    /**
     * accountId starts at 0 and deviceId at the string "0", not null; the setters accept null.
     */
    private Integer accountId = 0;
    private String deviceId = "0";
    /**
     * accountType, gender, isVerified and firstPoint start as null; all but firstPoint read back
     * as 0 through their getters.
     */
    private Integer accountType;
    private String thirdAccountId = "";
    private String accountName = "";
    private String nickName = "";
    private String userImage = "";
    private String userImageNew = "";
    private String userImageOriginal = "";
    private Integer gender;
    private String birthday = "";
    private String ageRange = "";
    private String email = "";
    private String phoneNumber = "";
    private Integer isVerified;
    private String location = "";
    private String timeZone = "";
    private String realArea = "";
    private String socialLink = "";
    private String signature = "";
    private String coverUrl = "";
    private String coverUrlOriginal = "";
    private String lat = "";
    private String lon = "";
    private String position = "";
    private Integer firstPoint;
    private String country = "";
    private String city = "";
    private String inviteUrl = "";

    /**
     * Copies most fields from the user. signature, coverUrl and coverUrlOriginal are not read
     * here, so they keep their default "".
     */
    public static UserInfo readFromUser(final BaseUser user) {
        // Each setter stores the BaseUser value as given, so a null from the source replaces the
        // "" or 0 default.
        final UserInfo userInfo = new UserInfo();
        userInfo.setAccountId(user.getAccountId());
        userInfo.setDeviceId(user.getDeviceId());
        userInfo.setAccountType(user.getAccountType());
        userInfo.setThirdAccountId(user.getThirdAccountId());
        userInfo.setAccountName(user.getAccountName());
        userInfo.setNickName(user.getNickName());
        userInfo.setUserImage(user.getUserImage());
        userInfo.setUserImageNew(user.getUserImageNew());
        userInfo.setUserImageOriginal(user.getUserImageOriginal());
        userInfo.setGender(user.getGender());
        userInfo.setBirthday(user.getBirthday());
        userInfo.setAgeRange(user.getAgeRange());
        userInfo.setEmail(user.getEmail());
        userInfo.setPhoneNumber(user.getPhoneNumber());
        userInfo.setIsVerified(user.getIsVerified());
        userInfo.setLocation(user.getLocation());
        userInfo.setTimeZone(user.getTimeZone());
        userInfo.setRealArea(user.getRealArea());
        userInfo.setSocialLink(user.getSocialLink());
        userInfo.setLat(user.getLat());
        userInfo.setLon(user.getLon());
        userInfo.setPosition(user.getPosition());
        userInfo.setFirstPoint(user.getFirstPoint());
        userInfo.setCountry(user.getCountry());
        userInfo.setCity(user.getCity());
        userInfo.setInviteUrl(user.getInviteUrl());
        return userInfo;
    }

    /**
     * Reads fields directly, not through getters, so null Integers stay null and userImage and
     * userImageNew are copied separately with no fallback; firstPoint, signature and the cover
     * fields are not passed on.
     */
    public static BaseUser transferToUser(final UserInfo userInfo) {
        final BaseUser user = new BaseUser();
        user.setAccountId(userInfo.accountId);
        user.setDeviceId(userInfo.deviceId);
        user.setAccountType(userInfo.accountType);
        user.setThirdAccountId(userInfo.thirdAccountId);
        user.setAccountName(userInfo.accountName);
        user.setNickName(userInfo.nickName);
        user.setUserImage(userInfo.userImage);
        user.setUserImageNew(userInfo.userImageNew);
        user.setUserImageOriginal(userInfo.userImageOriginal);
        user.setGender(userInfo.gender);
        user.setBirthday(userInfo.birthday);
        user.setAgeRange(userInfo.ageRange);
        user.setEmail(userInfo.email);
        user.setPhoneNumber(userInfo.phoneNumber);
        user.setIsVerified(userInfo.isVerified);
        user.setLocation(userInfo.location);
        user.setTimeZone(userInfo.timeZone);
        user.setRealArea(userInfo.realArea);
        user.setSocialLink(userInfo.socialLink);
        user.setLat(userInfo.lat);
        user.setLon(userInfo.lon);
        user.setPosition(userInfo.position);
        user.setCountry(userInfo.country);
        user.setCity(userInfo.city);
        user.setInviteUrl(userInfo.inviteUrl);
        return user;
    }

    /**
     * Uses getters, so accountId and gender arrive as 0 when null. The two Base image getters pass
     * the stored userImage and userImageNew unchanged rather than the fallback result.
     */
    public static UserProfile transferToAccount(final UserInfo userInfo) {
        final UserProfile account = new UserProfile();
        account.setAccountId(userInfo.getAccountId());
        account.setNickName(userInfo.getNickName());
        account.setUserImage(userInfo.getBaseUserImage());
        account.setUserImageNew(userInfo.getBaseUserImageNew());
        account.setUserImageOriginal(userInfo.getUserImageOriginal());
        account.setSignature(userInfo.getSignature());
        account.setCoverUrl(userInfo.getCoverUrl());
        account.setCoverUrlOriginal(userInfo.getCoverUrlOriginal());
        account.setGender(userInfo.getGender());
        account.setCountry(userInfo.getCountry());
        account.setCity(userInfo.getCity());
        return account;
    }

    public Integer getAccountId() {
        // Null becomes 0 so callers can unbox safely; after setAccountId(null) this returns 0.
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


    public Integer getAccountType() {
        // Null reads as 0, so an account type never set looks the same as type 0.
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
        // Returns userImageNew unless it is null or empty, else userImage; e.g. userImageNew ""
        // and userImage "a.png" give "a.png".
        return !TextUtils.isEmpty(userImageNew) ? userImageNew : userImage;
    }

    /**
     * Raw userImage with no fallback, used where the stored value must be kept, as in
     * transferToAccount.
     */
    public String getBaseUserImage() {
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
        // Same fallback as getUserImage, so the two getters return the same value;
        // getBaseUserImageNew gives the raw field.
        return !TextUtils.isEmpty(userImageNew) ? userImageNew : userImage;
    }

    public String getBaseUserImageNew() {
        return userImageNew;
    }

    public void setUserImageNew(String userImageNew) {
        this.userImageNew = userImageNew;
    }

    public Integer getGender() {
        // Null reads as 0, which is also what UserInfoMapper stores for any gender other than
        // "male".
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

    public String getAgeRange() {
        return ageRange;
    }

    public void setAgeRange(String ageRange) {
        this.ageRange = ageRange;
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

    public Integer getIsVerified() {
        // Null reads as 0, the same as an explicit 0.
        return isVerified == null ? 0 : isVerified;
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

    public void setLat(String lat) { this.lat = lat; }

    public String getLat() { return this.lat; }

    public void setLon(String lon) { this.lon = lon; }

    public String getLon() { return this.lon; }

    public void setPosition(String position) { this.position = position; }

    public String getPosition() { return this.position; }

    public void setFirstPoint(Integer firstPoint) { this.firstPoint = firstPoint; }

    /**
     * Unlike the other Integer getters, this returns null when firstPoint was never set.
     */
    public Integer getFirstPoint() { return this.firstPoint; }

    public void setCountry(String country) { this.country = country; }

    public String getCountry() { return this.country; }

    public void setCity(String city) { this.city = city; }

    public String getCity() { return this.city; }

    public void setInviteUrl(String inviteUrl) { this.inviteUrl = inviteUrl; }

    public String getInviteUrl() { return this.inviteUrl; }

    @Override
    public String toString() {
        // Prints raw field values for only part of the fields, so a null Integer shows as null
        // here even though its getter gives 0.
        return "UserInfo{" +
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
                ", signature='" + signature + '\'' +
                '}';
    }

    public UserInfo copy() {
        // Serialises to JSON and parses back into a new object, so the two share no state. Gson by
        // default leaves null fields out of the JSON, and parsing runs the no-arg constructor. So
        // those fields keep their initialisers: a null nickName comes back as "" and a null
        // accountId as 0.
        final Gson gson = new GsonBuilder().create();
        return gson.fromJson(gson.toJson(this), UserInfo.class);
    }
}
