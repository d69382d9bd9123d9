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
     * This type has the same simple name as the interface implemented here but lives in the parent
     * package, so it needs its full name.
     */
    private final in.fenravo.data.network.FenravoApi service;

    public FenravoApiImpl(in.fenravo.data.network.FenravoApi fenravoApi) {
        this.service = fenravoApi;
    }

    @Override
    public rx.Observable<ServerResponse<List<Tab>>> loadQuestions(int clientVersion,
                                                           String accessToken) {
        // The status is not checked here; callers read it from the envelope.
        return service.getTabList(clientVersion, accessToken);
    }

    @Override
    public rx.Observable<Joke> getItem(String accessToken, int locId, int locVersion) {
        // A failed status gives a new Joke, never null.
        return service.getFenravoDetail(accessToken, locId, locVersion).map(this::unwrapItem);
    }

    @Override
    public rx.Observable<List<Joke>> getItemListA(String accessToken, int userId, int profileType, int itemsPerPage, int thisUser) {
        // The parameter names differ from FenravoApi, but values go through in the same order.
        // Passing false keeps the tab ids the server sent.
        return service.getInjoysByLabel(accessToken, userId, profileType, itemsPerPage, thisUser).map(r -> filterItemList(r, false));
    }

    @Override
    public rx.Observable<List<Joke>> getItemListB(String accessToken, int userId, int page, int itemsPerPage, int thisUser, int profileType) {
        return service.getInjoysByAccount(accessToken, userId, page, itemsPerPage, thisUser, profileType).map(r -> filterItemList(r, false));
    }

    @Override
    public rx.Observable<List<Comment>> getEntityEList(String accessToken, int fenravoId, int page, int itemsPerPage, int thisUser) {
        return service.getComments(accessToken, fenravoId, page, itemsPerPage, thisUser)
                .map(this::unwrapEntityEList);
    }

    @Override
    public rx.Observable<ServerResponse> submitAction(String accessToken, int userId, int type, int isOn) {
        return service.postUserAction(accessToken, userId, type, isOn);
    }

    @Override
    public rx.Observable<ServerResponse> submitTextActionA(String accessToken, int fenravoId, int userId, String commentText) {
        return service.createComment(accessToken, fenravoId, userId, commentText);
    }

    /**
     * FenravoApi names the first value client_version; it is forwarded as the first service
     * argument.
     */
    @Override
    public rx.Observable<BaseUser> saveEntityC(String accessToken, BaseUser vo) {
        return service.registerUser(accessToken, vo).map(this::unwrapEntityC);
    }

    @Override
    public rx.Observable<ServerResponse> submitTextActionB(String accessToken, int fenravoId, int commentId, String commentText) {
        return service.createCommentReply(accessToken, fenravoId, commentId, commentText);
    }

    @Override
    public rx.Observable<List<CommentReply>> getFList(String accessToken, int page, int itemsPerPage, int commentId) {
        // Unlike the other list calls, a failed status gives null here.
        return service.getCommentReplies(accessToken, page, itemsPerPage, commentId).map(new Func1<ServerResponse<List<CommentReply>>, List<CommentReply>>() {
            @Override
            public List<CommentReply> call(ServerResponse<List<CommentReply>> response) {
                return response.getStatus() ==1 ? response.getData() : null;
            }
        });
    }

    @Override
    public rx.Observable<ServerResponse> submitActionI(String accessToken, int commentId, int scoreType) {
        return service.likeComment(accessToken, commentId, scoreType);
    }

    @Override
    public rx.Observable<ServerResponse> submitActionJ(String accessToken, int commentId, int scoreType) {
        return service.likeCommentReply(accessToken, commentId, scoreType);
    }

    // With isHot set, every returned item gets the tab id -1
    private List<Joke> filterItemList(ServerResponse<List<Joke>> rawList, boolean isHot) {
        // Any status other than 1 gives a fresh empty list. The loop then does nothing, and a
        // failed call never yields null.
        List<Joke> itemList = rawList.getStatus()==1 ? rawList.getData() : new ArrayList<Joke>();
        if (isHot) {
            // Tab ids are set on the items in the list taken from the response, not on copies made
            // here.
            for (Joke joke : itemList) {
                // The tab id is a String, so this stores "-1".
                joke.setTabId(String.valueOf(-1));
            }
        }
        return itemList;
    }

    private Joke unwrapItem(ServerResponse<Joke> serverResponse) {
        return serverResponse.getStatus()==1 ? serverResponse.getData() : new Joke();
    }

    private List<Comment> unwrapEntityEList(ServerResponse<List<Comment>> rawList) {
        return rawList.getStatus()==1 ? rawList.getData() : new ArrayList<Comment>();
    }

    private BaseUser unwrapEntityC(ServerResponse<BaseUser> baseUser) {
        // A failed status gives a new BaseUser, never null.
        return baseUser.getStatus()==1 ? baseUser.getData() : new BaseUser();
    }

    @Override
    public rx.Observable<Joke> saveItem(String accessToken, FenravoItemVo vo) {
        return service.createFenravo(accessToken, vo).map(this::unwrapItem);
    }

    @Override
    public rx.Observable<UserIcon> uploadUserIcon(String accessToken, MultipartBody.Part file) {
        return service.uploadUserIcon(accessToken, file).map(this::unwrapUserIcon);
    }

    private UserIcon unwrapUserIcon(ServerResponse<UserIcon> userIcon) {
        // A failed status gives a new UserIcon, never null.
        return userIcon.getStatus()==1 ? userIcon.getData() : new UserIcon();
    }

    @Override
    public rx.Observable<List<Label>> getLabelListC(String accessToken, int thisUser, int page, int itemsPerPage, int type) {
        return service.getLabels(accessToken, thisUser, page, itemsPerPage, type)
                .map(this::unwrapLabelList);
    }

    @Override
    public rx.Observable<List<Label>> getLabelListA(String accessToken, int thisUser, int page, int itemsPerPage) {
        return service.getSubscribedLabels(accessToken, thisUser, page, itemsPerPage).map(this::unwrapLabelList);
    }

    // Only the first id is sent; page and itemsPerPage are not used
    @Override
    public rx.Observable<List<Label>> getLabelListB(String accessToken, int thisUser, int page, int itemsPerPage) {
        return service.getAllLabels(accessToken, thisUser).map(this::unwrapLabelList);
    }

    @Override
    public rx.Observable<List<Label>> getLabelListD(String accessToken, int userId) {
        // Same fallback as unwrapLabelList: an empty list on any status but 1.
        return service.getLabelSubscriptions(accessToken, userId).map(new Func1<ServerResponse<List<Label>>, List<Label>>() {
            @Override
            public List<Label> call(ServerResponse<List<Label>> response) {
                return response.getStatus()==1 ? response.getData() : new ArrayList<Label>();
            }
        });
    }

    private List<Label> unwrapLabelList(ServerResponse<List<Label>> rawList) {
        return rawList.getStatus()==1 ? rawList.getData() : new ArrayList<Label>();
    }

    @Override
    public rx.Observable<ServerResponse> submitActionC(String accessToken, int locId) {
        return service.recordAppOpen(accessToken, locId);
    }

    @Override
    public rx.Observable<ServerResponse> submitActionD(String accessToken, int thisUser, int labelId) {
        return service.subscribeLabel(accessToken, thisUser, labelId);
    }

    @Override
    public rx.Observable<ServerResponse> submitActionE(String accessToken, int labelId, int thisUser) {
        return service.unsubscribeLabel(accessToken, labelId, thisUser);
    }

    @Override
    public rx.Observable<Label> getLabel(String accessToken, int page, int thisUser) {
        return service.getLabelDetail(accessToken, page, thisUser).map(this::unwrapLabel);
    }

    private Label unwrapLabel(ServerResponse<Label> label) {
        // A failed status gives a new Label, never null.
        return label.getStatus()==1 ? label.getData() : new Label();
    }

    @Override
    public rx.Observable<List<Joke>> getItemListI(String accessToken, int thisUser, int page, int itemsPerPage) {
        return service.getReviewInjoys(accessToken, thisUser, page, itemsPerPage).map(r -> filterItemList(r, false));
    }

    @Override
    public rx.Observable<Account> getProfile(String accessToken, int thisUser) {
        return service.getUserHomepage(accessToken, thisUser).map(this::unwrapApiEntityA);
    }

    @Override
    public rx.Observable<Account> getProfileByKey(String accessToken, UserProfile vo) {
        return service.updateUserHomepage(accessToken, vo).map(this::unwrapApiEntityA);
    }

    private Account unwrapApiEntityA(ServerResponse<Account> apiEntityA) {
        // Shared by getProfile and getProfileByKey. Both get a new Account, never null, on
        // failure.
        return apiEntityA.getStatus()==1 ? apiEntityA.getData() : new Account();
    }

    @Override
    public rx.Observable<List<UserInfo3>> getIList(String accessToken, int userId, int page, int itemsPerPage, int thisUser) {
        return service.getFollowers(accessToken, userId, page, itemsPerPage, thisUser).map(this::unwrapIList);
    }

    @Override
    public rx.Observable<List<UserInfo3>> getIListB(String accessToken, int userId, int page, int itemsPerPage, int thisUser) {
        return service.getFollowing(accessToken, userId, page, itemsPerPage, thisUser).map(this::unwrapIList);
    }

    private List<UserInfo3> unwrapIList(ServerResponse<List<UserInfo3>> rawList) {
        return rawList.getStatus()==1 ? rawList.getData() : new ArrayList<UserInfo3>();
    }

    @Override
    public rx.Observable<ServerResponse> submitActionF(String accessToken, int userId, int followFlag) {
        return service.followUser(accessToken, userId, followFlag);
    }

    @Override
    public rx.Observable<ServerResponse> submitActionG(String accessToken, int userId, int collectFlag) {
        return service.unfollowUser(accessToken, userId, collectFlag);
    }

    @Override
    public rx.Observable<FollowRelation> getJ(String accessToken, int thisUser, int userId) {
        // FenravoApi names these userId and user1; they go through in the same order.
        return service.isFollowing(accessToken, thisUser, userId).map(this::unwrapJ);
    }

    private FollowRelation unwrapJ(ServerResponse<FollowRelation> followRelation) {
        // A failed status gives null, unlike the empty objects of the other single-item calls.
        return followRelation.getStatus()==1 ? followRelation.getData() : null;
    }

    @Override
    public rx.Observable<List<Message2>> getOList(String accessToken, int page, int thisUser) {
        return service.getMessages(accessToken, page, thisUser).map(this::unwrapOList);
    }

    @Override
    public rx.Observable<MessageCount> getP(String accessToken, int userId, int type) {
        return service.getMessageCount(accessToken, userId, type).map(new Func1<ServerResponse<MessageCount>, MessageCount>() {
            @Override
            public MessageCount call(ServerResponse<MessageCount> response) {
                // A failed status gives null.
                return response.getStatus()==1 ? response.getData() : null;
            }
        });
    }

    private List<Message2> unwrapOList(ServerResponse<List<Message2>> rawList) {
        return rawList.getStatus()==1 ? rawList.getData() : new ArrayList<Message2>();
    }

    @Override
    public rx.Observable<ServerResponse> submitTextAction(String accessToken, int addrId, int thisUser, int userId, String msgId, String msg) {
        // FenravoApi names these locId, locVersion, locDirection, current and commentText. They
        // reach createComplaint in that order.
        return service.createComplaint(accessToken, addrId, thisUser, userId, msgId, msg);
    }

    @Override
    public rx.Observable<ServerResponse> submitIdList(String accessToken, List<Integer> src) {
        return service.deleteComments(accessToken, src);
    }

    @Override
    public rx.Observable<ServerResponse> submitStringAction(String accessToken, String token, String category) {
        return service.updateFcmRegistration(accessToken, token, category);
    }

    @Override
    public rx.Observable<List<Label>> getLabelList(String accessToken, String textValue, int page, int itemsPerPage, int thisUser) {
        // FenravoApi has thisUser fourth and itemsPerPage fifth. Values are forwarded in the order
        // received.
        return service.searchLabels(accessToken, textValue, page, itemsPerPage, thisUser).map(this::unwrapLabelList);
    }

    @Override
    public rx.Observable<List<UserInfo2>> getApiEntityAbList(String accessToken, String textValue, int page, int itemsPerPage, int thisUser) {
        // As with getLabelList, FenravoApi swaps the names of the last two values; the order of
        // values is kept.
        return service.searchUsers(accessToken, textValue, page, itemsPerPage, thisUser).map(this::unwrapAbList);
    }

    // The service takes the first number before the text
    @Override
    public rx.Observable<List<Joke>> getItemListH(String accessToken, String textValue, int page, int itemsPerpage, int planAId) {
        return service.searchInjoys(accessToken, page, textValue, itemsPerpage, planAId).map(new Func1<ServerResponse<List<Joke>>, List<Joke>>() {
            @Override
            public List<Joke> call(ServerResponse<List<Joke>> response) {
                // This list does not pass through filterItemList. A failed status gives null, and
                // tab ids are never rewritten.
                return response.getStatus()==1 ? response.getData() : null;
            }
        });
    }

    private List<UserInfo2> unwrapAbList(ServerResponse<List<UserInfo2>> rawList) {
        return rawList.getStatus()==1 ? rawList.getData() : new ArrayList<UserInfo2>();
    }

    @Override
    public rx.Observable<ServerResponse> submitActionH(String accessToken, int thisUser, int fenravoId) {
        // FenravoApi names these commentId and scoreType; they are forwarded in order.
        return service.collectFenravo(accessToken, thisUser, fenravoId);
    }

    @Override
    public rx.Observable<ServerResponse> submitIntArray(String accessToken, int[] selectedValues, int deleted) {
        return service.uncollectInjoys(accessToken, selectedValues, deleted);
    }

    @Override
    public rx.Observable<List<Joke>> getItemListJ(String accessToken, int userId, int page, int itemsPerPage) {
        return service.getCollectedInjoys(accessToken, userId, page, itemsPerPage).map(r -> filterItemList(r, false));
    }

    @Override
    public rx.Observable<List<Comment>> getEntityEListB(String accessToken, int userId, int page, int itemsPerPage) {
        return service.getUserComments(accessToken, userId, page, itemsPerPage).map(this::unwrapEntityEList);
    }

    @Override
    public rx.Observable<ServerResponse> submitIntArrayB(String accessToken, int[] selectedValues, int deleted) {
        return service.deleteInjoys(accessToken, selectedValues, deleted);
    }

    @Override
    public rx.Observable<RecommendPage> getX(String accessToken, int userId, int type) {
        return service.getRecommendDetail(accessToken, userId, type).map(new Func1<ServerResponse<RecommendPage>, RecommendPage>() {
            @Override
            public RecommendPage call(ServerResponse<RecommendPage> response) {
                return response.getStatus()==1 ? response.getData() : null;
            }
        });
    }

    @Override
    public rx.Observable<Comment> getEntityE(String accessToken, int commentId) {
        return service.getCommentDetail(accessToken, commentId).map(new Func1<ServerResponse<Comment>, Comment>() {
            @Override
            public Comment call(ServerResponse<Comment> response) {
                return response.getStatus()==1 ? response.getData() : null;
            }
        });
    }

    @Override
    public rx.Observable<List<TemplateLabel>> getGList(String accessToken, int page, int thisUser) {
        return service.getTemplates(accessToken, page, thisUser).map(new Func1<ServerResponse<List<TemplateLabel>>, List<TemplateLabel>>() {
            @Override
            public List<TemplateLabel> call(ServerResponse<List<TemplateLabel>> response) {
                return response.getStatus()==1 ? response.getData() : new ArrayList<TemplateLabel>();
            }
        });
    }

    @Override
    public rx.Observable<ImageTemplate> getH(String accessToken, int fenravoId, int thisUser) {
        return service.getTemplateDetail(accessToken, fenravoId, thisUser).map(new Func1<ServerResponse<ImageTemplate>, ImageTemplate>() {
            @Override
            public ImageTemplate call(ServerResponse<ImageTemplate> response) {
                return response.getStatus()==1 ? response.getData() : null;
            }
        });
    }

    @Override
    public rx.Observable<TemplateLabel> getG(String accessToken, int type, int page, int thisUser) {
        // FenravoApi names these page, thisUser and type; they are forwarded in the order received.
        return service.getTemplateLabel(accessToken, type, page, thisUser).map(new Func1<ServerResponse<TemplateLabel>, TemplateLabel>() {
            @Override
            public TemplateLabel call(ServerResponse<TemplateLabel> response) {
                return response.getStatus()==1 ? response.getData() : null;
            }
        });
    }

    @Override
    public rx.Observable<List<FontInfo>> getKList(String accessToken, int thisUser) {
        return service.getFontList(accessToken, thisUser).map(new Func1<ServerResponse<List<FontInfo>>, List<FontInfo>>() {
            @Override
            public List<FontInfo> call(ServerResponse<List<FontInfo>> response) {
                return response.getStatus()==1 ? response.getData() : new ArrayList<FontInfo>();
            }
        });
    }

    @Override
    public rx.Observable<ServerResponse> submitBoxedAction(String accessToken, Integer thisUserId, Integer fenravoItemId, String scoreType){
        // The boxed values are handed on as received.
        return service.updateAttitude(accessToken, thisUserId, fenravoItemId, scoreType);
    }

    @Override
    public rx.Observable<List<EditTemplateGroup>> getTagList(String accessToken, String clientVersion){
        // FenravoApi declares clientVersion first. That first value is sent first here, under the
        // name accessToken.
        return service.getImageTemplates(accessToken, clientVersion).map(new Func1<ServerResponse<List<EditTemplateGroup>>, List<EditTemplateGroup>>() {
            @Override
            public List<EditTemplateGroup> call(ServerResponse<List<EditTemplateGroup>> response) {
                return response.getStatus()==1 ? response.getData() : new ArrayList<EditTemplateGroup>();
            }
        });
    }

    @Override
    public rx.Observable<ServerResponse> submitStringActionB(String accessToken, String token){
        return service.createFcmRegistration(accessToken, token);
    }

    // The service takes thisUser second and locVersion last
    @Override
    public rx.Observable<List<Joke>> getItemListD(String accessToken, int locId, int locVersion, String locDirection, int thisUser) {
        // For example, getItemListD(t, 7, 3, d, 42) calls the service with (t, 42, 7, d, 3).
        return service.getHotLabelInjoys(accessToken, thisUser, locId, locDirection, locVersion).map(r -> filterItemList(r, false));
    }

    @Override
    public rx.Observable<List<Joke>> getItemListC(String accessToken, int thisUser, int page, int itemsPerPage, int labelId, String reason) {
        // FenravoApi names the second value labelId and the fifth thisUser. All values are forwarded
        // in order.
        return service.getInjoysByLabelAndFenravoId(accessToken, thisUser, page, itemsPerPage, labelId, reason).map(r -> filterItemList(r, false));
    }

    @Override
    public rx.Observable<List<Joke>> getItemListF(String accessToken, int page, int itemsPerPage, int thisUser, int locId, String locDirection) {
        return service.getShowInjoys(accessToken, page, itemsPerPage, thisUser, locId, locDirection).map(r -> filterItemList(r, false));
    }

    @Override
    public rx.Observable<ServerResponse> updateLocation(String accessToken, double latitude, double longitude, String country, String locality, int subLocality) {
        return service.updateLocation(accessToken, latitude, longitude, country, locality, subLocality);
    }

    @Override
    public rx.Observable<List<Joke>> getItemListE(String accessToken, int itemsPerPage, String idList) {
        // The id list goes as one String. Its format is not built or checked here.
        return service.getInjoysByIds(accessToken, itemsPerPage, idList).map(r -> filterItemList(r, false));
    }

    @Override
    public rx.Observable<List<Joke>> getItemListK(String accessToken, int page, int thisUser) {
        return service.getBeautyInjoys(accessToken, page, thisUser).map(r -> filterItemList(r, false));
    }

    @Override
    public rx.Observable<List<UserProfile2>> getUList(String accessToken, int thisUser, int start) {
        return service.getPostRank(accessToken, thisUser, start).map(new Func1<ServerResponse<List<UserProfile2>>, List<UserProfile2>>() {
            @Override
            public List<UserProfile2> call(ServerResponse<List<UserProfile2>> response) {
                return response.getStatus()==1 ? response.getData() : new ArrayList<UserProfile2>();
            }
        });
    }

    @Override
    public rx.Observable<RecommendIds> getY(String accessToken, int packageId, int thisUser) {
        return service.getFenravoIdsByTab(accessToken, packageId, thisUser).map(new Func1<ServerResponse<RecommendIds>, RecommendIds>() {
            @Override
            public RecommendIds call(ServerResponse<RecommendIds> response) {
                return response.getStatus()==1 ? response.getData() : null;
            }
        });
    }

    @Override
    public rx.Observable<InviteInfo> getAc(String accessToken, int userId) {
        return service.getInviteUrl(accessToken, userId).map(new Func1<ServerResponse<InviteInfo>, InviteInfo>() {
            @Override
            public InviteInfo call(ServerResponse<InviteInfo> response) {
                return response.getStatus()==1 ? response.getData() : null;
            }
        });
    }

    @Override
    public rx.Observable<PointInfo> getT(String accessToken, int userId) {
        return service.signIn(accessToken, userId).map(new Func1<ServerResponse<PointInfo>, PointInfo>() {
            @Override
            public PointInfo call(ServerResponse<PointInfo> response) {
                return response.getStatus()==1 ? response.getData() : null;
            }
        });
    }

    @Override
    public rx.Observable<PointInfo> getTB(String accessToken, int userId) {
        return service.getSignInRecords(accessToken, userId).map(new Func1<ServerResponse<PointInfo>, PointInfo>() {
            @Override
            public PointInfo call(ServerResponse<PointInfo> response) {
                return response.getStatus()==1 ? response.getData() : null;
            }
        });
    }

    // A thisUser of -1 marks every item with the tab id -1
    @Override
    public rx.Observable<List<Joke>> getItemListG(String accessToken, int thisUser, int page, int itemsPerPage, int locId, String locDirection) {
        return service.getInjoysByTab(accessToken, thisUser, page, itemsPerPage, locId, locDirection)
                .map(r -> filterItemList(r, thisUser == -1));
    }
}
