package com.alsatec.center.update;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Header;

/**
 * Update check on the center host. The server picks the latest version of the package named in
 * the AppInfo JSON and answers with an UpdateInfo.
 */
public interface UpdateApi {

    @GET("update/check")
    Call<UpdateInfo> checkUpdate(@Header("head_info") String appInfo);
}
