/*
 * Retrofit service with one GET call to infos/{fineAdIds}. It sends headInfo as the head_info
 * header and returns an RxJava Observable of a ServerResponse wrapping a FineAdInfo list.
 */
package com.alsatec.fineadsdk.e;

import com.alsatec.fineadsdk.f.FineAdInfo;
import com.alsatec.fineadsdk.f.ServerResponse;

import java.util.List;

import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Headers;
import retrofit2.http.Path;

public interface AdApi {

    @Headers("Accept: application/json")
    @GET("infos/{fineAdIds}")
    rx.Observable<ServerResponse<List<FineAdInfo>>> fetchAdInfos(@Header("head_info") String headInfo, @Path("fineAdIds") String fineAdIds);
}
