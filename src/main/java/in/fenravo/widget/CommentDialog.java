/*
 * Bottom sheet that takes comment text and posts it for one item. The constructors inflate the
 * layout and wire the post button and input field. A text watcher enables the post button while
 * the text has non-blank content, and shows the character counter from 180 characters on. Pressing
 * post checks for empty text, then for a third-party login, then starts HomeItemCache.postComment
 * and closes the sheet at once. The server reply only shows a toast on the main thread. Overriding
 * dismiss hides the soft keyboard before the window goes away.
 */
package in.fenravo.widget;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.StyleRes;
import android.support.design.widget.BottomSheetDialog;
import android.support.design.widget.TextInputLayout;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.SpannedString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.AbsoluteSizeSpan;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.orhanobut.logger.Logger;

import in.fenravo.R;
import in.fenravo.bean.FenravoItem;
import in.fenravo.data.network.entity.ServerResponse;
import in.fenravo.social.LoginDialog;
import in.fenravo.social.SocialManager2;
import in.fenravo.ui.home.HomeItemCache;
import in.fenravo.utils.EventTracker;

import com.zhy.changeskin.SkinManager;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;

/**
 * Bottom sheet for posting a comment on an FenravoItem. Posting requires a third-party login.
 */
public class CommentDialog extends BottomSheetDialog implements View.OnClickListener{

    private FenravoItem item;
    private ImageView postButton;
    private TextInputLayout inputLayout;
    private EditText commentEditText;
    private Context context;

    /**
     * Delegates to the theme constructor, which inflates and binds every view; item is assigned
     * only after that returns, so it is still null during view setup.
     */
    public CommentDialog(@NonNull Context context, FenravoItem item) {
        this(context, 0);
        this.item = item;
    }

    public CommentDialog(@NonNull Context context, @StyleRes int theme) {
        super(context, theme);
        // The content must be set before bindViews, because findViewById searches the inflated
        // content and would find nothing otherwise.
        setContentView(R.layout.dialog_fenravo_comment);
        this.context = context;
        bindViews();
    }

    private void bindViews() {
        postButton = (ImageView) findViewById(R.id.comment_post_comment);
        postButton.setOnClickListener(this);
        setupCommentInput();
    }

    private void setupCommentInput() {
        inputLayout = (TextInputLayout) findViewById(R.id.comment_text_input);
        commentEditText = ((EditText) findViewById(R.id.comment_edit_text));
        // The hint is given an AbsoluteSizeSpan of 14 with dip=true, so it renders at 14dp
        // whatever the field's text size; SpannedString wraps it as an immutable spanned copy.
        SpannableString hint = new SpannableString(
                getContext().getString(R.string.detail_comment_hint));
        hint.setSpan(new AbsoluteSizeSpan(14, true), 0, hint.length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        commentEditText.setHint(new SpannedString(hint));
        // Returning false leaves normal EditText touch handling, such as cursor placement, in
        // place; the listener only forces the keyboard up on ACTION_DOWN.
        commentEditText.setOnTouchListener((view, motionEvent) -> {
            if(motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                showKeyboard();
            }
            return false;
        });
        commentEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence sequence, int i, int i1, int i2) {
                // This sees the text as it was before the edit, so onTextChanged recomputes the
                // state from the new text. Trimming keeps whitespace-only input, for example "
                // ", from enabling the button.
                postButton.setEnabled(sequence.toString().trim().length() > 0);
            }

            @Override
            public void onTextChanged(CharSequence sequence, int i, int i1, int i2) {
                // Counts raw length including spaces: 179 characters hides the counter, 180 shows
                // it.
                inputLayout.setCounterEnabled(sequence.length() >= 180);
                postButton.setEnabled(sequence.toString().trim().length() > 0);
            }

            @Override
            public void afterTextChanged(Editable sequence) {

            }
        });
        // Only the night branch changes colours and backgrounds; the day look comes entirely from
        // the layout.
        if (SkinManager.getInstance().isNightMode()) {
            inputLayout.setBackgroundResource(R.drawable.comment_edittext_bg_night);
            commentEditText.setTextColor(ContextCompat.getColor(getContext(), R.color.base_text_night));
            commentEditText.setHintTextColor(ContextCompat.getColor(getContext(), R.color.base_edit_hint_night));
            findViewById(R.id.comment_item).setBackgroundResource(R.drawable.base_list_item_bg_night);
        }
    }

    /**
     * Focus is requested first so the forced soft input attaches to this field rather than to
     * whatever held focus.
     */
    public void showKeyboard() {
        commentEditText.requestFocus();
        InputMethodManager imm = (InputMethodManager) getContext()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(commentEditText, InputMethodManager.SHOW_FORCED);
    }

    private void postComment() {
        // isEmpty tests the untrimmed text, so a whitespace-only comment passes this check; the
        // trimmed test exists only in the text watcher.
        if (TextUtils.isEmpty(commentEditText.getText().toString())) {//check empty comment
            Toast.makeText(getContext(), "empty comment!", Toast.LENGTH_SHORT).show();
        } else {
            Logger.d((Object) "performPostComment");
            // Without a third-party login the keyboard is hidden and a LoginDialog opens, while
            // this sheet stays open with the typed text kept.
            if (!(SocialManager2.getInstance().isThirdPartyLogin())) {
                hideKeyboard();
                new LoginDialog(context, false).show();
            } else {
                int accountId = SocialManager2.getInstance().getUserInfo().getAccountId();
                // The count sent is the value before the local increment below. observeOn moves
                // the callbacks to the main thread because they show toasts; which thread does the
                // request itself depends on the Observable that postComment returns.
                HomeItemCache.getInstance().postComment(
                        accountId, item.fenravoId,
                        commentEditText.getText().toString(),
                        item.commentCount)
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Subscriber<ServerResponse>() {
                            @Override
                            public void onCompleted() {

                            }

                            @Override
                            public void onError(Throwable e) {
                                // A transport error shows the same failure toast as a reply whose
                                // success flag is false.
                                Toast.makeText(getContext(), R.string.detail_comment_failed, Toast.LENGTH_SHORT).show();
                            }

                            @Override
                            public void onNext(ServerResponse response) {
                                if (response.getSuccess()) {
                                    Toast.makeText(getContext(), R.string.detail_comment_success, Toast.LENGTH_SHORT).show();
                                } else {
                                    Toast.makeText(getContext(), R.string.detail_comment_failed, Toast.LENGTH_SHORT).show();
                                }
                            }
                        });
                // This runs right after subscribing, without waiting for the reply. The local
                // count therefore rises, and the sheet closes, before the outcome toast appears.
                item.commentCount++;
                EventTracker.logComment(item.fenravoId);
                dismiss();
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.comment_post_comment:
                postComment();
                break;
        }
    }

    /**
     * The keyboard is hidden before super.dismiss, because hideKeyboard needs the current focus
     * and its window token while the window still exists.
     */
    @Override
    public void dismiss() {
        hideKeyboard();
        super.dismiss();
    }

    /**
     * Only a focused TextView, which includes the EditText, has its keyboard hidden; with no focus
     * or a non-text focus this does nothing.
     */
    private void hideKeyboard() {
        View view = getCurrentFocus();
        if (view instanceof TextView) {
            InputMethodManager imm = (InputMethodManager) getContext()
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }
}
