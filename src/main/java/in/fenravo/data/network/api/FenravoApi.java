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
 * Calls against the fenravo backend. Arguments bind by position only. FenravoApiImpl gives several
 * parameters other names, for instance calling the second argument of getItemListG thisUser. When
 * editing either side, keep the order here and there in step.
 */
public interface FenravoApi {

    /**
     * Hands back the whole server envelope without checking its status. The same holds for every
     * method typed ServerResponse below.
     */
    rx.Observable<ServerResponse<List<Tab>>> loadQuestions(int clientVersion,
                                                    String accessToken);

    rx.Observable<ServerResponse> updateLocation(String accessToken,
                                          double latitude,
                                          double longitude,
                                          String country,
                                          String locality,
                                          int subLocality);

    /**
     * When the status is not 1 this yields a new, empty Account rather than null. A null check
     * will not reveal the failure. The same holds for getItem, saveItem, getProfileByKey,
     * saveEntityC, uploadUserIcon and getLabel.
     */
    rx.Observable<Account> getProfile(String accessToken,
                               int thisUser);

    rx.Observable<Joke> getItem(String accessToken,
                         int locId,
                         int locVersion);

    rx.Observable<ServerResponse> submitAction(
            String accessToken,
            int userId,
            int type,
            int isOn);

    /**
     * Every List<Joke> call except getItemListH yields an empty list when the status is not 1. The
     * implementation names the second to fifth values userId, profileType, itemsPerPage and
     * thisUser, and passes them on in this order.
     */
    rx.Observable<List<Joke>> getItemListA(
            String accessToken,
            int labelId,
            int page,
            int itemsPerPage,
            int thisUser);

    rx.Observable<List<Joke>> getItemListB(
            String accessToken,
            int userId,
            int page,
            int itemsPerPage,
            int thisUser,
            int profileType);

    /**
     * The implementation calls the second value thisUser and the fifth labelId, and forwards all
     * of them in this order.
     */
    rx.Observable<List<Joke>> getItemListC(
            String accessToken,
            int labelId,
            int page,
            int itemsPerPage,
            int thisUser,
            String reason);

    rx.Observable<ServerResponse> submitTextActionA(
            String accessToken,
            int fenravoId,
            int userId,
            String commentText);

    /**
     * These are reordered before the service call; see the implementation.
     */
    rx.Observable<List<Joke>> getItemListD(
            String accessToken,
            int locId,
            int locVersion,
            String locDirection,
            int thisUser);

    rx.Observable<List<Joke>> getItemListE(
            String accessToken,
            int itemsPerPage,
            String idList);

    rx.Observable<Joke> saveItem(String accessToken,
                          FenravoItemVo vo);

    rx.Observable<Account> getProfileByKey(String accessToken,
                                    UserProfile vo);

    rx.Observable<BaseUser> saveEntityC(String client_version,
                                 BaseUser vo);

    /**
     * Unlike its neighbours this takes boxed Integers, which the implementation forwards as given.
     */
    rx.Observable<ServerResponse> submitBoxedAction(
            String accessToken,
            Integer thisUserId,
            Integer fenravoItemId,
            String scoreType);

    rx.Observable<ServerResponse> submitIdList(
            String accessToken,
            List<Integer> src);

    /**
     * The implementation names the fourth value itemsPerPage and the fifth thisUser. Both go to
     * the search in this order.
     */
    rx.Observable<List<Label>> getLabelList(String accessToken,
                                     String textValue,
                                     int page,
                                     int thisUser,
                                     int itemsPerPage);

    rx.Observable<ServerResponse> submitStringAction(
            String accessToken,
            String token,
            String category);

    rx.Observable<UserIcon> uploadUserIcon(
            String accessToken,
            MultipartBody.Part file);

    rx.Observable<ServerResponse> submitIntArray(
            String accessToken,
            int[] values,
            int deleted);

    /**
     * The implementation names the first value accessToken and the second clientVersion, and
     * forwards them in this order.
     */
    rx.Observable<List<EditTemplateGroup>> getTagList(
            String clientVersion,
            String accessToken);

    /**
     * Yields null, not an empty object, when the status is not 1. The same holds for getItemListH,
     * getFList, getJ, getP, getG, getH, getX, getY, getAc, getT and getTB.
     */
    rx.Observable<Comment> getEntityE(
            String accessToken,
            int commentId);

    rx.Observable<Label> getLabel(
            String accessToken,
            int page,
            int thisUser);

    rx.Observable<List<Label>> getLabelListA(
            String accessToken,
            int thisUser,
            int page,
            int itemsPerpage);

    rx.Observable<List<Comment>> getEntityEList(String accessToken,
                                         int fenravoId,
                                         int page,
                                         int itemsPerPage,
                                         int thisUser);

    rx.Observable<List<Joke>> getItemListF(String accessToken,
                                    int page,
                                    int itemsPerPage,
                                    int thisUser,
                                    int locId,
                                    String locDirection);

    rx.Observable<ServerResponse> submitTextActionB(
            String accessToken,
            int fenravoId,
            int commentId,
            String commentText);

    rx.Observable<ServerResponse> submitStringActionB(
            String accessToken,
            String token);

    rx.Observable<List<UserInfo2>> getApiEntityAbList(
            String accessToken,
            String textValue,
            int page,
            int thisUser,
            int itemsPerPage);

    rx.Observable<ServerResponse> submitIntArrayB(
            String accessToken,
            int[] values,
            int deleted);

    rx.Observable<List<Label>> getLabelListC(
            String accessToken,
            int thisUser,
            int page,
            int itemsPerpage,
            int type);

    rx.Observable<ServerResponse> submitActionC(
            String accessToken,
            int locId);

    rx.Observable<ServerResponse> submitActionD(
            String accessToken,
            int thisUser,
            int labelId);

    /**
     * Only the first two arguments reach the service. itemsPerPage and userId are dropped.
     */
    rx.Observable<List<Label>> getLabelListB(
            String accessToken,
            int page,
            int itemsPerPage,
            int userId);

    /**
     * If the second argument is -1, every returned item gets the tab id "-1".
     */
    rx.Observable<List<Joke>> getItemListG(
            String token,
            int page,
            int itemsPerPage,
            int userId,
            int locId,
            String latlng);

    /**
     * Unlike the other List<Joke> calls, a failed status gives null instead of an empty list.
     */
    rx.Observable<List<Joke>> getItemListH(String token,
                                    String text,
                                    int page,
                                    int itemsPerpage,
                                    int invalidFenravoId);

    rx.Observable<List<FontInfo>> getKList(String token,
                                    int userId);

    rx.Observable<ServerResponse> submitActionE(
            String accessToken,
            int labelId,
            int thisUser);

    rx.Observable<List<Joke>> getItemListI(
            String accessToken,
            int userId,
            int page,
            int itemsPerPage);

    rx.Observable<List<UserInfo3>> getIList(String accessToken,
                                     int userId,
                                     int page,
                                     int itemsPerPage,
                                     int thisUser);

    rx.Observable<List<Label>> getLabelListD(
            String accessToken,
            int userId);

    rx.Observable<ServerResponse> submitActionF(
            String accessToken,
            int userId,
            int followFlag);

    rx.Observable<List<Joke>> getItemListJ(
            String accessToken,
            int userId,
            int page,
            int itemsPerPage);

    rx.Observable<List<UserInfo3>> getIListB(String accessToken,
                                      int userId,
                                      int page,
                                      int itemsPerPage,
                                      int thisUser);

    rx.Observable<InviteInfo> getAc(String accessToken,
                             int userId);

    rx.Observable<ServerResponse> submitActionG(
            String accessToken,
            int userId,
            int collectFlag);

    rx.Observable<List<Comment>> getEntityEListB(String accessToken,
                                          int userId,
                                          int page,
                                          int itemsPerPage);

    rx.Observable<PointInfo> getT(String accessToken,
                           int userId);

    /**
     * The implementation calls these thisUser and userId, in this order.
     */
    rx.Observable<FollowRelation> getJ(String accessToken,
                                int userId,
                                int user1);

    /**
     * A failed status gives null here, not an empty list.
     */
    rx.Observable<List<CommentReply>> getFList(String accessToken,
                                        int page,
                                        int itemsPerPage,
                                        int commentId);

    rx.Observable<PointInfo> getTB(String accessToken,
                            int userId);

    rx.Observable<List<Message2>> getOList(String accessToken,
                                    int page,
                                    int thisUser);

    /**
     * The implementation names these type, page and thisUser, and forwards them in this order.
     */
    rx.Observable<TemplateLabel> getG(String accessToken,
                               int page,
                               int thisUser,
                               int type);

    rx.Observable<MessageCount> getP(String accessToken,
                              int userId,
                              int type);

    /**
     * The implementation sends these two ints, in order, as thisUser and fenravoId to collectFenravo.
     */
    rx.Observable<ServerResponse> submitActionH(
            String accessToken,
            int commentId,
            int scoreType);

    /**
     * The implementation sends these, in order, as commentId and scoreType to likeComment.
     */
    rx.Observable<ServerResponse> submitActionI(
            String accessToken,
            int commentId,
            int page);

    /**
     * The implementation forwards these five values in order to createComplaint, naming them
     * addrId, thisUser, userId, msgId and msg.
     */
    rx.Observable<ServerResponse> submitTextAction(
            String accessToken,
            int locId,
            int locVersion,
            int locDirection,
            String current,
            String commentText);

    rx.Observable<RecommendPage> getX(String accessToken,
                               int userId,
                               int type);

    /**
     * The implementation sends these, in order, as commentId and scoreType to likeCommentReply.
     */
    rx.Observable<ServerResponse> submitActionJ(
            String accessToken,
            int fenravoId,
            int thisUser);

    rx.Observable<List<TemplateLabel>> getGList(String accessToken,
                                         int page,
                                         int thisUser);

    rx.Observable<ImageTemplate> getH(String accessToken,
                               int fenravoId,
                               int thisUser);

    rx.Observable<List<UserProfile2>> getUList(String accessToken,
                                        int thisUser,
                                        int start);

    rx.Observable<RecommendIds> getY(String accessToken,
                              int packageId,
                              int thisUser);

    rx.Observable<List<Joke>> getItemListK(String accessToken,
                                    int page,
                                    int thisUser);
}
