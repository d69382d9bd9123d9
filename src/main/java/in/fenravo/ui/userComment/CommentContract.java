/*
 * Groups the three interfaces of the user-comment screen: the view the presenter drives, the model
 * that fetches and batch-deletes comments as RxJava Observables, and the presenter the fragment
 * calls. The presenter turns the view's Comment lists into comment-id lists for the model and
 * reports outcomes back through the view callbacks.
 */
package in.fenravo.ui.userComment;

import in.fenravo.base.CallbackHost;
import in.fenravo.base.LifecycleListener;
import in.fenravo.base.Task;
import in.fenravo.data.network.entity.Comment;
import in.fenravo.data.network.entity.ServerResponse;

import java.util.List;

import rx.Observable;

/**
 * 作者的评论，指的是评论别人的帖子
 */
public class CommentContract {
    /**
     * 与ui交互
     */
    public interface CommentView extends LifecycleListener {
        /**
         * CommentPresenterImpl calls this instead of starting a request whenever isReady returns
         * false.
         */
        void onNetworkUnavailable();

        /**
         * 显示评论item
         */
        void putCommentItems(List<Comment> commentItems);

        /**
         * 编辑评论删除结果
         *
         * @param isSuccess 是否成功
         */
        void onDeleteResult(boolean isSuccess);

        /**
         * 删除编辑项
         */
        void removeDeletedItems(List<Comment> commentItems);

        /**
         * 显示进度条
         */
        void showLoading();

        /**
         * 显示空
         */
        void showEmpty();

        /**
         * 显示结果
         */
        void showLoadResult();
    }

    /**
     * 和数据交互
     */
    public interface CommentModel extends Task {
        /**
         * 获取评论
         */
        Observable<List<Comment>> fetchComments(int authorId, int page, int perPageSize);

        /**
         * 删除评论
         * @param commentIds 批量删除，传评论id
         */
        Observable<ServerResponse> deleteComments(List<Integer> commentIds);
    }

    /**
     * Through CallbackHost, CommentPresenterImpl's addListener and addTask can replace the view
     * and model after construction.
     */
    public interface CommentPresenter extends CallbackHost {
        /**
         * 加载评论
         * @param authorId 用户帐号id
         * @param page 起始页
         * @param pageSize 每页个数
         */
        void loadComments(int authorId, int page, int pageSize);

        /**
         * 删除评论
         */
        void deleteComments(List<Comment> commentItems);
    }
}
