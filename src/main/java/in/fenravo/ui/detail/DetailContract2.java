/*
 * Groups the three roles of the comment detail screen as nested interfaces: a model that turns an
 * item or comment into RxJava observables of server results, a view that supplies the current
 * item, comment, page and page size and receives lists, results and ads, and a presenter that the
 * view drives. The presenter receives its view through addListener and its model through addTask,
 * both inherited from CallbackHost. The view reports whether requests may run through isReady,
 * which it inherits from LifecycleListener.
 */
package in.fenravo.ui.detail;

import in.fenravo.ad.FenravoADItem;
import in.fenravo.base.CallbackHost;
import in.fenravo.base.LifecycleListener;
import in.fenravo.base.Task;
import in.fenravo.bean.FenravoComment;
import in.fenravo.bean.FenravoItem;
import in.fenravo.data.network.entity.ServerResponse;

import java.util.List;

import rx.Observable;

public class DetailContract2 {

    /**
     * Four methods return observables that the caller subscribes to; updateCommentToDb and
     * getLocalAd answer synchronously.
     */
    public interface DetailModel extends Task {

        /**
         * 获取评论列表
         */
        Observable<List<FenravoComment>> getCommentsObservable(FenravoItem item, FenravoComment offsetComment, int page, int pageSize);

        /**
         * 评论
         */
        Observable<ServerResponse> uploadCommentObservable(FenravoItem item, String comment);

        /**
         * 向服务器提交用户对 fenravo 内容的动作
         */
        Observable<ServerResponse> postUserActionObservable(FenravoItem fenravoItem, int userAction);

        /**
         * 对评论点赞
         */
        Observable<ServerResponse> postCommentActionObservable(FenravoComment comment, int type);

        /**
         * 更新评论详情评论数到 DB
         */
        boolean updateCommentToDb(FenravoItem fenravoItem);

        /**
         * 获取本地广告
         */
        FenravoADItem getLocalAd(String adKey);
    }

    /**
     * The presenter reads the getters below each time it builds a comments request. When isReady
     * is false, it calls showNetworkError instead of starting any network action.
     */
    public interface DetailView extends LifecycleListener {
        void showNetworkError();

        FenravoItem getFenravoItem();

        int getPage();

        int getPageSize();

        FenravoComment getComment();

        void showComments(List<FenravoComment> fenravoCommentList);

        /**
         * 上传评论结果
         */
        void onUploadResult(boolean result);

        /**
         * 用户动作结果
         */
        void onActionResult(boolean result);

        /**
         * 显示广告
         */
        void showAd(FenravoADItem adItem);
    }

    /**
     * start needs both the view and the model to be attached first through addListener and
     * addTask.
     */
    public interface DetailPresenter extends CallbackHost {

        /**
         * 加载页面数据
         */
        void start();

        /**
         * 加载评论数据，仅维护评论列表数据
         */
        void loadComments();

        /**
         * 上传评论
         */
        void uploadComment(String comment);

        /**
         * 对此 fenravoItem 提交用户动作
         */
        void postUserAction(int userAction);

        /**
         * 对评论进行操作
         */
        void postCommentAction(FenravoComment comment, int type);

        /**
         * 更新评论详情评论数到 DB
         */
        void updateCommentCountInDb();
    }
}
