/*
 * Declares the app's HTTP endpoints for Retrofit, which builds the implementation. Each call
 * returns an RxJava Observable that sends its request when subscribed. Every call except
 * registerUser carries the session string in the head_info header; registerUser sends device_info
 * instead. Responses arrive wrapped in ServerResponse, typed with a payload where one is expected.
 * Arguments travel as path segments filling {name} placeholders, as query parameters, or as form
 * fields in @FormUrlEncoded POSTs. createFenravo, updateUserHomepage, registerUser and
 * deleteComments send a converter-serialized body, and uploadUserIcon sends a multipart part.
 */
package in.fenravo.data.network;

import in.fenravo.bean.FenravoItemVo;
import in.fenravo.bean.UserIcon;
import in.fenravo.data.network.entity.Account;
import in.fenravo.data.network.entity.BaseUser;
import in.fenravo.data.network.entity.Comment;
import in.fenravo.data.network.entity.CommentReply;
import in.fenravo.data.network.entity.EditTemplateGroup;
import in.fenravo.data.network.entity.FollowRelation;
import in.fenravo.data.network.entity.FontInfo;
import in.fenravo.data.network.entity.ImageTemplate;
import in.fenravo.data.network.entity.InviteInfo;
import in.fenravo.data.network.entity.Joke;
import in.fenravo.data.network.entity.Label;
import in.fenravo.data.network.entity.Message2;
import in.fenravo.data.network.entity.MessageCount;
import in.fenravo.data.network.entity.PointInfo;
import in.fenravo.data.network.entity.RecommendIds;
import in.fenravo.data.network.entity.RecommendPage;
import in.fenravo.data.network.entity.ServerResponse;
import in.fenravo.data.network.entity.Tab;
import in.fenravo.data.network.entity.TemplateLabel;
import in.fenravo.data.network.entity.UserInfo2;
import in.fenravo.data.network.entity.UserInfo3;
import in.fenravo.data.network.entity.UserProfile;
import in.fenravo.data.network.entity.UserProfile2;

import java.util.List;

import okhttp3.MultipartBody;

import retrofit2.http.Body;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Headers;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Path;
import retrofit2.http.Query;

import rx.Observable;

public interface FenravoApi {


    /**
     * The head_info header value comes from a parameter named accountId, while the numeric id goes
     * out as the form field accountId. The coordinates are sent as form text.
     */
    @FormUrlEncoded
    @POST("Fenravo/location/info")
    Observable<ServerResponse> updateLocation(
            @Header("head_info") String accountId,
            @Field("latitude") double latitude,
            @Field("longitude") double longitude,
            @Field("countryName") String countryName,
            @Field("cityName") String cityName,
            @Field("accountId") int userId);

    /**
     * The only call with a fixed header: its Accept header asks for JSON. The account id fills the
     * path, e.g. 5 gives Fenravo/tab/list/5.
     */
    @GET("Fenravo/tab/list/{accountId}")
    @Headers(value = {"Accept: application/json"})
    Observable<ServerResponse<List<Tab>>> getTabList(
            @Path("accountId") int accountId,
            @Header("head_info") String headInfo);

    /**
     * The account id goes out under the name loginUserId, e.g. 5 gives ?loginUserId=5.
     */
    @GET("Fenravo/label/listall")
    Observable<ServerResponse<List<Label>>> getAllLabels(
            @Header("head_info") String headInfo,
            @Query("loginUserId") int accountId);

    /**
     * Both ids fill the path in order, e.g. fenravoId 12 and accountId 5 give Fenravo/detail/12/5.
     */
    @GET("Fenravo/detail/{fenravoId}/{accountId}")
    Observable<ServerResponse<Joke>> getFenravoDetail(
            @Header("head_info") String headInfo,
            @Path("fenravoId") int fenravoId,
            @Path("accountId") int accountId);

    /**
     * All three ints go as fields in one form body; the call returns only the bare ServerResponse.
     */
    @FormUrlEncoded
    @POST("Fenravo/useraction/action")
    Observable<ServerResponse> postUserAction(
            @Header("head_info") String headInfo,
            @Field("accountId") int accountId,
            @Field("fenravoId") int fenravoId,
            @Field("actionType") int actionType);

    /**
     * Page and page size are path segments after the label and account ids, in that order.
     */
    @GET("Fenravo/detail/listbylabelId/{labelId}/{accountId}/{page}/{pageCount}")
    Observable<ServerResponse<List<Joke>>> getInjoysByLabel(
            @Header("head_info") String headInfo,
            @Path("labelId") int labelId,
            @Path("accountId") int accountId,
            @Path("page") int page,
            @Path("pageCount") int pageCount);


    /**
     * Two account values are sent: accountId fills the path, and loginUserId goes in the query.
     * status is a path segment between the account and the page.
     */
    @GET("Fenravo/detail/listbyaccount/{accountId}/{status}/{page}/{pageCount}")
    Observable<ServerResponse<List<Joke>>> getInjoysByAccount(
            @Header("head_info") String headInfo,
            @Path("accountId") int accountId,
            @Path("status") int status,
            @Path("page") int page,
            @Path("pageCount") int pageCount,
            @Query("loginUserId") int loginUserId);

    @GET("Fenravo/detail/listbylabelIdAndFenravoId/{labelId}/{currentFenravoId}/{accountId}/{pageCount}/{action}")
    Observable<ServerResponse<List<Joke>>> getInjoysByLabelAndFenravoId(
            @Header("head_info") String headInfo,
            @Path("labelId") int labelId,
            @Path("currentFenravoId") int currentFenravoId,
            @Path("accountId") int accountId,
            @Path("pageCount") int pageCount,
            @Path("action") String action);

    /**
     * Parameter order differs from the URL: accountId is declared first but fills the second
     * segment. Example: recommendId 9 and accountId 5 give getDetail/9/5.
     */
    @GET("Fenravo/recommend/getDetail/{recommendId}/{accountId}")
    Observable<ServerResponse<RecommendPage>> getRecommendDetail(
            @Header("head_info") String headInfo,
            @Path("accountId") int accountId,
            @Path("recommendId") int recommendId);


    @FormUrlEncoded
    @POST("Fenravo/complain/create")
    Observable<ServerResponse> createComplaint(
            @Header("head_info") String headInfo,
            @Field("accountId") int accountId,
            @Field("fenravoId") int fenravoId,
            @Field("reason") int reason,
            @Field("reasonDescribe") String reasonDescribe,
            @Field("contactInfo") String contactInfo);


    /**
     * The content string is form-encoded, so spaces and symbols in it are escaped in the body.
     */
    @FormUrlEncoded
    @POST("Fenravo/comment/create")
    Observable<ServerResponse> createComment(
            @Header("head_info") String headInfo,
            @Field("accountId") int accountId,
            @Field("fenravoId") int fenravoId,
            @Field("content") String content);

    /**
     * fenravoIds goes out as one query value, exactly as the caller joined it.
     */
    @GET("Fenravo/detail/label/hot/list")
    Observable<ServerResponse<List<Joke>>> getHotLabelInjoys(
            @Header("head_info") String headInfo,
            @Query("pageSize") int pageSize,
            @Query("labelId") int labelId,
            @Query("fenravoIds") String fenravoIds,
            @Query("accountId") int accountId);

    /**
     * fenravoIds is one query string, so the caller joins the ids; only the account id is in the
     * path.
     */
    @GET("Fenravo/detail/byIds/{accountId}")
    Observable<ServerResponse<List<Joke>>> getInjoysByIds(
            @Header("head_info") String headInfo,
            @Path("accountId") int accountId,
            @Query("fenravoIds") String fenravoIds);

    /**
     * The search text is sent as the summary query value and is URL-encoded. Paging is by pageNo
     * and pageSize.
     */
    @GET("Fenravo/detail/list/search")
    Observable<ServerResponse<List<Joke>>> searchInjoys(
            @Header("head_info") String headInfo,
            @Query("accountId") int accountId,
            @Query("summary") String summary,
            @Query("pageNo") int pageNo,
            @Query("pageSize") int pageSize);

    /**
     * The item is sent as the request body through the Retrofit converter, and the created Joke
     * comes back.
     */
    @POST("Fenravo/detail/create")
    Observable<ServerResponse<Joke>> createFenravo(
            @Header("head_info") String headInfo,
            @Body FenravoItemVo fenravoItemVo);

    /**
     * Returns the updated Account, not a bare ServerResponse.
     */
    @POST("Fenravo/userhomepage/homepage/update")
    Observable<ServerResponse<Account>>  updateUserHomepage(
            @Header("head_info") String headInfo,
            @Body UserProfile userProfile);

    /**
     * The one call that sends device_info instead of head_info. It returns a BaseUser.
     */
    @POST("Fenravo/user/register")
    Observable<ServerResponse<BaseUser>> registerUser(
            @Header("device_info") String deviceInfo,
            @Body BaseUser baseUser);

    @GET("Fenravo/userhomepage/{accountId}")
    Observable<ServerResponse<Account>> getUserHomepage(
            @Header("head_info") String headInfo,
            @Path("accountId") Integer accountId);

    /**
     * Retrofit leaves a null boxed Integer query value out of the URL, so any of these four may be
     * omitted.
     */
    @GET("Fenravo/user/followers/list")
    Observable<ServerResponse<List<UserInfo3>>> getFollowers(
            @Header("head_info") String headInfo,
            @Query("followingId") Integer followingId,
            @Query("loginUserId") Integer loginUserId,
            @Query("pageNo") Integer pageNo,
            @Query("pageSize") Integer pageSize);

    /**
     * labelIds is one form string that the caller builds. This differs from the int[] fields of
     * uncollectInjoys.
     */
    @FormUrlEncoded
    @POST("Fenravo/user/attitude")
    Observable<ServerResponse> updateAttitude(@Header("head_info") String headInfo,
             @Field("accountId") Integer accountId,
             @Field("authorId") Integer authorId,
             @Field("labelIds") String labelIds);

    /**
     * Paged by path segments after the comment id; no account id is sent.
     */
    @GET("Fenravo/commentreply/listall/{commentId}/{page}/{pageSize}")
    Observable<ServerResponse<List<CommentReply>>> getCommentReplies(
            @Header("head_info") String headInfo,
            @Path("commentId") int commentId,
            @Path("page") int page,
            @Path("pageSize") int pageSize);

    /**
     * typeList goes as one query string formatted by the caller.
     */
    @GET("Fenravo/image/edit/template")
    Observable<ServerResponse<List<EditTemplateGroup>>> getImageTemplates(
            @Header("head_info") String headInfo,
            @Query("typeList") String typeList);

    /**
     * The Java parameter named query is sent as labelNameQuery.
     */
    @GET("Fenravo/label/list/search")
    Observable<ServerResponse<List<Label>>> searchLabels(
            @Header("head_info") String headInfo,
            @Query("labelNameQuery") String query,
            @Query("accountId") int accountId,
            @Query("pageNo") int pageNo,
            @Query("pageSize") int pageSize);

    /**
     * Uses the "Push/" prefix instead of "Fenravo/", but resolves against the same base URL.
     */
    @FormUrlEncoded
    @POST("Push/fcm/info/update")
    Observable<ServerResponse> updateFcmRegistration(
            @Header("head_info") String headInfo,
            @Field("oldRegistrationId") String oldRegistrationId,
            @Field("newRegistrationId") String newRegistrationId);

    /**
     * The id list is the request body, serialized by the converter, not form fields.
     */
    @POST("Fenravo/comment/delete")
    Observable<ServerResponse> deleteComments(
            @Header("head_info") String headInfo,
            @Body List<Integer> commentIds);

    @Multipart
    @POST("Fenravo/user/upload/image")
    Observable<ServerResponse<UserIcon>> uploadUserIcon(
            @Header("head_info") String headInfo,
            @Part MultipartBody.Part body);

    @FormUrlEncoded
    @POST("Fenravo/user/uncollect")
    Observable<ServerResponse> uncollectInjoys(
            @Header("head_info") String headInfo,
            @Field("fenravoIds") int[] fenravoIds,
            @Field("accountId") int userId);

    /**
     * Only the comment id is sent, as a query value.
     */
    @GET("Fenravo/comment/detail")
    Observable<ServerResponse<Comment>> getCommentDetail(
            @Header("head_info") String headInfo,
            @Query("commentId") int commentId);

    /**
     * userId is sent under the name accountId.
     */
    @GET("Fenravo/label/detail")
    Observable<ServerResponse<Label>> getLabelDetail(
            @Header("head_info") String headInfo,
            @Query("accountId") int userId,
            @Query("labelId") int labelId);

    /**
     * Paged by pageNo and pageSize query values for one account.
     */
    @GET("Fenravo/label/subscribe/list")
    Observable<ServerResponse<List<Label>>> getSubscribedLabels(
            @Header("head_info") String headInfo,
            @Query("accountId") int accountId,
            @Query("pageNo") int pageNo,
            @Query("pageSize") int pageSize);

    /**
     * Four path segments in the order fenravoId, accountId, page, pageSize, e.g.
     * comment/list/12/5/1/20.
     */
    @GET("Fenravo/comment/list/{fenravoId}/{accountId}/{page}/{pageSize}")
    Observable<ServerResponse<List<Comment>>> getComments(
            @Header("head_info") String headInfo,
            @Path("fenravoId") int fenravoId,
            @Path("accountId") int accountId,
            @Path("page") int page,
            @Path("pageSize") int pageSize);

    /**
     * Same path shape and parameters as getInjoysByLabelAndFenravoId, under detail/show/list.
     */
    @GET("Fenravo/detail/show/list/{labelId}/{currentFenravoId}/{accountId}/{pageCount}/{action}")
    Observable<ServerResponse<List<Joke>>> getShowInjoys(
            @Header("head_info") String headInfo,
            @Path("labelId") int labelId,
            @Path("currentFenravoId") int currentFenravoId,
            @Path("accountId") int accountId,
            @Path("pageCount") int pageCount,
            @Path("action") String action);

    /**
     * Same form layout as createComment, with commentId in place of fenravoId.
     */
    @FormUrlEncoded
    @POST("Fenravo/commentreply/create")
    Observable<ServerResponse> createCommentReply(
            @Header("head_info") String headInfo,
            @Field("accountId") int accountId,
            @Field("commentId") int commentId,
            @Field("content") String content);

    /**
     * Takes followersId where getFollowers takes followingId. Null boxed values are dropped from
     * the query in the same way.
     */
    @GET("Fenravo/user/following/list")
    Observable<ServerResponse<List<UserInfo3>>> getFollowing(
            @Header("head_info") String headInfo,
            @Query("followersId") Integer followersId,
            @Query("loginUserId") Integer loginUserId,
            @Query("pageNo") Integer pageNo,
            @Query("pageSize") Integer pageSize);

    /**
     * Sends one registrationId, where updateFcmRegistration sends the old and the new id.
     */
    @FormUrlEncoded
    @POST("Push/fcm/info/create")
    Observable<ServerResponse> createFcmRegistration(
            @Header("head_info") String headInfo,
            @Field("registrationId") String registrationId);

    /**
     * Same repeated-field encoding of fenravoIds as uncollectInjoys.
     */
    @FormUrlEncoded
    @POST("Fenravo/detail/delete")
    Observable<ServerResponse> deleteInjoys(
            @Header("head_info") String headInfo,
            @Field("fenravoIds") int[] fenravoIds,
            @Field("accountId") int userId);

    /**
     * The Java parameter named query is sent as nickNameQuery.
     */
    @GET("Fenravo/user/list/search")
    Observable<ServerResponse<List<UserInfo2>>> searchUsers(
            @Header("head_info") String headInfo,
            @Query("nickNameQuery") String query,
            @Query("accountId") int accountId,
            @Query("pageNo") int pageNo,
            @Query("pageSize") int pageSize);

    /**
     * A form POST carrying only the account id.
     */
    @FormUrlEncoded
    @POST("Fenravo/user/app/open")
    Observable<ServerResponse> recordAppOpen(
            @Header("head_info") String headInfo,
            @Field("accountId") int accountId);

    /**
     * Same two form fields as unsubscribeLabel; only the path differs.
     */
    @FormUrlEncoded
    @POST("Fenravo/label/subscribe")
    Observable<ServerResponse> subscribeLabel(
            @Header("head_info") String headInfo,
            @Field("accountId") int accountId,
            @Field("labelId") int labelId);

    /**
     * Account, page and page size are all path segments.
     */
    @GET("Fenravo/detail/listreview/{accountId}/{page}/{pageCount}")
    Observable<ServerResponse<List<Joke>>> getReviewInjoys(
            @Header("head_info") String headInfo,
            @Path("accountId") int accountId,
            @Path("page") int page,
            @Path("pageCount") int pageCount);

    /**
     * weight is an extra int query value alongside the paging values.
     */
    @GET("Fenravo/label/list")
    Observable<ServerResponse<List<Label>>> getLabels(
            @Header("head_info") String headInfo,
            @Query("accountId") int accountId,
            @Query("pageNo") int pageNo,
            @Query("pageSize") int pageSize,
            @Query("weight") int weight);

    /**
     * Takes the same paging inputs as getInjoysByLabelAndFenravoId, but sends them as query
     * parameters instead of path segments.
     */
    @GET("Fenravo/detail/listbytab")
    Observable<ServerResponse<List<Joke>>> getInjoysByTab(
            @Header("head_info") String headInfo,
            @Query("tabId") int tabId,
            @Query("accountId") int accountId,
            @Query("currentFenravoId") int currentFenravoId,
            @Query("pageCount") int pageCount,
            @Query("action") String action);

    /**
     * The "fakebook/" prefix resolves against the same base URL as the "Fenravo/" paths.
     */
    @GET("fakebook/font/list")
    Observable<ServerResponse<List<FontInfo>>> getFontList(
            @Header("head_info") String headInfo,
            @Query("accountId") int accountId);

    /**
     * Mirrors subscribeLabel with the same accountId and labelId fields.
     */
    @FormUrlEncoded
    @POST("Fenravo/label/unsubscribe")
    Observable<ServerResponse> unsubscribeLabel(
            @Header("head_info") String headInfo,
            @Field("accountId") int accountId,
            @Field("labelId") int labelId);

    /**
     * Paged by pageNo and pageSize query values for one account.
     */
    @GET("Fenravo/user/collect/list")
    Observable<ServerResponse<List<Joke>>> getCollectedInjoys(
            @Header("head_info") String headInfo,
            @Query("accountId") int accountId,
            @Query("pageNo") int pageNo,
            @Query("pageSize") int pageSize);

    /**
     * Sends the account id as loginUserId, as getAllLabels does.
     */
    @GET("Fenravo/label/sub/list")
    Observable<ServerResponse<List<Label>>> getLabelSubscriptions(
            @Header("head_info") String headInfo,
            @Query("loginUserId") int accountId);

    /**
     * Both ids are form fields, and there is no separate accountId field.
     */
    @FormUrlEncoded
    @POST("Fenravo/user/follow")
    Observable<ServerResponse> followUser(@Header("head_info") String headInfo,
            @Field("followersId") int followersId,
            @Field("followingId") int followingId);

    /**
     * Same path layout as getComments, but keyed by account instead of item.
     */
    @GET("Fenravo/comment/listbyuser/{accountId}/{page}/{pageSize}")
    Observable<ServerResponse<List<Comment>>> getUserComments(
            @Header("head_info") String headInfo,
            @Path("accountId") int accountId,
            @Path("page") int page,
            @Path("pageSize") int pageSize);

    /**
     * The userId parameter is sent as accountId.
     */
    @GET("Fenravo/user/invite/url")
    Observable<ServerResponse<InviteInfo>> getInviteUrl(
            @Header("head_info") String headInfo,
            @Query("accountId") int userId);

    /**
     * Same fields as followUser; the second id is named userId in Java but sent as followingId.
     */
    @FormUrlEncoded
    @POST("Fenravo/user/unfollow")
    Observable<ServerResponse> unfollowUser(@Header("head_info") String headInfo,
            @Field("followersId") int followersId,
            @Field("followingId") int userId);

    /**
     * Returns a PointInfo, the same payload type that getSignInRecords returns.
     */
    @FormUrlEncoded
    @POST("Fenravo/user/signin")
    Observable<ServerResponse<PointInfo>> signIn(@Header("head_info") String headInfo,
            @Field("accountId") int accountId);

    /**
     * Both ids go in the query, with the same names that followUser uses in its form.
     */
    @GET("Fenravo/user/isfollow")
    Observable<ServerResponse<FollowRelation>> isFollowing(
            @Header("head_info") String headInfo,
            @Query("followersId") int followersId,
            @Query("followingId") int followingId);

    /**
     * isCustom is passed as a plain int query value.
     */
    @GET("fakebook/template/label")
    Observable<ServerResponse<TemplateLabel>> getTemplateLabel(
            @Header("head_info") String headInfo,
            @Query("accountId") int accountId,
            @Query("labelId") int labelId,
            @Query("isCustom") int isCustom);

    /**
     * A GET with only the account id, returning PointInfo.
     */
    @GET("Fenravo/user/signin/record")
    Observable<ServerResponse<PointInfo>> getSignInRecords(
            @Header("head_info") String headInfo,
            @Query("accountId") int accountId);

    /**
     * queryId is sent as the query value id, as in getMessageCount.
     */
    @GET("Fenravo/user/message/list")
    Observable<ServerResponse<List<Message2>>> getMessages(
            @Header("head_info") String headInfo,
            @Query("accountId") int accountId,
            @Query("id") int queryId);

    /**
     * Takes the same accountId and id pair as getMessages, but returns a count object.
     */
    @GET("Fenravo/user/message/count")
    Observable<ServerResponse<MessageCount>> getMessageCount(
            @Header("head_info") String headInfo,
            @Query("accountId") int accountId,
            @Query("id") int queryId);

    /**
     * Takes a single fenravoId, where uncollectInjoys takes an array.
     */
    @FormUrlEncoded
    @POST("Fenravo/user/collect")
    Observable<ServerResponse> collectFenravo(@Header("head_info") String headInfo,
            @Field("fenravoId") int fenravoId,
            @Field("accountId") int accountId);

    /**
     * Uses GET with both ids in the path, unlike the form POSTs used by the other actions.
     */
    @GET("Fenravo/comment/like/{commentId}/{accountId}")
    Observable<ServerResponse> likeComment(
            @Header("head_info") String headInfo,
            @Path("commentId") int commentId,
            @Path("accountId") int userId);

    /**
     * Same shape as likeComment, keyed by reply id.
     */
    @GET("Fenravo/commentreply/like/{replyId}/{accountId}")
    Observable<ServerResponse> likeCommentReply(@Header("head_info") String headInfo,
            @Path("replyId") int replyId,
            @Path("accountId") int userId);

    /**
     * count is the only size value; there is no page number.
     */
    @GET("fakebook/template/list")
    Observable<ServerResponse<List<TemplateLabel>>> getTemplates(
            @Header("head_info") String headInfo,
            @Query("accountId") int accountId,
            @Query("count") int count);

    /**
     * templateId is sent as the query value id.
     */
    @GET("fakebook/template/detail")
    Observable<ServerResponse<ImageTemplate>> getTemplateDetail(
            @Header("head_info") String headInfo,
            @Query("accountId") int accountId,
            @Query("id") int templateId);

    /**
     * userId is sent as loginUserId, and type is a plain int.
     */
    @GET("Fenravo/user/post/rank")
    Observable<ServerResponse<List<UserProfile2>>> getPostRank(
            @Header("head_info") String headInfo,
            @Query("type") int type,
            @Query("loginUserId") int userId);

    /**
     * Both ids fill the path, e.g. tabId 3 and userId 5 give byTab/3/5.
     */
    @GET("Fenravo/detail/fenravoIds/byTab/{tabId}/{accountId}")
    Observable<ServerResponse<RecommendIds>> getFenravoIdsByTab(
            @Header("head_info") String headInfo,
            @Path("tabId") int tabId,
            @Path("accountId") int userId);

    /**
     * pageCount is sent without a page number or anchor id.
     */
    @GET("Fenravo/detail/beauty/list")
    Observable<ServerResponse<List<Joke>>> getBeautyInjoys(
            @Header("head_info") String headInfo,
            @Query("accountId") int accountId,
            @Query("pageCount") int pageCount);


}
