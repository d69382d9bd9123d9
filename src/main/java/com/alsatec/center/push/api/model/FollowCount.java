/*
 * Gson fills this follow count for one account. Missing numeric keys stay 0 and a missing nickname
 * stays empty, so no getter here returns null.
 */
package com.alsatec.center.push.api.model;

import com.google.gson.annotations.SerializedName;

public class FollowCount {
    @SerializedName("accountId")
    private int accountId = 0;
    @SerializedName("fenravoCount")
    private int fenravoCount = 0;
    @SerializedName("nickName")
    private String nickName = "";

    public int getAccountId() {
        return accountId;
    }

    public int getFenravoCount() {
        return fenravoCount;
    }

    public String getNickName() {
        return nickName;
    }
}
