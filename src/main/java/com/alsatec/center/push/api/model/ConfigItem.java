/*
 * Holds one name/value configuration entry from the config response. Values arrive as strings
 * whatever they hold, and an absent id stays -1.
 */
package com.alsatec.center.push.api.model;

import com.google.gson.annotations.SerializedName;

public class ConfigItem {
    /**
     * The JSON "id" maps to configId, which has no getter and only shows up in toString.
     */
    @SerializedName("id")
    private Integer configId = -1;
    @SerializedName("configName")
    private String configName = "";
    @SerializedName("configValue")
    private String configValue = "";

    public String getConfigName() {
        return configName;
    }

    public String getConfigValue() {
        return configValue;
    }

    @Override
    public String toString() {
        return "ConfigItem{" +
                "id=" + configId +
                ", configName='" + configName +
                "', configValue='" + configValue +
                "'}";
    }
}
