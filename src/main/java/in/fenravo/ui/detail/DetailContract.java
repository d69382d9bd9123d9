/*
 * Groups the three interfaces of the detail screen: a model returning RxJava Observables for
 * comment replies, likes, comment detail and items; a view receiving loading, error and result
 * callbacks; and a presenter taking user actions. The presenter gets its view and model through
 * CallbackHost, calls model methods and forwards their results to view methods. The model's
 * sendCommentReply and likeCommentReply take an account id, while the presenter's versions do not,
 * so the presenter supplies it.
 */
package in.fenravo.ui.detail;

import in.fenravo.base.CallbackHost;
import in.fenravo.base.LifecycleListener;
import in.fenravo.base.Task;
import in.fenravo.bean.FenravoComment;
import in.fenravo.bean.FenravoItem;
import in.fenravo.data.network.entity.Comment;
import in.fenravo.data.network.entity.CommentReply;
import in.fenravo.data.network.entity.ServerResponse;

import java.util.List;

public class DetailContract {

    public interface DetailModel extends Task {
        //加载评论
        rx.Observable<List<CommentReply>> fetchComments(int commentId, int page, int pageSize);
        //发评论
        rx.Observable<ServerResponse> sendCommentReply(int accountId, int commentId, String content);
        //赞回复
        rx.Observable<ServerResponse> likeCommentReply(int replyId, int accountId);
        //赞评论
        rx.Observable<ServerResponse> likeComment(FenravoComment comment);
        //加载详览
        rx.Observable<Comment> fetchItemDetail(int commentId);
        //加载JokeItem
        rx.Observable<FenravoItem> fetchFenravoItem(int accountId, int fenravoId);
    }

    public interface DetailView extends LifecycleListener {
        void showNetworkUnavailable();

        //显示JokeItem
        void showItem(FenravoItem item);
        //显示评论列表
        void showComments(List<CommentReply> comments);
        //显示评论
        void addComment(CommentReply commentReply);
        void showLoading();
        void hideLoading();
        void showLoadError();
        void showReplyResult(boolean result);
        /**
         * Receives null when loading the detail fails, so this is also the failure path.
         */
        void showItemDetail(Comment comment);
    }

    public interface DetailPresenter extends CallbackHost{

        //加载评论
        void loadComments(int commentId, int page, int pageSize);
        //发评论
        void sendCommentReply(int commentId, String content);
        //赞评论回复
        void likeCommentReply(int replyId);
        //赞评论
        void likeComment(FenravoComment comment);
        //加载详览
        void loadItemDetail(int commentId);
        //加载JokeItem
        void loadItem(int accountId, int fenravoId);
    }
}
