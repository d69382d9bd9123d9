/*
 * Declares the backend calls the app makes, each returning an RxJava 1 Observable. FenravoApiImpl
 * implements each method by forwarding its arguments to in.fenravo.data.network.FenravoApi. For
 * typed results it maps the ServerResponse envelope to its payload, so callers of those methods
 * never see the status. Methods typed ServerResponse hand the envelope back, and the caller reads
 * the status itself. Three methods reach the service with a different argument list: getAllLabels,
 * searchInjoys and getHotLabelInjoys.
 */
package in.fenravo.data.network.api;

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

/**
 * Calls against the fenravo backend. Arguments bind by position only. When editing either side,
 * keep the order here and in FenravoApiImpl in step.
 */
public interface FenravoApi {

    /**
     * The only call whose first argument is an int rather than a head string: accountId comes
     * before headInfo. The result keeps the ServerResponse envelope around the tab list, so the
     * caller checks the status before reading the tabs.
     */
    rx.Observable<ServerResponse<List<Tab>>> getTabList(int accountId,
                                                    String headInfo);

    /**
     * Latitude and longitude go as doubles, the two names as Strings and userId last. The raw
     * envelope comes back, and its status is the only sign that the update took.
     */
    rx.Observable<ServerResponse> updateLocation(String headInfo,
                                          double latitude,
                                          double longitude,
                                          String countryName,
                                          String cityName,
                                          int userId);

    /**
     * When the status is not 1 this yields a new, empty Account rather than null. A null check
     * will not reveal the failure. The same holds for getFenravoDetail, createFenravo,
     * updateUserHomepage, registerUser, uploadUserIcon and getLabelDetail.
     */
    rx.Observable<Account> getUserHomepage(String headInfo,
                               int accountId);

    rx.Observable<Joke> getFenravoDetail(String headInfo,
                         int fenravoId,
                         int accountId);

    /**
     * actionType is forwarded unchanged. Nothing is unwrapped, so a failed action shows only in
     * the returned envelope's status.
     */
    rx.Observable<ServerResponse> postUserAction(
            String headInfo,
            int accountId,
            int fenravoId,
            int actionType);

    /**
     * Every List<Joke> call except searchInjoys yields an empty list when the status is not 1.
     */
    rx.Observable<List<Joke>> getInjoysByLabel(
            String headInfo,
            int labelId,
            int accountId,
            int page,
            int pageCount);

    /**
     * The status parameter is a request argument sent to the server. It is separate from the
     * response status that FenravoApiImpl checks. loginUserId is the last of the six.
     */
    rx.Observable<List<Joke>> getInjoysByAccount(
            String headInfo,
            int accountId,
            int status,
            int page,
            int pageCount,
            int loginUserId);

    /**
     * Same shape as getShowInjoys: labelId, then currentFenravoId, then accountId. getInjoysByTab
     * puts accountId before currentFenravoId instead. Both are ints, so swapping them still
     * compiles and sends the wrong ids.
     */
    rx.Observable<List<Joke>> getInjoysByLabelAndFenravoId(
            String headInfo,
            int labelId,
            int currentFenravoId,
            int accountId,
            int pageCount,
            String action);

    rx.Observable<ServerResponse> createComment(
            String headInfo,
            int accountId,
            int fenravoId,
            String content);

    /**
     * FenravoApiImpl reorders these arguments before calling the service, so this is not the order
     * the server receives them in.
     */
    rx.Observable<List<Joke>> getHotLabelInjoys(
            String headInfo,
            int labelId,
            int accountId,
            String fenravoIds,
            int pageSize);

    /**
     * fenravoIds is a single String, forwarded as given. An empty list comes back on a non-1
     * status.
     */
    rx.Observable<List<Joke>> getInjoysByIds(
            String headInfo,
            int accountId,
            String fenravoIds);

    /**
     * Unlike createComment, which returns the raw envelope, this returns the created Joke already
     * unwrapped.
     */
    rx.Observable<Joke> createFenravo(String headInfo,
                          FenravoItemVo fenravoItemVo);

    rx.Observable<Account> updateUserHomepage(String headInfo,
                                    UserProfile userProfile);

    /**
     * Takes deviceInfo in the place where every other call takes headInfo.
     */
    rx.Observable<BaseUser> registerUser(String deviceInfo,
                                 BaseUser baseUser);

    /**
     * The two ids are boxed Integer, unlike the int ids elsewhere. A null can therefore be passed,
     * and it is forwarded as is.
     */
    rx.Observable<ServerResponse> updateAttitude(
            String headInfo,
            Integer accountId,
            Integer authorId,
            String labelIds);

    /**
     * Takes a List of comment ids, while uncollectInjoys and deleteInjoys take int arrays.
     */
    rx.Observable<ServerResponse> deleteComments(
            String headInfo,
            List<Integer> commentIds);

    rx.Observable<List<Label>> searchLabels(String headInfo,
                                     String query,
                                     int accountId,
                                     int pageNo,
                                     int pageSize);

    rx.Observable<ServerResponse> updateFcmRegistration(
            String headInfo,
            String oldRegistrationId,
            String newRegistrationId);

    rx.Observable<UserIcon> uploadUserIcon(
            String headInfo,
            MultipartBody.Part body);

    rx.Observable<ServerResponse> uncollectInjoys(
            String headInfo,
            int[] fenravoIds,
            int userId);

    /**
     * typeList is one String, forwarded unchanged. A non-1 status gives an empty list.
     */
    rx.Observable<List<EditTemplateGroup>> getImageTemplates(
            String headInfo,
            String typeList);

    /**
     * Yields null, not an empty object, when the status is not 1. The same holds for searchInjoys,
     * getCommentReplies, isFollowing, getMessageCount, getTemplateLabel, getTemplateDetail,
     * getRecommendDetail, getFenravoIdsByTab, getInviteUrl, signIn and getSignInRecords.
     */
    rx.Observable<Comment> getCommentDetail(
            String headInfo,
            int commentId);

    /**
     * userId comes before labelId.
     */
    rx.Observable<Label> getLabelDetail(
            String headInfo,
            int userId,
            int labelId);

    rx.Observable<List<Label>> getSubscribedLabels(
            String headInfo,
            int accountId,
            int pageNo,
            int pageSize);

    /**
     * A non-1 status gives an empty list, the same fallback as getUserComments.
     */
    rx.Observable<List<Comment>> getComments(String headInfo,
                                         int fenravoId,
                                         int accountId,
                                         int page,
                                         int pageSize);

    /**
     * Arguments are forwarded in this exact order, and items keep the tab ids the server sent.
     */
    rx.Observable<List<Joke>> getShowInjoys(String headInfo,
                                    int labelId,
                                    int currentFenravoId,
                                    int accountId,
                                    int pageCount,
                                    String action);

    rx.Observable<ServerResponse> createCommentReply(
            String headInfo,
            int accountId,
            int commentId,
            String content);

    rx.Observable<ServerResponse> createFcmRegistration(
            String headInfo,
            String registrationId);

    rx.Observable<List<UserInfo2>> searchUsers(
            String headInfo,
            String query,
            int accountId,
            int pageNo,
            int pageSize);

    rx.Observable<ServerResponse> deleteInjoys(
            String headInfo,
            int[] fenravoIds,
            int userId);

    /**
     * weight is forwarded after pageSize. A non-1 status gives an empty list.
     */
    rx.Observable<List<Label>> getLabels(
            String headInfo,
            int accountId,
            int pageNo,
            int pageSize,
            int weight);

    rx.Observable<ServerResponse> recordAppOpen(
            String headInfo,
            int accountId);

    rx.Observable<ServerResponse> subscribeLabel(
            String headInfo,
            int accountId,
            int labelId);

    /**
     * Only the first two arguments reach the service. pageSize and pageNo are dropped.
     */
    rx.Observable<List<Label>> getAllLabels(
            String headInfo,
            int accountId,
            int pageSize,
            int pageNo);

    /**
     * Of all the List<Joke> calls, this is the only one that can rewrite the items' tab ids, and
     * only when tabId is -1. Note that accountId comes before currentFenravoId here.
     */
    rx.Observable<List<Joke>> getInjoysByTab(
            String headInfo,
            int tabId,
            int accountId,
            int currentFenravoId,
            int pageCount,
            String action);

    /**
     * The text comes before accountId here, but FenravoApiImpl sends accountId to the service
     * first.
     */
    rx.Observable<List<Joke>> searchInjoys(String headInfo,
                                    String summary,
                                    int accountId,
                                    int pageNo,
                                    int pageSize);

    /**
     * A non-1 status gives an empty list.
     */
    rx.Observable<List<FontInfo>> getFontList(String headInfo,
                                    int accountId);

    rx.Observable<ServerResponse> unsubscribeLabel(
            String headInfo,
            int accountId,
            int labelId);

    rx.Observable<List<Joke>> getReviewInjoys(
            String headInfo,
            int accountId,
            int page,
            int pageCount);

    /**
     * A non-1 status gives an empty list. getFollowing uses the same fallback.
     */
    rx.Observable<List<UserInfo3>> getFollowers(String headInfo,
                                     int followingId,
                                     int loginUserId,
                                     int pageNo,
                                     int pageSize);

    rx.Observable<List<Label>> getLabelSubscriptions(
            String headInfo,
            int accountId);

    rx.Observable<ServerResponse> followUser(
            String headInfo,
            int followersId,
            int followingId);

    rx.Observable<List<Joke>> getCollectedInjoys(
            String headInfo,
            int accountId,
            int pageNo,
            int pageSize);

    rx.Observable<List<UserInfo3>> getFollowing(String headInfo,
                                      int followersId,
                                      int loginUserId,
                                      int pageNo,
                                      int pageSize);

    rx.Observable<InviteInfo> getInviteUrl(String headInfo,
                             int userId);

    /**
     * The second id is named userId here, while followUser names it followingId. Both are
     * forwarded in position.
     */
    rx.Observable<ServerResponse> unfollowUser(
            String headInfo,
            int followersId,
            int userId);

    rx.Observable<List<Comment>> getUserComments(String headInfo,
                                          int accountId,
                                          int page,
                                          int pageSize);

    rx.Observable<PointInfo> signIn(String headInfo,
                           int accountId);

    rx.Observable<FollowRelation> isFollowing(String headInfo,
                                int followersId,
                                int followingId);

    rx.Observable<List<CommentReply>> getCommentReplies(String headInfo,
                                        int commentId,
                                        int page,
                                        int pageSize);

    rx.Observable<PointInfo> getSignInRecords(String headInfo,
                            int accountId);

    /**
     * queryId is forwarded unchanged. A non-1 status gives an empty list, while getMessageCount
     * with the same arguments yields null.
     */
    rx.Observable<List<Message2>> getMessages(String headInfo,
                                    int accountId,
                                    int queryId);

    rx.Observable<TemplateLabel> getTemplateLabel(String headInfo,
                               int accountId,
                               int labelId,
                               int isCustom);

    rx.Observable<MessageCount> getMessageCount(String headInfo,
                              int accountId,
                              int queryId);

    /**
     * fenravoId comes before accountId here, the reverse of createComment and postUserAction.
     */
    rx.Observable<ServerResponse> collectFenravo(
            String headInfo,
            int fenravoId,
            int accountId);

    /**
     * commentId comes before userId, just as likeCommentReply takes replyId before userId.
     */
    rx.Observable<ServerResponse> likeComment(
            String headInfo,
            int commentId,
            int userId);

    /**
     * reason is an int, and reasonDescribe and contactInfo are Strings. All six are forwarded in
     * order, and the raw envelope comes back.
     */
    rx.Observable<ServerResponse> createComplaint(
            String headInfo,
            int accountId,
            int fenravoId,
            int reason,
            String reasonDescribe,
            String contactInfo);

    rx.Observable<RecommendPage> getRecommendDetail(String headInfo,
                               int accountId,
                               int recommendId);

    rx.Observable<ServerResponse> likeCommentReply(
            String headInfo,
            int replyId,
            int userId);

    /**
     * count is forwarded unchanged. A non-1 status gives an empty list, whereas getTemplateLabel
     * and getTemplateDetail yield null.
     */
    rx.Observable<List<TemplateLabel>> getTemplates(String headInfo,
                                         int accountId,
                                         int count);

    rx.Observable<ImageTemplate> getTemplateDetail(String headInfo,
                               int accountId,
                               int templateId);

    /**
     * A non-1 status gives an empty list.
     */
    rx.Observable<List<UserProfile2>> getPostRank(String headInfo,
                                        int type,
                                        int userId);

    /**
     * Unlike getInjoysByTab, which gives an empty list for the same tab id on failure, this tab
     * call gives null.
     */
    rx.Observable<RecommendIds> getFenravoIdsByTab(String headInfo,
                              int tabId,
                              int userId);

    /**
     * Takes no page argument, only accountId and pageCount. A non-1 status gives an empty list.
     */
    rx.Observable<List<Joke>> getBeautyInjoys(String headInfo,
                                    int accountId,
                                    int pageCount);
}
