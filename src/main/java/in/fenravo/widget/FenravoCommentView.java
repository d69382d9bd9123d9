/*
 * Shows a comment entry view that opens a CommentDialog on the item given to setFenravoItem. When
 * the dialog closes with a changed comment count, it reports the formatted new count through
 * CommentListener. The comment_text child is looked up in onFinishInflate, so the view must be
 * inflated from XML for the click to be wired.
 */
package in.fenravo.widget;

import android.content.Context;
import android.content.DialogInterface;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import in.fenravo.R;
import in.fenravo.bean.FenravoItem;
import in.fenravo.utils.AppUtils;

public class FenravoCommentView extends RelativeLayout {

    private FenravoItem item;
    private View commentText;
    /**
     * 私有的接口监听器
     */
    private CommentListener listener;

    public FenravoCommentView(Context context) {
        this(context, null);
    }

    public FenravoCommentView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FenravoCommentView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        commentText = findViewById(R.id.comment_text);
        commentText.setOnClickListener((v) -> showCommentDialog());
    }

    public void setFenravoItem(FenravoItem item) {
        this.item = item;
    }

    public void setFenravoCommentListener(CommentListener listener) {
        this.listener = listener;
    }

    private void showCommentDialog() {

        // Snapshot taken before the dialog opens. The dialog gets the same item, so changes it
        // makes are seen on dismiss, and the listener is called only if the value differs.
        // Requires setFenravoItem first.
        final int commentCount = item.commentCount;
        final CommentDialog dialog = new CommentDialog(getContext(), item);
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                // The keyboard is requested once the dialog is on screen, so typing can start at
                // once.
                dialog.showKeyboard();
            }
        });
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {

                // Example: a count of 12 before opening and 13 after dismiss calls the listener
                // with formatCount(13); 12 on both sides calls nothing.
                if (FenravoCommentView.this.item.commentCount != commentCount) {
                    if (listener != null) {
                        listener.onCommentChanged(AppUtils.formatCount(FenravoCommentView.this.item.commentCount));
                    }
                }
            }
        });
        dialog.show();
    }

    public interface CommentListener {
        void onCommentChanged(String newCommentCount);
    }
}
