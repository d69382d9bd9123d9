/*
 * Connects a CommentView to a CommentModel. Each operation first checks view.isReady(), which in
 * the fragment means network connectivity, and otherwise calls onNetworkUnavailable. It then
 * subscribes to the model's Observable, with callbacks delivered on the Android main thread. A
 * load hands each batch to putCommentItems and then calls showLoadResult on completion, or
 * showEmpty on error. A delete sends only comment ids; on a successful ServerResponse it tells the
 * view to remove the same Comment objects it was given, then reports the result.
 */
package in.fenravo.ui.userComment;

import com.orhanobut.logger.Logger;
import in.fenravo.base.LifecycleListener;
import in.fenravo.base.Task;
import in.fenravo.data.network.entity.Comment;
import in.fenravo.data.network.entity.ServerResponse;

import java.util.ArrayList;
import java.util.List;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;

public class CommentPresenterImpl implements CommentContract.CommentPresenter {
    private CommentContract.CommentView view;
    private CommentContract.CommentModel model;

    public CommentPresenterImpl(CommentContract.CommentView view, CommentContract.CommentModel model) {
        this.view = view;
        this.model = model;
    }

    @Override
    public void addListener(LifecycleListener listener) {
        // The cast throws ClassCastException if the listener is not a CommentView.
        view = (CommentContract.CommentView) listener;
    }

    @Override
    public void addTask(Task task) {
        model = (CommentContract.CommentModel) task;
    }

    @Override
    public void clearCallbacks() {

    }

    @Override
    public void loadComments(int authorId, int page, int pageSize) {
        // Checked before any view change, so no loading state is shown while offline.
        if (!view.isReady()) {
            view.onNetworkUnavailable();
            return;
        }
        view.showLoading();
        Logger.d((Object) ("subscribeCommentItems authorId:" + authorId + " page:" + page));
        // observeOn moves only the Subscriber callbacks to the main thread; the model's Observable
        // decides where the request itself runs.
        model.fetchComments(authorId, page, pageSize)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<List<Comment>>() {
                    @Override
                    public void onCompleted() {
                        // Runs after every onNext, so showLoadResult sees the items
                        // putCommentItems has already added.
                        if (view != null) {
                            view.showLoadResult();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        Logger.e("onError: " + e);
                        if (view != null) {
                            // Any failure shows the empty state; nothing is retried here.
                            view.showEmpty();
                        }
                    }

                    @Override
                    public void onNext(List<Comment> commentItems) {
                        Logger.d((Object) ("onNext: " + commentItems.size()));
                        if (view != null) {
                            view.putCommentItems(commentItems);
                        }
                    }
                });
    }

    @Override
    public void deleteComments(final List<Comment> commentItems) {
        if (!view.isReady()) {
            view.onNetworkUnavailable();
            return;
        }
        // Only the ids go to the model. The final commentItems list is kept so onNext can pass
        // those same objects to removeDeletedItems.
        List<Integer> commentIds = new ArrayList<>();
        for (int i = 0; i < commentItems.size(); i++) {
            commentIds.add(commentItems.get(i).getCommentId());
        }
        model.deleteComments(commentIds)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<ServerResponse>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        Logger.e("onError: " + e);
                        if (null != view) {
                            view.onDeleteResult(false);
                        }
                    }

                    @Override
                    public void onNext(ServerResponse serverResponse) {
                        Logger.d((Object) ("onNext getStatus: " + serverResponse.getStatus()));
                        if (null != view && model != null) {
                            // On an unsuccessful response the list on screen is left untouched and
                            // only a failure result is reported.
                            if (serverResponse.getSuccess()) {
                                view.removeDeletedItems(commentItems);
                                view.onDeleteResult(true);
                            } else {
                                view.onDeleteResult(false);
                            }
                        }
                    }
                });

    }
}
