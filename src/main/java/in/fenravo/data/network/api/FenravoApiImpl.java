/*
 * Implements FenravoApi by delegating each call to one injected service whose methods emit
 * ServerResponse envelopes. Methods whose declared result is not ServerResponse map each emitted
 * envelope through a status-1 check. Private helpers such as unwrapJoke, unwrapAccount,
 * unwrapLabelList and filterItemList are shared by calls with the same payload type, while other
 * calls inline an anonymous Func1 with the same check. Only filterItemList changes the data it
 * receives, and only by overwriting the tab id of each item. The class keeps no state beyond the
 * service, which is set once in the constructor.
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

import java.util.ArrayList;
import java.util.List;

import okhttp3.MultipartBody;
import rx.functions.Func1;

/**
 * Adapts the service to FenravoApi. Methods typed ServerResponse are forwarded untouched. The others
 * keep the data only when the status is 1. Otherwise the result depends on the method: an empty
 * list, a new empty object, or null. A caller testing for null sees no failure from the ones that
 * return empty objects, so keep each fallback as it is.
 */
public class FenravoApiImpl implements FenravoApi {
    /**
     * Set once in the constructor and used by every method. Its methods emit ServerResponse
     * envelopes, which this class either unwraps or returns untouched.
     */
    private final in.fenravo.data.network.FenravoApi service;

    /**
     * The service is stored without a check. A null here would surface as a NullPointerException
     * on the first call to any method.
     */
    public FenravoApiImpl(in.fenravo.data.network.FenravoApi fenravoApi) {
        this.service = fenravoApi;
    }

    /**
     * Returns the service Observable itself, envelope included, with no status mapping. accountId
     * is kept first, as the interface declares.
     */
    @Override
    public rx.Observable<ServerResponse<List<Tab>>> getTabList(int accountId,
                                                           String headInfo) {
        return service.getTabList(accountId, headInfo);
    }

    /**
     * The envelope is dropped after the status check. A subscriber never learns which non-1 status
     * the server sent; it only sees a Joke built by the no-argument constructor.
     */
    @Override
    public rx.Observable<Joke> getFenravoDetail(String headInfo, int fenravoId, int accountId) {
        return service.getFenravoDetail(headInfo, fenravoId, accountId).map(this::unwrapJoke);
    }

    /**
     * filterItemList turns a non-1 status into a fresh ArrayList. Subscribers therefore get an
     * empty page rather than null.
     */
    @Override
    public rx.Observable<List<Joke>> getInjoysByLabel(String headInfo, int labelId, int accountId, int page, int pageCount) {
        // Passing false keeps the tab ids the server sent.
        return service.getInjoysByLabel(headInfo, labelId, accountId, page, pageCount).map(r -> filterItemList(r, false));
    }

    /**
     * The status argument is passed to the service as request data. It is unrelated to the
     * response status that filterItemList tests.
     */
    @Override
    public rx.Observable<List<Joke>> getInjoysByAccount(String headInfo, int accountId, int status, int page, int pageCount, int loginUserId) {
        return service.getInjoysByAccount(headInfo, accountId, status, page, pageCount, loginUserId).map(r -> filterItemList(r, false));
    }

    /**
     * unwrapCommentList, which getUserComments also uses, gives an empty list on a non-1 status.
     */
    @Override
    public rx.Observable<List<Comment>> getComments(String headInfo, int fenravoId, int accountId, int page, int pageSize) {
        return service.getComments(headInfo, fenravoId, accountId, page, pageSize)
                .map(this::unwrapCommentList);
    }

    /**
     * Returned untouched, so the caller must read getStatus from the envelope to know whether the
     * action was accepted.
     */
    @Override
    public rx.Observable<ServerResponse> postUserAction(String headInfo, int accountId, int fenravoId, int actionType) {
        return service.postUserAction(headInfo, accountId, fenravoId, actionType);
    }

    @Override
    public rx.Observable<ServerResponse> createComment(String headInfo, int accountId, int fenravoId, String content) {
        return service.createComment(headInfo, accountId, fenravoId, content);
    }

    /**
     * deviceInfo is forwarded in the first position where other calls pass headInfo. The result
     * passes through unwrapBaseUser.
     */
    @Override
    public rx.Observable<BaseUser> registerUser(String deviceInfo, BaseUser baseUser) {
        return service.registerUser(deviceInfo, baseUser).map(this::unwrapBaseUser);
    }

    @Override
    public rx.Observable<ServerResponse> createCommentReply(String headInfo, int accountId, int commentId, String content) {
        return service.createCommentReply(headInfo, accountId, commentId, content);
    }

    /**
     * Unlike getComments, which falls back to an empty list, this inlined mapping gives null on a
     * non-1 status. Subscribers must check before iterating.
     */
    @Override
    public rx.Observable<List<CommentReply>> getCommentReplies(String headInfo, int commentId, int page, int pageSize) {
        return service.getCommentReplies(headInfo, commentId, page, pageSize).map(new Func1<ServerResponse<List<CommentReply>>, List<CommentReply>>() {
            @Override
            public List<CommentReply> call(ServerResponse<List<CommentReply>> response) {
                return response.getStatus() ==1 ? response.getData() : null;
            }
        });
    }

    @Override
    public rx.Observable<ServerResponse> likeComment(String headInfo, int commentId, int userId) {
        return service.likeComment(headInfo, commentId, userId);
    }

    @Override
    public rx.Observable<ServerResponse> likeCommentReply(String headInfo, int replyId, int userId) {
        return service.likeCommentReply(headInfo, replyId, userId);
    }

    // With isHot set, every returned item gets the tab id -1
    private List<Joke> filterItemList(ServerResponse<List<Joke>> rawList, boolean isHot) {
        // On a non-1 status the fresh empty list makes the loop below do nothing. On success the
        // list from the response is returned itself, not a copy, so any tab id change lands on the
        // objects the service produced.
        List<Joke> itemList = rawList.getStatus()==1 ? rawList.getData() : new ArrayList<Joke>();
        if (isHot) {
            for (Joke joke : itemList) {
                // setTabId takes a String, so the int -1 is turned into "-1". For example, three
                // items from getInjoysByTab with tabId -1 all end up with the tab id "-1".
                joke.setTabId(String.valueOf(-1));
            }
        }
        return itemList;
    }

    /**
     * Shared by getFenravoDetail and createFenravo. Changing this fallback changes both calls.
     */
    private Joke unwrapJoke(ServerResponse<Joke> serverResponse) {
        return serverResponse.getStatus()==1 ? serverResponse.getData() : new Joke();
    }

    /**
     * Each failure builds a new ArrayList, so a caller can add to the returned list without
     * touching another call's result.
     */
    private List<Comment> unwrapCommentList(ServerResponse<List<Comment>> rawList) {
        return rawList.getStatus()==1 ? rawList.getData() : new ArrayList<Comment>();
    }

    /**
     * Used only by registerUser. A non-1 status gives a BaseUser built by its no-argument
     * constructor.
     */
    private BaseUser unwrapBaseUser(ServerResponse<BaseUser> baseUser) {
        return baseUser.getStatus()==1 ? baseUser.getData() : new BaseUser();
    }

    /**
     * The FenravoItemVo is forwarded as given. The created item comes back through unwrapJoke, the
     * same fallback as getFenravoDetail.
     */
    @Override
    public rx.Observable<Joke> createFenravo(String headInfo, FenravoItemVo fenravoItemVo) {
        return service.createFenravo(headInfo, fenravoItemVo).map(this::unwrapJoke);
    }

    @Override
    public rx.Observable<UserIcon> uploadUserIcon(String headInfo, MultipartBody.Part body) {
        // The multipart part is forwarded unchanged. unwrapUserIcon then gives a new UserIcon on a
        // non-1 status.
        return service.uploadUserIcon(headInfo, body).map(this::unwrapUserIcon);
    }

    private UserIcon unwrapUserIcon(ServerResponse<UserIcon> userIcon) {
        return userIcon.getStatus()==1 ? userIcon.getData() : new UserIcon();
    }

    /**
     * weight is forwarded after pageSize in interface order. The result goes through
     * unwrapLabelList like the other label lists.
     */
    @Override
    public rx.Observable<List<Label>> getLabels(String headInfo, int accountId, int pageNo, int pageSize, int weight) {
        return service.getLabels(headInfo, accountId, pageNo, pageSize, weight)
                .map(this::unwrapLabelList);
    }

    @Override
    public rx.Observable<List<Label>> getSubscribedLabels(String headInfo, int accountId, int pageNo, int pageSize) {
        return service.getSubscribedLabels(headInfo, accountId, pageNo, pageSize).map(this::unwrapLabelList);
    }

    // Only the first id is sent; pageSize and pageNo are not used
    @Override
    public rx.Observable<List<Label>> getAllLabels(String headInfo, int accountId, int pageSize, int pageNo) {
        // Because the paging values are dropped, calls that differ only in pageSize or pageNo send
        // the same request and get the same list.
        return service.getAllLabels(headInfo, accountId).map(this::unwrapLabelList);
    }

    @Override
    public rx.Observable<List<Label>> getLabelSubscriptions(String headInfo, int accountId) {
        // Inlines the same check as unwrapLabelList, so this call and the shared helper both give
        // an empty list on a non-1 status.
        return service.getLabelSubscriptions(headInfo, accountId).map(new Func1<ServerResponse<List<Label>>, List<Label>>() {
            @Override
            public List<Label> call(ServerResponse<List<Label>> response) {
                return response.getStatus()==1 ? response.getData() : new ArrayList<Label>();
            }
        });
    }

    /**
     * Shared by getLabels, getSubscribedLabels, getAllLabels and searchLabels.
     */
    private List<Label> unwrapLabelList(ServerResponse<List<Label>> rawList) {
        return rawList.getStatus()==1 ? rawList.getData() : new ArrayList<Label>();
    }

    @Override
    public rx.Observable<ServerResponse> recordAppOpen(String headInfo, int accountId) {
        return service.recordAppOpen(headInfo, accountId);
    }

    @Override
    public rx.Observable<ServerResponse> subscribeLabel(String headInfo, int accountId, int labelId) {
        return service.subscribeLabel(headInfo, accountId, labelId);
    }

    @Override
    public rx.Observable<ServerResponse> unsubscribeLabel(String headInfo, int accountId, int labelId) {
        return service.unsubscribeLabel(headInfo, accountId, labelId);
    }

    @Override
    public rx.Observable<Label> getLabelDetail(String headInfo, int userId, int labelId) {
        return service.getLabelDetail(headInfo, userId, labelId).map(this::unwrapLabel);
    }

    private Label unwrapLabel(ServerResponse<Label> label) {
        // Used only by getLabelDetail. A failed lookup gives a new Label, not null.
        return label.getStatus()==1 ? label.getData() : new Label();
    }

    @Override
    public rx.Observable<List<Joke>> getReviewInjoys(String headInfo, int accountId, int page, int pageCount) {
        // Goes through filterItemList with false, so review items keep the server's tab ids and a
        // non-1 status gives an empty list.
        return service.getReviewInjoys(headInfo, accountId, page, pageCount).map(r -> filterItemList(r, false));
    }

    @Override
    public rx.Observable<Account> getUserHomepage(String headInfo, int accountId) {
        return service.getUserHomepage(headInfo, accountId).map(this::unwrapAccount);
    }

    @Override
    public rx.Observable<Account> updateUserHomepage(String headInfo, UserProfile userProfile) {
        return service.updateUserHomepage(headInfo, userProfile).map(this::unwrapAccount);
    }

    private Account unwrapAccount(ServerResponse<Account> account) {
        // Shared by getUserHomepage and updateUserHomepage. Both get a new Account, never null, on
        // failure.
        return account.getStatus()==1 ? account.getData() : new Account();
    }

    @Override
    public rx.Observable<List<UserInfo3>> getFollowers(String headInfo, int followingId, int loginUserId, int pageNo, int pageSize) {
        // followingId and loginUserId go through in interface order. unwrapUserInfo3List gives an
        // empty list on a non-1 status.
        return service.getFollowers(headInfo, followingId, loginUserId, pageNo, pageSize).map(this::unwrapUserInfo3List);
    }

    @Override
    public rx.Observable<List<UserInfo3>> getFollowing(String headInfo, int followersId, int loginUserId, int pageNo, int pageSize) {
        return service.getFollowing(headInfo, followersId, loginUserId, pageNo, pageSize).map(this::unwrapUserInfo3List);
    }

    /**
     * Shared by getFollowers and getFollowing.
     */
    private List<UserInfo3> unwrapUserInfo3List(ServerResponse<List<UserInfo3>> rawList) {
        return rawList.getStatus()==1 ? rawList.getData() : new ArrayList<UserInfo3>();
    }

    @Override
    public rx.Observable<ServerResponse> followUser(String headInfo, int followersId, int followingId) {
        return service.followUser(headInfo, followersId, followingId);
    }

    @Override
    public rx.Observable<ServerResponse> unfollowUser(String headInfo, int followersId, int userId) {
        return service.unfollowUser(headInfo, followersId, userId);
    }

    @Override
    public rx.Observable<FollowRelation> isFollowing(String headInfo, int followersId, int followingId) {
        // The result can be null, so a subscriber that reads the relation without a null check
        // throws on a non-1 status.
        return service.isFollowing(headInfo, followersId, followingId).map(this::unwrapFollowRelation);
    }

    private FollowRelation unwrapFollowRelation(ServerResponse<FollowRelation> followRelation) {
        return followRelation.getStatus()==1 ? followRelation.getData() : null;
    }

    @Override
    public rx.Observable<List<Message2>> getMessages(String headInfo, int accountId, int queryId) {
        return service.getMessages(headInfo, accountId, queryId).map(this::unwrapMessage2List);
    }

    @Override
    public rx.Observable<MessageCount> getMessageCount(String headInfo, int accountId, int queryId) {
        // Unlike getMessages with the same arguments, which falls back to an empty list, this
        // gives null on a non-1 status.
        return service.getMessageCount(headInfo, accountId, queryId).map(new Func1<ServerResponse<MessageCount>, MessageCount>() {
            @Override
            public MessageCount call(ServerResponse<MessageCount> response) {
                return response.getStatus()==1 ? response.getData() : null;
            }
        });
    }

    private List<Message2> unwrapMessage2List(ServerResponse<List<Message2>> rawList) {
        // Used only by getMessages.
        return rawList.getStatus()==1 ? rawList.getData() : new ArrayList<Message2>();
    }

    @Override
    public rx.Observable<ServerResponse> createComplaint(String headInfo, int accountId, int fenravoId, int reason, String reasonDescribe, String contactInfo) {
        // All six values are forwarded in interface order, and the envelope is returned untouched.
        return service.createComplaint(headInfo, accountId, fenravoId, reason, reasonDescribe, contactInfo);
    }

    @Override
    public rx.Observable<ServerResponse> deleteComments(String headInfo, List<Integer> commentIds) {
        // The List of ids is forwarded as given, and the envelope is returned untouched.
        return service.deleteComments(headInfo, commentIds);
    }

    @Override
    public rx.Observable<ServerResponse> updateFcmRegistration(String headInfo, String oldRegistrationId, String newRegistrationId) {
        return service.updateFcmRegistration(headInfo, oldRegistrationId, newRegistrationId);
    }

    @Override
    public rx.Observable<List<Label>> searchLabels(String headInfo, String query, int accountId, int pageNo, int pageSize) {
        // Shares unwrapLabelList with the other label lists, so a failed search gives an empty
        // list.
        return service.searchLabels(headInfo, query, accountId, pageNo, pageSize).map(this::unwrapLabelList);
    }

    @Override
    public rx.Observable<List<UserInfo2>> searchUsers(String headInfo, String query, int accountId, int pageNo, int pageSize) {
        // unwrapUserInfo2List gives an empty list on a non-1 status.
        return service.searchUsers(headInfo, query, accountId, pageNo, pageSize).map(this::unwrapUserInfo2List);
    }

    // The service takes the first number before the text
    @Override
    public rx.Observable<List<Joke>> searchInjoys(String headInfo, String summary, int accountId, int pageNo, int pageSize) {
        // For example, searchInjoys(h, "cat", 9, 1, 20) calls the service with (h, 9, "cat", 1,
        // 20). The result skips filterItemList, so tab ids are never rewritten here.
        return service.searchInjoys(headInfo, accountId, summary, pageNo, pageSize).map(new Func1<ServerResponse<List<Joke>>, List<Joke>>() {
            @Override
            public List<Joke> call(ServerResponse<List<Joke>> response) {
                return response.getStatus()==1 ? response.getData() : null;
            }
        });
    }

    /**
     * Used only by searchUsers.
     */
    private List<UserInfo2> unwrapUserInfo2List(ServerResponse<List<UserInfo2>> rawList) {
        return rawList.getStatus()==1 ? rawList.getData() : new ArrayList<UserInfo2>();
    }

    @Override
    public rx.Observable<ServerResponse> collectFenravo(String headInfo, int fenravoId, int accountId) {
        // fenravoId is forwarded before accountId, the order the interface declares. The envelope
        // comes back untouched.
        return service.collectFenravo(headInfo, fenravoId, accountId);
    }

    @Override
    public rx.Observable<ServerResponse> uncollectInjoys(String headInfo, int[] fenravoIds, int userId) {
        // The int array is forwarded as the same reference, with userId after it.
        return service.uncollectInjoys(headInfo, fenravoIds, userId);
    }

    @Override
    public rx.Observable<List<Joke>> getCollectedInjoys(String headInfo, int accountId, int pageNo, int pageSize) {
        // Goes through filterItemList with false, so collected items keep their tab ids and a
        // non-1 status gives an empty list.
        return service.getCollectedInjoys(headInfo, accountId, pageNo, pageSize).map(r -> filterItemList(r, false));
    }

    @Override
    public rx.Observable<List<Comment>> getUserComments(String headInfo, int accountId, int page, int pageSize) {
        return service.getUserComments(headInfo, accountId, page, pageSize).map(this::unwrapCommentList);
    }

    @Override
    public rx.Observable<ServerResponse> deleteInjoys(String headInfo, int[] fenravoIds, int userId) {
        // Same argument shape as uncollectInjoys. The envelope comes back untouched.
        return service.deleteInjoys(headInfo, fenravoIds, userId);
    }

    @Override
    public rx.Observable<RecommendPage> getRecommendDetail(String headInfo, int accountId, int recommendId) {
        // The inlined Func1 gives null on a non-1 status.
        return service.getRecommendDetail(headInfo, accountId, recommendId).map(new Func1<ServerResponse<RecommendPage>, RecommendPage>() {
            @Override
            public RecommendPage call(ServerResponse<RecommendPage> response) {
                return response.getStatus()==1 ? response.getData() : null;
            }
        });
    }

    @Override
    public rx.Observable<Comment> getCommentDetail(String headInfo, int commentId) {
        return service.getCommentDetail(headInfo, commentId).map(new Func1<ServerResponse<Comment>, Comment>() {
            @Override
            public Comment call(ServerResponse<Comment> response) {
                return response.getStatus()==1 ? response.getData() : null;
            }
        });
    }

    /**
     * count is forwarded unchanged. A non-1 status gives an empty list.
     */
    @Override
    public rx.Observable<List<TemplateLabel>> getTemplates(String headInfo, int accountId, int count) {
        return service.getTemplates(headInfo, accountId, count).map(new Func1<ServerResponse<List<TemplateLabel>>, List<TemplateLabel>>() {
            @Override
            public List<TemplateLabel> call(ServerResponse<List<TemplateLabel>> response) {
                return response.getStatus()==1 ? response.getData() : new ArrayList<TemplateLabel>();
            }
        });
    }

    @Override
    public rx.Observable<ImageTemplate> getTemplateDetail(String headInfo, int accountId, int templateId) {
        // Gives null on a non-1 status, like getTemplateLabel, even though getTemplates falls back
        // to an empty list.
        return service.getTemplateDetail(headInfo, accountId, templateId).map(new Func1<ServerResponse<ImageTemplate>, ImageTemplate>() {
            @Override
            public ImageTemplate call(ServerResponse<ImageTemplate> response) {
                return response.getStatus()==1 ? response.getData() : null;
            }
        });
    }

    @Override
    public rx.Observable<TemplateLabel> getTemplateLabel(String headInfo, int accountId, int labelId, int isCustom) {
        // isCustom is an int forwarded unchanged. A non-1 status gives null.
        return service.getTemplateLabel(headInfo, accountId, labelId, isCustom).map(new Func1<ServerResponse<TemplateLabel>, TemplateLabel>() {
            @Override
            public TemplateLabel call(ServerResponse<TemplateLabel> response) {
                return response.getStatus()==1 ? response.getData() : null;
            }
        });
    }

    @Override
    public rx.Observable<List<FontInfo>> getFontList(String headInfo, int accountId) {
        // A non-1 status gives an empty list.
        return service.getFontList(headInfo, accountId).map(new Func1<ServerResponse<List<FontInfo>>, List<FontInfo>>() {
            @Override
            public List<FontInfo> call(ServerResponse<List<FontInfo>> response) {
                return response.getStatus()==1 ? response.getData() : new ArrayList<FontInfo>();
            }
        });
    }

    @Override
    public rx.Observable<ServerResponse> updateAttitude(String headInfo, Integer accountId, Integer authorId, String labelIds){
        // The boxed ids are forwarded as is, so a null accountId or authorId reaches the service
        // unchanged.
        return service.updateAttitude(headInfo, accountId, authorId, labelIds);
    }

    @Override
    public rx.Observable<List<EditTemplateGroup>> getImageTemplates(String headInfo, String typeList){
        // typeList is forwarded as one String. A non-1 status gives an empty list.
        return service.getImageTemplates(headInfo, typeList).map(new Func1<ServerResponse<List<EditTemplateGroup>>, List<EditTemplateGroup>>() {
            @Override
            public List<EditTemplateGroup> call(ServerResponse<List<EditTemplateGroup>> response) {
                return response.getStatus()==1 ? response.getData() : new ArrayList<EditTemplateGroup>();
            }
        });
    }

    @Override
    public rx.Observable<ServerResponse> createFcmRegistration(String headInfo, String registrationId){
        // The envelope comes back untouched. updateFcmRegistration sends the old and new ids
        // instead.
        return service.createFcmRegistration(headInfo, registrationId);
    }

    // The service takes pageSize second and accountId last
    @Override
    public rx.Observable<List<Joke>> getHotLabelInjoys(String headInfo, int labelId, int accountId, String fenravoIds, int pageSize) {
        // For example, getHotLabelInjoys(t, 7, 3, d, 42) calls the service with (t, 42, 7, d, 3).
        return service.getHotLabelInjoys(headInfo, pageSize, labelId, fenravoIds, accountId).map(r -> filterItemList(r, false));
    }

    @Override
    public rx.Observable<List<Joke>> getInjoysByLabelAndFenravoId(String headInfo, int labelId, int currentFenravoId, int accountId, int pageCount, String action) {
        // Arguments go through in interface order, and items keep their server tab ids.
        return service.getInjoysByLabelAndFenravoId(headInfo, labelId, currentFenravoId, accountId, pageCount, action).map(r -> filterItemList(r, false));
    }

    @Override
    public rx.Observable<List<Joke>> getShowInjoys(String headInfo, int labelId, int currentFenravoId, int accountId, int pageCount, String action) {
        // Forwards the same six arguments in the same order as getInjoysByLabelAndFenravoId, but
        // to a different service method.
        return service.getShowInjoys(headInfo, labelId, currentFenravoId, accountId, pageCount, action).map(r -> filterItemList(r, false));
    }

    @Override
    public rx.Observable<ServerResponse> updateLocation(String headInfo, double latitude, double longitude, String countryName, String cityName, int userId) {
        // The doubles and Strings are forwarded in interface order, and the envelope comes back
        // untouched.
        return service.updateLocation(headInfo, latitude, longitude, countryName, cityName, userId);
    }

    @Override
    public rx.Observable<List<Joke>> getInjoysByIds(String headInfo, int accountId, String fenravoIds) {
        // fenravoIds is forwarded as one String. filterItemList gives an empty list on a non-1
        // status.
        return service.getInjoysByIds(headInfo, accountId, fenravoIds).map(r -> filterItemList(r, false));
    }

    @Override
    public rx.Observable<List<Joke>> getBeautyInjoys(String headInfo, int accountId, int pageCount) {
        // Only accountId and pageCount follow headInfo. filterItemList with false leaves tab ids
        // alone.
        return service.getBeautyInjoys(headInfo, accountId, pageCount).map(r -> filterItemList(r, false));
    }

    @Override
    public rx.Observable<List<UserProfile2>> getPostRank(String headInfo, int type, int userId) {
        // A non-1 status gives an empty list.
        return service.getPostRank(headInfo, type, userId).map(new Func1<ServerResponse<List<UserProfile2>>, List<UserProfile2>>() {
            @Override
            public List<UserProfile2> call(ServerResponse<List<UserProfile2>> response) {
                return response.getStatus()==1 ? response.getData() : new ArrayList<UserProfile2>();
            }
        });
    }

    @Override
    public rx.Observable<RecommendIds> getFenravoIdsByTab(String headInfo, int tabId, int userId) {
        // Gives null on a non-1 status, while getInjoysByTab for a tab falls back to an empty
        // list.
        return service.getFenravoIdsByTab(headInfo, tabId, userId).map(new Func1<ServerResponse<RecommendIds>, RecommendIds>() {
            @Override
            public RecommendIds call(ServerResponse<RecommendIds> response) {
                return response.getStatus()==1 ? response.getData() : null;
            }
        });
    }

    @Override
    public rx.Observable<InviteInfo> getInviteUrl(String headInfo, int userId) {
        // A non-1 status gives null.
        return service.getInviteUrl(headInfo, userId).map(new Func1<ServerResponse<InviteInfo>, InviteInfo>() {
            @Override
            public InviteInfo call(ServerResponse<InviteInfo> response) {
                return response.getStatus()==1 ? response.getData() : null;
            }
        });
    }

    @Override
    public rx.Observable<PointInfo> signIn(String headInfo, int accountId) {
        // signIn and getSignInRecords both emit PointInfo through identical inlined mappings, so
        // either gives null on a non-1 status.
        return service.signIn(headInfo, accountId).map(new Func1<ServerResponse<PointInfo>, PointInfo>() {
            @Override
            public PointInfo call(ServerResponse<PointInfo> response) {
                return response.getStatus()==1 ? response.getData() : null;
            }
        });
    }

    @Override
    public rx.Observable<PointInfo> getSignInRecords(String headInfo, int accountId) {
        return service.getSignInRecords(headInfo, accountId).map(new Func1<ServerResponse<PointInfo>, PointInfo>() {
            @Override
            public PointInfo call(ServerResponse<PointInfo> response) {
                return response.getStatus()==1 ? response.getData() : null;
            }
        });
    }

    // A tabId of -1 marks every item with the tab id -1
    @Override
    public rx.Observable<List<Joke>> getInjoysByTab(String headInfo, int tabId, int accountId, int currentFenravoId, int pageCount, String action) {
        // The lambda captures tabId, so the choice is fixed for the call. getInjoysByTab(h, -1, 3,
        // 0, 10, a) rewrites every returned tab id to "-1", while tabId 4 leaves the server's
        // values as they were.
        return service.getInjoysByTab(headInfo, tabId, accountId, currentFenravoId, pageCount, action)
                .map(r -> filterItemList(r, tabId == -1));
    }
}
