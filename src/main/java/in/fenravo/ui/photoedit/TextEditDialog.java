/*
 * Bottom-sheet dialog with one text field. Every edit is sent to the TextEditListener through
 * onTextChanged, and the OK button sends the final text through onConfirm and closes the dialog.
 * OK is enabled only while the trimmed text is non-empty, and the character counter appears once
 * the text reaches 180 characters. show opens the soft keyboard after a short delay, and dismiss
 * hides it before closing.
 */
package in.fenravo.ui.photoedit;

import android.content.Context;
import android.support.design.widget.BottomSheetDialog;
import android.support.design.widget.TextInputLayout;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannedString;
import android.text.TextWatcher;
import android.text.style.AbsoluteSizeSpan;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.orhanobut.logger.Logger;

import in.fenravo.R;
import rx.Subscriber;

import java.util.concurrent.TimeUnit;

//输入文本框
public class TextEditDialog extends BottomSheetDialog {

    private View okButton;
    private TextInputLayout inputLayout;
    private EditText editText;
    private TextEditListener listener;
    private Context context;

    public TextEditDialog(Context context) {
        this(context, 0);
    }

    public TextEditDialog(Context context, int theme) {
        super(context, theme);
        // The layout must be set before the findViewById calls here and in setupViews.
        setContentView(R.layout.dialog_text_edit);
        this.context = context;

        okButton = findViewById(R.id.input_ok);
        okButton.setOnClickListener(view -> {
            if (this.listener != null) {
                // onConfirm receives the text before dismiss hides the keyboard and closes the
                // sheet.
                listener.onConfirm(editText.getText().toString());
            }
            dismiss();
        });

        setupViews();
    }

    private void setupViews() {
        inputLayout = (TextInputLayout) findViewById(R.id.text_input);
        editText = (EditText) findViewById(R.id.edit_text);

        SpannableString hintSpan = new SpannableString(getContext().getString(R.string.photo_edit_hint));
        // true makes 14 a dp size, so the hint is sized separately from the typed text.
        AbsoluteSizeSpan ass = new AbsoluteSizeSpan(14, true);
        hintSpan.setSpan(ass, 0, hintSpan.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        editText.setHint(new SpannedString(hintSpan));
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                okButton.setEnabled(s.toString().trim().length() > 0);
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Whitespace-only input keeps OK disabled.
                inputLayout.setCounterEnabled(s.length() >= 180);
                okButton.setEnabled(s.toString().trim().length() > 0);
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Called after every change, including the one made by setText.
                if (listener != null) {
                    listener.onTextChanged(editable.toString());
                }
            }
        });
    }

    public void setText(String text) {
        editText.setText(text);
        // Puts the cursor after the text so typing continues at the end.
        editText.setSelection(editText.getText().length());
    }

    public interface TextEditListener {
        void onConfirm(String text);

        void onTextChanged(String text);
    }

    public void setListener(TextEditListener listener) {
        this.listener = listener;
    }

    public void enterEditMode() {
        Logger.d((Object) "enterEditMode");
        editText.requestFocus();
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(editText, InputMethodManager.SHOW_FORCED);
    }

    @Override
    public void show() {
        super.show();
        // open the keyboard shortly after the dialog is shown
        rx.Observable.just("").delay(100L, TimeUnit.MILLISECONDS).observeOn(rx.android.schedulers.AndroidSchedulers.mainThread()).subscribe(new Subscriber() {
            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
            }

            @Override
            public void onNext(Object o) {
                focusInput((String) o);
            }

            public void focusInput(String text) {
                enterEditMode();
            }
        });
    }

    @Override
    public void dismiss() {
        // The keyboard is hidden through the window token of the focused view only when that view
        // is a TextView, such as the EditText; with no focused view, nothing is hidden.
        View view = this.getCurrentFocus();
        if (view instanceof TextView) {
            InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
        super.dismiss();
    }
}
