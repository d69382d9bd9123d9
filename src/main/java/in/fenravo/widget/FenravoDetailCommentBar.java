/*
 * Provides the comment input bar of a detail page: an avatar, a text field, a post button and a
 * share icon. Text changes enable the post button and switch on a character counter. Posting needs
 * a third-party login, otherwise a LoginDialog is shown; a non-empty comment is handed to
 * DetailCommentListener and the input is cleared. While attached, the bar is registered with
 * SocialManager2, so login and user-info changes refresh the avatar. In edit mode, focus requests
 * go to the listener instead of opening the keyboard.
 */
package in.fenravo.widget;

import android.content.Context;
import android.support.design.widget.TextInputLayout;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannedString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.AbsoluteSizeSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.orhanobut.logger.Logger;

import in.fenravo.R;
import in.fenravo.bean.UserInfo;
import in.fenravo.social.LoginDialog;
import in.fenravo.social.SocialLoginCallback;
import in.fenravo.social.SocialManager2;
import in.fenravo.social.entities.SocialError;
import in.fenravo.utils.ImageLoader;

public class FenravoDetailCommentBar extends LinearLayout implements View.OnClickListener, SocialLoginCallback {
    private ImageView userAvatar;
    private ImageView shareView;
    private ImageView postButton;
    private TextInputLayout inputLayout;
    private EditText editText;
    /**
     * When true, focusEditText hands editing to the listener instead of focusing the field.
     */
    private boolean editModeEnabled;

    public interface DetailCommentListener {
        void onEditRequested();

        void onCommentSubmit(String comment);
    }

    private DetailCommentListener detailCommentListener;

    public FenravoDetailCommentBar(Context context) {
        this(context, null);
    }

    public FenravoDetailCommentBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FenravoDetailCommentBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setupViews(context);
    }

    private void setupViews(Context context) {
        LayoutInflater.from(context).inflate(R.layout.fenravo_comment_view, this, true);
        shareView = (ImageView) findViewById(R.id.comment_share);
        postButton = (ImageView) findViewById(R.id.comment_post_comment);
        userAvatar = (ImageView) findViewById(R.id.comment_user);

        shareView.setOnClickListener(this);
        postButton.setOnClickListener(this);
        userAvatar.setOnClickListener(this);

        // The avatar reflects the login state at construction; later changes arrive through the
        // SocialLoginCallback methods.
        showUserAvatar(SocialManager2.getInstance().getUserInfo());
        bindInputViews();
    }

    private void bindInputViews() {
        inputLayout = (TextInputLayout) findViewById(R.id.comment_text_input);
        editText = (EditText) findViewById(R.id.comment_edit_text);
        SpannableString editHint = new SpannableString(getContext().getString(R.string.detail_comment_hint));
        // With the dip flag true the hint is drawn at 14dp, whatever the field's own text size is.
        AbsoluteSizeSpan absoluteSizeSpan = new AbsoluteSizeSpan(14,true);
        editHint.setSpan(absoluteSizeSpan, 0, editHint.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        editText.setHint(new SpannedString(editHint));
        // a touch down starts editing; the event itself is not consumed
        editText.setOnTouchListener((view, event) -> {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                focusEditText();
            }
            return false;
        });
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                postButton.setEnabled(charSequence.toString().trim().length() > 0);
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // The counter is shown from 180 characters on, spaces included; below that it is
                // hidden.
                inputLayout.setCounterEnabled(charSequence.length() >= 180);
                // Whitespace-only text, such as three spaces, trims to length 0 and disables the
                // button.
                postButton.setEnabled(charSequence.toString().trim().length() > 0);
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });
    }

    /**
     * When edit mode is enabled, edit requests go to the listener instead of focusing the input.
     *
     * @param enable whether enabled the edit mode
     */
    public void setSwitchEditMode(boolean enable) {
        this.editModeEnabled = enable;
    }

    public void focusEditText() {
        // Edit mode with no listener set falls back to focusing the field.
        if (editModeEnabled && detailCommentListener != null) {
            detailCommentListener.onEditRequested();
        } else {
            editText.requestFocus();

            InputMethodManager imm = (InputMethodManager) getContext()
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            // SHOW_IMPLICIT asks for the keyboard without forcing it.
            imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    public void clearInput() {
        // Setting empty text also fires the watcher, which disables the post button.
        editText.setText("");
        editText.clearFocus();
        inputLayout.setCounterEnabled(false);
        InputMethodManager imm = (InputMethodManager) getContext()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        // The bar's window token is used to close the keyboard after focus is cleared.
        imm.hideSoftInputFromWindow(getWindowToken(), 0);
    }

    /**
     * Same as clearInput but keeps the typed text.
     */
    public void hideKeyboard() {
        editText.clearFocus();
        inputLayout.setCounterEnabled(false);
        InputMethodManager imm = (InputMethodManager) getContext()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(getWindowToken(), 0);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.comment_share:
                onShareClick(view);
                break;
            case R.id.comment_up:
                onUpClick();
                break;
            case R.id.comment_user:
                hideKeyboard();
                // A tap on the avatar offers login only when no third-party login is active; a
                // logged-in user just gets the keyboard hidden.
                if (!SocialManager2.getInstance().isThirdPartyLogin()) {
                    new LoginDialog(getContext()).show();
                }
                break;
            case R.id.comment_post_comment:
                if (SocialManager2.getInstance().isThirdPartyLogin()) {
                    submitComment();
                } else {
                    new LoginDialog(getContext(), false).show();
                }
                break;
            default:
                break;
        }
    }

    private void onShareClick(View view) {
    }

    private void onUpClick() {
    }

    private void submitComment() {
        // Only a completely empty field is rejected; non-empty text is passed on untrimmed.
        if (TextUtils.isEmpty(editText.getText().toString())) {
            Toast.makeText(getContext(), "empty comment!", Toast.LENGTH_SHORT).show();
        } else {
            if (detailCommentListener != null) {
                detailCommentListener.onCommentSubmit(editText.getText().toString());
            }
            // The input is cleared even when no listener is set, so the text is then dropped.
            clearInput();
        }
    }

    private void showUserAvatar(UserInfo userInfo) {
        if (userInfo != null) {
            ImageLoader.loadUserIcon(getContext(), userAvatar, userInfo.getUserImage(), null);
        } else {
            userAvatar.setImageResource(R.drawable.ic_visitor_user_icon);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Registering on attach and unregistering on detach keep the SocialManager2 singleton from
        // holding this view after it leaves the window.
        SocialManager2.getInstance().registerCallback(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        SocialManager2.getInstance().unregisterCallback(this);
    }

    @Override
    public void onLoginSuccess(UserInfo userInfo) {
        showUserAvatar(userInfo);
    }

    @Override
    public void onLoginFailed(SocialError socialError) {
        Logger.d("onSocialError " + socialError);
    }

    @Override
    public void onUserInfoChanged(UserInfo userInfo) {
        showUserAvatar(userInfo);
    }

    public void setDetailCommentListener(DetailCommentListener detailCommentListener) {
        this.detailCommentListener = detailCommentListener;
    }
}
