/*
 * Adds follow state and a count to the BaseUser fields. Gson maps superclass fields as well, so
 * one JSON object fills both levels.
 */
package in.fenravo.data.network.entity;

import com.google.gson.annotations.SerializedName;

/**
 * BaseUser plus follow state; isFollow and fenravoCount default to 0 when their keys are absent.
 */
public class UserInfo2 extends BaseUser {

    @SerializedName("isFollow")
    private Integer isFollow = 0;

    /**
     * Returns the raw value, so it is null after setIsFollow(null); unlike BaseUser's accountId,
     * accountType and gender getters, null is not mapped to 0.
     */
    public Integer getIsFollow() {
        return isFollow;
    }

    public void setIsFollow(Integer isFollow) {
        this.isFollow = isFollow;
    }

    /**
     * Has no accessor and is left out of toString, so it is only kept from JSON.
     */
    @SerializedName("fenravoCount")
    private Integer fenravoCount = 0;


    /**
     * Reads the inherited protected fields directly instead of through the getters, so a null
     * accountId or gender prints as "null" rather than 0. isFollow and fenravoCount are not
     * printed.
     */
    @Override
    public String toString() {
        return "UserInfo{" +
                "accountId=" + accountId +
                ", deviceId=" + deviceId +
                ", thirdAccountId='" + thirdAccountId + '\'' +
                ", accountName='" + accountName + '\'' +
                ", nickName='" + nickName + '\'' +
                ", userImage='" + userImage + '\'' +
                ", accountType=" + accountType +
                ", gender=" + gender +
                ", birthday='" + birthday + '\'' +
                ", email='" + email + '\'' +
                ", phoneNumber='" + phoneNumber + '\'' +
                ", location='" + location + '\'' +
                ", timeZone='" + timeZone + '\'' +
                ", realArea='" + realArea + '\'' +
                ", socialLink='" + socialLink + '\'' +
                '}';
    }
}
