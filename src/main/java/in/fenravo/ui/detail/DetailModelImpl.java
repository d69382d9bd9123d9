/*
 * Lazily created singleton model that forwards each detail request to the app's data store and
 * returns that Observable. Only fetchFenravoItem changes the result, mapping the Joke entity to a
 * FenravoItem. Nothing is subscribed here; the caller picks the delivery thread and subscribes.
 */
package in.fenravo.ui.detail;

import in.fenravo.App;
import in.fenravo.bean.FenravoComment;
import in.fenravo.bean.FenravoItem;
import in.fenravo.data.network.entity.Comment;
import in.fenravo.data.network.entity.CommentReply;
import in.fenravo.data.network.entity.Joke;
import in.fenravo.data.network.entity.ServerResponse;
import in.fenravo.social.SocialManager2;

import java.util.List;

public class DetailModelImpl implements DetailContract.DetailModel {

    private static DetailModelImpl instance;
    private DetailModelImpl() {
    }

    /**
     * Synchronized so that two threads calling this first at the same time cannot create two
     * instances.
     */
    public static synchronized DetailModelImpl getInstance() {
        if (instance == null) {
            instance = new DetailModelImpl();
        }
        return instance;
    }

    /**
     * Does nothing; all work happens in the fetch, send and like methods.
     */
    @Override
    public void execute() {

    }

    @Override
    public rx.Observable<List<CommentReply>> fetchComments(int commentId, int page, int pageSize) {
        return App.getInstance().getDataStore().getCommentReplies(commentId, page, pageSize);
    }

    @Override
    public rx.Observable<ServerResponse> sendCommentReply(int accountId, int commentId, String content) {
        return App.getInstance().getDataStore().sendCommentReply(accountId, commentId, content);
    }

    @Override
    public rx.Observable<ServerResponse> likeCommentReply(int replyId, int accountId) {
        return App.getInstance().getDataStore().likeCommentReply(replyId, accountId);
    }

    @Override
    public rx.Observable<ServerResponse> likeComment(FenravoComment comment) {
        // The account id is read from SocialManager2 here, not passed in by the caller as in
        // likeCommentReply.
        return App.getInstance().getDataStore().likeComment(comment.commentId, SocialManager2.getInstance().getAccountId());
    }

    @Override
    public rx.Observable<Comment> fetchItemDetail(int commentId) {
        return App.getInstance().getDataStore().getCommentDetail(commentId);
    }


    @Override
    public rx.Observable<FenravoItem> fetchFenravoItem(int accountId, int fenravoId) {
        return App.getInstance().getDataStore().getFenravoItem(accountId, fenravoId)
                .map(new rx.functions.Func1<Joke, FenravoItem>() {
            @Override
            public FenravoItem call(Joke joke) {
                return toFenravoItem(joke);
            }

            private FenravoItem toFenravoItem(Joke joke) {
                // A null Joke is mapped to null rather than throwing, so subscribers can receive a
                // null item.
                return joke != null?FenravoItem.fromJokeEntity(joke):null;
            }
        });
    }
}
