package in.fenravo.social.entities;

/**
 * A share of one comment: the post's share info plus the comment's id and text.
 */
public class CommentShareInfo extends ShareInfo {
    private int commentId;
    private String comment;

    public int getCommentId() {
        return commentId;
    }

    public void setCommentId(int commentId) {
        this.commentId = commentId;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }
}
