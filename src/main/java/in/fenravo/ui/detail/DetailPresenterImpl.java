/*
 * Presenter that receives its view and model through addListener and addTask; both must be called
 * before the action methods, which use the fields directly. Each action subscribes to a model
 * Observable, delivers results on the Android main thread and turns them into view calls. A
 * successful like only records the liked id in a preference flag table and does not notify the
 * view. The account for replies and likes is read from SocialManager2 at call time.
 */
package in.fenravo.ui.detail;

import in.fenravo.App;
import in.fenravo.base.LifecycleListener;
import in.fenravo.base.Task;
import in.fenravo.bean.FenravoComment;
import in.fenravo.bean.FenravoItem;
import in.fenravo.bean.UserInfo;
import in.fenravo.data.network.entity.Comment;
import in.fenravo.data.network.entity.CommentReply;
import in.fenravo.data.network.entity.ServerResponse;
import in.fenravo.social.SocialManager2;
import in.fenravo.utils.PrefsUtils;

import com.orhanobut.logger.Logger;

import java.util.List;

public class DetailPresenterImpl implements DetailContract.DetailPresenter {

    private DetailContract.DetailModel model;
    private DetailContract.DetailView view;

    /**
     * A listener that is not a DetailView is ignored and leaves view unchanged.
     */
    @Override
    public void addListener(LifecycleListener listener) {
        if (listener instanceof DetailContract.DetailView) {
            view = (DetailContract.DetailView) listener;
        }
    }

    @Override
    public void addTask(Task task) {
        if (task instanceof DetailContract.DetailModel) {
            model = (DetailContract.DetailModel) task;
        }
    }

    /**
     * Keeps no subscription references, so there is nothing to release here.
     */
    @Override
    public void clearCallbacks() {

    }

    @Override
    public void loadComments(int commentId, int page, int pageSize) {
        // Loading is shown before subscribing. On completion it is hidden; on error showLoadError
        // is shown instead.
        view.showLoading();
        model.fetchComments(commentId, page, pageSize)
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new rx.Subscriber<List<CommentReply>>() {
                    @Override
                    public void onCompleted() {
                        view.hideLoading();
                    }

                    @Override
                    public void onError(Throwable e) {
                        Logger.e("onError:" + e);
                        view.showLoadError();
                    }

                    @Override
                    public void onNext(List<CommentReply> comments) {
                        handleComments(comments);
                    }

                    private void handleComments(List<CommentReply> comments) {
                        // A null page is dropped; an empty list is still passed to showComments.
                        if (comments != null) {
                            Logger.d("onNext size:" + comments.size());
                            view.showComments(comments);
                        }
                    }
                });
    }

    @Override
    public void sendCommentReply(int commentId, String content) {
        // userInfo is captured by the subscriber below and used to build the local reply, so its
        // values are the ones at send time.
        UserInfo userInfo = SocialManager2.getInstance().getUserInfo();
        model.sendCommentReply(userInfo.getAccountId(), commentId, content)
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new rx.Subscriber<ServerResponse>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        Logger.e("onError:" + e);
                        view.showReplyResult(false);
                    }

                    @Override
                    public void onNext(ServerResponse response) {
                        handleReply(response);
                    }

                    private void handleReply(ServerResponse response) {
                        // On success the reply is built locally from the user's profile and the
                        // sent text rather than fetched again, and the device clock gives its
                        // creation time.
                        if (response.getSuccess()) {
                            CommentReply commentReply = new CommentReply();
                            commentReply.setAccountId(userInfo.getAccountId());
                            commentReply.setCommentId(commentId);
                            commentReply.setNickName(userInfo.getNickName());
                            commentReply.setContent(content);
                            commentReply.setUserImageNew(userInfo.getUserImageNew());
                            commentReply.setCreateTime(System.currentTimeMillis());
                            Logger.d("sendCommentReply onNext commentReply:" + commentReply);
                            view.addComment(commentReply);
                            view.hideLoading();
                            view.showReplyResult(true);
                        } else {
                            view.showReplyResult(false);
                        }
                    }
                });
    }

    @Override
    public void likeCommentReply(int replyId) {
        UserInfo userInfo = SocialManager2.getInstance().getUserInfo();
        model.likeCommentReply(replyId, userInfo.getAccountId())
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new rx.Subscriber<ServerResponse>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onNext(ServerResponse response) {
                        handleResponse(response);
                    }

                    private void handleResponse(ServerResponse response) {
                        if (response.getSuccess()) {
                            // Records the reply id under the comment_reply_up_table flag; a
                            // rejected or failed like records nothing.
                            PrefsUtils.setFlag(App.getInstance().getApplicationContext(), "comment_reply_up_table", String.valueOf(replyId));
                        }
                    }
                });
    }

    @Override
    public void likeComment(FenravoComment comment) {
        model.likeComment(comment)
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new rx.Subscriber<ServerResponse>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        Logger.e("onError:" + e);
                    }

                    @Override
                    public void onNext(ServerResponse response) {
                        handleResponse(response);
                    }

                    private void handleResponse(ServerResponse response) {
                        if (response.getSuccess()) {
                            // Works like the reply case, but stores the comment id under
                            // comment_up_table.
                            PrefsUtils.setFlag(App.getInstance().getApplicationContext(), "comment_up_table", String.valueOf(comment.commentId));
                        }
                    }
                });
    }

    @Override
    public void loadItemDetail(int commentId) {
        // On error the view receives null, so showItemDetail handles both success and failure.
        view.showLoading();
        model.fetchItemDetail(commentId)
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new rx.Subscriber<Comment>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        Logger.e("onError:" + e);
                        view.showItemDetail(null);
                    }

                    @Override
                    public void onNext(Comment comment) {
                        handleItemDetail(comment);
                    }

                    private void handleItemDetail(Comment comment) {
                        view.showItemDetail(comment);
                    }
                });
    }

    @Override
    public void loadItem(int accountId, int fenravoId) {
        // This is the only action that checks view for null before use; a null item from the model
        // is still passed on to showItem.
        model.fetchFenravoItem(accountId, fenravoId)
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new rx.Subscriber<FenravoItem>() {

                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onNext(FenravoItem item) {
                        handleItem(item);
                    }

                    private void handleItem(FenravoItem item) {
                        if (view != null) {
                            view.showItem(item);
                        }
                    }
                });
    }
}
