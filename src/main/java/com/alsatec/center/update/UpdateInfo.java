package com.alsatec.center.update;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.annotations.SerializedName;

/**
 * The latest version as the update server or the Play Store page tells it. The last info that
 * passed the version check is kept in the prefs file center_update.
 */
public class UpdateInfo {

    @SerializedName("downloadUrl")
    private String downloadUrl;
    @SerializedName("packageName")
    private String packageName;
    @SerializedName("changelog")
    private String changelog;
    @SerializedName("versionCode")
    private int versionCode;
    @SerializedName("versionName")
    private String versionName;

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    /**
     * The changelog, shown as the update dialog's detail text.
     */
    public String getChangelog() {
        return changelog;
    }

    public void setChangelog(String changelog) {
        this.changelog = changelog;
    }

    public int getVersionCode() {
        return versionCode;
    }

    public void setVersionCode(int versionCode) {
        this.versionCode = versionCode;
    }

    public String getVersionName() {
        return versionName;
    }

    public void setVersionName(String versionName) {
        this.versionName = versionName;
    }

    public static void save(Context context, UpdateInfo info) {
        context.getSharedPreferences("center_update", Context.MODE_PRIVATE).edit()
                .putString("update_info", new Gson().toJson(info)).apply();
    }

    /**
     * Returns null when nothing was saved or the saved text is not readable.
     */
    public static UpdateInfo load(Context context) {
        String json = context.getSharedPreferences("center_update", Context.MODE_PRIVATE)
                .getString("update_info", null);
        try {
            return json == null ? null : new Gson().fromJson(json, UpdateInfo.class);
        } catch (JsonSyntaxException e) {
            return null;
        }
    }

    @Override
    public String toString() {
        return "UpdateInfo{" +
                "packageName='" + packageName +
                "', versionCode=" + versionCode +
                ", versionName='" + versionName +
                "', downloadUrl='" + downloadUrl +
                "'}";
    }
}
