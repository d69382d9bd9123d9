/*
 * Gson target for the config response data, wrapping the entries under the "configList" key.
 */
package com.alsatec.center.push.api.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ConfigList {
    @Expose
    @SerializedName("configList")
    private List<ConfigItem> configs;

    /**
     * Returns null when the JSON has no "configList" key, because the field has no initializer.
     */
    public List<ConfigItem> getConfigs() {
        return configs;
    }
}
