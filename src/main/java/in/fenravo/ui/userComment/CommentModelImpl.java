/*
 * Supplies the comment screen's model as a singleton whose fetch and delete methods return the
 * repository's Observables directly.
 */
package in.fenravo.ui.userComment;

import in.fenravo.data.FenravoRepository;
import in.fenravo.data.network.entity.Comment;
import in.fenravo.data.network.entity.ServerResponse;

import java.util.List;

import rx.Observable;

/**
 * Passes every call straight to FenravoRepository and holds no state of its own.
 */
public class CommentModelImpl implements CommentContract.CommentModel {
    private static CommentModelImpl instance;

    /**
     * Created on the first call; every later call returns that same object.
     */
    public static CommentModelImpl getInstance() {
        if (instance == null) {
            instance = new CommentModelImpl();
        }
        return instance;
    }

    /**
     * Required by Task; it has an empty body here.
     */
    @Override
    public void execute() {

    }

    @Override
    public Observable<List<Comment>> fetchComments(int authorId, int page, int perPageSize) {
        return FenravoRepository.getInstance().getUserComments(authorId, page, perPageSize);
    }

    @Override
    public Observable<ServerResponse> deleteComments(List<Integer> commentIds) {
        return FenravoRepository.getInstance().deleteComments(commentIds);
    }
}
