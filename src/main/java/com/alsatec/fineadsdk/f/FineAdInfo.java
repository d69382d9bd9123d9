/*
 * One ad slot's configuration, with Gson mapping the server's JSON keys onto these fields. The
 * unannotated lastTime, curFrequency and placeIds are also written into the JSON that AdRepository
 * stores in the fine_ad_configs preferences.
 */
package com.alsatec.fineadsdk.f;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class FineAdInfo {

    @SerializedName("boothId")
    public String fineAdId;
    @SerializedName("channelId")
    public int sdkType;
    @SerializedName("showType")
    public int showType;
    @SerializedName("appId")
    public String appId;
    @SerializedName("adId")
    public String placementId;

    @SerializedName("showTimes")
    public int frequency;
    @SerializedName("timeSpace")
    public int timeSpace;
    @SerializedName("place")
    public String place;

    public long lastTime;// 最后一次展示时间，精确到s
    public int curFrequency;// 最后一次展示后局部累积次数

    public List<Integer> placeIds;

    /**
     * Parses place once and caches the result, so later edits to place are not seen; e.g. "3,7"
     * gives [3, 7]. Returns null for a null or empty place. Throws NumberFormatException on any
     * part that is not a plain integer, such as " 7".
     */
    public List<Integer> getPlaceIds() {
        if (placeIds == null && !TextUtils.isEmpty(place)) {
            placeIds = new ArrayList<>();
            String[] split = place.split(",");
            for (String aSplit : split) {
                placeIds.add(Integer.valueOf(aSplit));
            }
        }
        return placeIds;
    }

    @Override
    public String toString() {
        return "FineAdInfo{" +
                "fineAdId='" + fineAdId + '\'' +
                ", sdkType=" + sdkType +
                ", showType=" + showType +
                ", appId='" + appId + '\'' +
                ", placementId='" + placementId + '\'' +
                ", frequency=" + frequency +
                ", timeSpace=" + timeSpace +
                ", place='" + place + '\'' +
                ", lastTime=" + lastTime +
                ", curFrequency=" + curFrequency +
                '}';
    }
}
