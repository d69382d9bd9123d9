/*
 * One installed-app entry. local holds the InstalledAppScanner category code (0–3), and is also 0
 * when the package lookup failed.
 */
package com.alsatec.center.payload;

import com.google.gson.annotations.SerializedName;

public class AppInfo2 {

    @SerializedName("pkgName")
    private String pkgName;
    @SerializedName("label")
    private String label;
    @SerializedName("appVersion")
    private String appVersion;
    @SerializedName("local")
    private int local;

    public void setAppVersion(String appVersion) {
        this.appVersion = appVersion;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setLocal(int local) {
        this.local = local;
    }

    public void setPkgName(String pkgName) {
        this.pkgName = pkgName;
    }
}
