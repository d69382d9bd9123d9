/*
 * Declares the Retrofit endpoints of the push server. Each endpoint returns an RxJava Observable
 * of a ServerResponse envelope. Every method sends the caller's head info string as the
 * "head_info" request header. PushRepository wraps this interface and unwraps the envelopes, so
 * most code calls through PushDataSource rather than here. Paths are relative, so they resolve
 * against the base URL of the Retrofit instance that builds this interface.
 */
package com.alsatec.center.push.api;

import com.alsatec.center.push.api.model.AccountInfo;
import com.alsatec.center.push.api.model.ConfigList;
import com.alsatec.center.push.api.model.FeedbackMessage;
import com.alsatec.center.push.api.model.FollowCount;
import com.alsatec.center.push.api.model.MessageInfo;
import com.alsatec.center.push.api.model.ServerResponse;
import com.alsatec.center.push.api.model.UserInfo2;

import java.util.List;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

import rx.Observable;

public interface PushApi {

    /**
     * Registration is a GET with no body or query, so the header alone carries the caller's
     * details.
     */
    @GET("Push/user/register/")
    Observable<ServerResponse<UserInfo2>> registerUser(@Header("head_info") String headInfo);

    /**
     * The account id fills the {accountId} path segment, and the extra header asks for a JSON
     * reply.
     */
    @GET("Push/detail/list/{accountId}")
    @Headers({"Accept: application/json"})
    Observable<ServerResponse<List<MessageInfo>>> getMessageList(@Header("head_info") String headInfo, @Path("accountId") int accountId);

    /**
     * A form-encoded POST that sends the three ints as form fields; the envelope is left raw
     * because no payload type is read.
     */
    @POST("Push/action/")
    @FormUrlEncoded
    Observable<ServerResponse> reportAction(@Header("head_info") String headInfo, @Field("accountId") int accountId, @Field("msgId") int msgId,
                                     @Field("actionType") int actionType);

    @GET("userhomepage/{accountId}")
    Observable<ServerResponse<AccountInfo>> getUserHomepage(@Header("head_info") String headInfo, @Path("accountId") Integer accountId);

    /**
     * The last seen id goes in the "id" query parameter, and Retrofit leaves out a query parameter
     * whose value is null.
     */
    @GET("user/message/notify/list")
    Observable<ServerResponse<List<FeedbackMessage>>> getNotifications(@Header("head_info") String headInfo, @Query("accountId") Integer accountId, @Query("id") Integer lastId);

    @GET("Push/config/info/{accountId}")
    Observable<ServerResponse<ConfigList>> getConfigs(@Header("head_info") String headInfo, @Path("accountId") int accountId);

    /**
     * Sends the action as form fields, in the same way as reportAction but to a different path.
     */
    @POST("useraction/action")
    @FormUrlEncoded
    Observable<ServerResponse> postUserAction(@Header("head_info") String headInfo, @Field("accountId") int accountId,
                                       @Field("fenravoId") int fenravoId, @Field("actionType") int actionType);

    @GET("user/follow/count")
    Observable<ServerResponse<FollowCount>> getFollowCount(@Header("head_info") String headInfo, @Query("accountId") int accountId);
}
