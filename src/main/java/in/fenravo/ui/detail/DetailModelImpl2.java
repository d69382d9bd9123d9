/*
 * Supplies the detail screen's data calls through one lazily created, process-wide instance. Each
 * network method reads the repository from App and the signed-in user from SocialManager2 at call
 * time, logs its arguments and returns the repository's observable, so nothing is kept between
 * calls. Server comments are mapped into FenravoComment beans. The comment count write and the
 * local ad lookup answer synchronously, the ad through the app's ad manager.
 */
package in.fenravo.ui.detail;

import in.fenravo.App;
import in.fenravo.ad.FenravoADItem;
import in.fenravo.bean.FenravoComment;
import in.fenravo.bean.FenravoItem;
import in.fenravo.bean.UserInfo;
import in.fenravo.data.FenravoRepository;
import in.fenravo.data.network.entity.Comment;
import in.fenravo.data.network.entity.ServerResponse;
import in.fenravo.social.SocialManager2;

import com.orhanobut.logger.Logger;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;

public class DetailModelImpl2 implements DetailContract2.DetailModel {

    /**
     * Created on the first getInstance call and kept for the rest of the process.
     */
    private static DetailModelImpl2 instance;

    private DetailModelImpl2() {
    }

    /**
     * synchronized so that two threads racing on the first call cannot create two instances.
     */
    public static synchronized DetailModelImpl2 getInstance() {
        if (instance == null) {
            instance = new DetailModelImpl2();
        }
        return instance;
    }

    @Override
    public Observable<List<FenravoComment>> getCommentsObservable(FenravoItem item, FenravoComment offsetComment, int page, int pageSize) {
        FenravoRepository dataStore = App.getInstance().getDataStore();
        UserInfo userInfo = SocialManager2.getInstance().getUserInfo();
        // A null item is replaced by a fresh FenravoItem, so its default fenravoId is sent instead of
        // failing.
        int fenravoId = (item == null ? new FenravoItem() : item).fenravoId;
        // A signed-out user (no UserInfo) is sent as account 0, so comments still load.
        int accountId = userInfo == null ? 0 : userInfo.getAccountId();
        Logger.d(String.format("getFenravoCommentsObservable fenravoId %s , accountId %s , page %s , pageSize %s",
                fenravoId, accountId, page, pageSize));
        return dataStore.getComments(fenravoId, accountId, page, pageSize)
                .map(list -> {
                    // Each server Comment becomes one FenravoComment in the same order. An empty
                    // list maps to an empty list.
                    List<FenravoComment> fenravoCommentList = new ArrayList<>();
                    FenravoComment fenravoComment;
                    for (Comment comment : list) {
                        fenravoComment = new FenravoComment();
                        fenravoComment.bindEntity(comment);
                        fenravoCommentList.add(fenravoComment);
                    }
                    return fenravoCommentList;
                });
    }

    @Override
    public Observable<ServerResponse> uploadCommentObservable(FenravoItem item, String comment) {
        FenravoRepository dataStore = App.getInstance().getDataStore();
        UserInfo userInfo = SocialManager2.getInstance().getUserInfo();
        item = item == null ? new FenravoItem() : item;
        int fenravoId = item.fenravoId;
        int accountId = userInfo.getAccountId();

        Logger.d(String.format("uploadCommentToServerObservable fenravoId %s , accountId %s , comment %s ", fenravoId, accountId, comment));
        // The item's commentCount is forwarded together with the comment.
        return dataStore.uploadComment(accountId, fenravoId, comment, item.commentCount);
    }

    @Override
    public Observable<ServerResponse> postUserActionObservable(FenravoItem fenravoItem, int userAction) {
        FenravoRepository dataStore = App.getInstance().getDataStore();
        fenravoItem = fenravoItem == null ? new FenravoItem() : fenravoItem;
        int fenravoId = fenravoItem.fenravoId;
        int accountId = SocialManager2.getInstance().getAccountId();

        Logger.d(String.format("postUserAction fenravoId %s , accountId %s , userAction %s ", fenravoId, accountId, userAction));
        // The whole item, not just its id, is handed to the repository.
        return dataStore.postUserAction(accountId, fenravoItem, userAction);
    }

    @Override
    public Observable<ServerResponse> postCommentActionObservable(FenravoComment comment, int type) {
        FenravoRepository dataStore = App.getInstance().getDataStore();
        // Only the comment id and the current account reach the repository. comment must be
        // non-null.
        return dataStore.likeComment(comment.commentId, SocialManager2.getInstance().getAccountId());
    }

    @Override
    public boolean updateCommentToDb(FenravoItem fenravoItem) {
        FenravoRepository dataStore = App.getInstance().getDataStore();
        int fenravoId = fenravoItem.fenravoId;
        // The count written to the DB is taken from commentCount, the same field sent with an
        // uploaded comment.
        int commentCount = fenravoItem.commentCount;
        Logger.d(String.format("updateCommentToDB fenravoId %s , commentCount %s ", fenravoId, commentCount));
        // The result is the repository's success flag. fenravoItem must be non-null here.
        return dataStore.updateCommentCount(fenravoId, commentCount);
    }

    @Override
    public void execute() {

    }

    @Override
    public FenravoADItem getLocalAd(String adKey) {
        com.alsatec.fineadsdk.f.FineAdEntity adEntity = App.getInstance().getAdManager().getAd(adKey, false);
        Logger.d("requestLocalADFenravoItems adEntity:" + adEntity);
        // Stays null when the ad manager has no entity for adKey; the presenter then asks the
        // manager to load one.
        FenravoADItem adItem = null;
        if (adEntity != null) {
            adItem = new FenravoADItem().bindAdEntity(adEntity);
        }
        return adItem;
    }
}
