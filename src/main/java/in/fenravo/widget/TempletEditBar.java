/*
 * Builds a labelled input row that shows either an add-picture button or a length-limited text
 * field, and forwards taps and text changes to one listener. Callers pick the mode with
 * setImageName, or with setTextName plus configureEditText. Text reports carry the id held at the
 * moment of each change, so setTextEditId may be called before or after configuring the field.
 */
package in.fenravo.widget;

import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import in.fenravo.R;

public class TempletEditBar extends RelativeLayout {

    private TextView nameText;

    private EditText editText;

    private ImageView addPictureView;

    private EditBarListener listener;

    private int textEditId;

    public TempletEditBar(Context context) {
        this(context, null);
    }

    public TempletEditBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TempletEditBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        // Inflating with this row as root and attachToRoot true makes the layout's views children
        // of this row, so the findViewById calls below find them.
        LayoutInflater.from(context).inflate(R.layout.templet_edit_bar, this, true);
        nameText = (TextView) findViewById(R.id.frame_name);
        addPictureView = (ImageView) findViewById(R.id.frame_add_picture);
        addPictureView.setOnClickListener(v -> {
            if (listener != null) {
                listener.onAddPictureClick(addPictureView);
            }
        });

        editText = (EditText) findViewById(R.id.frame_edit_text);
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (listener != null) {
                    // This runs after every change, including each keystroke; changes made while
                    // no listener is set are dropped, not reported later.
                    listener.onTextEdited(s.toString(), textEditId);
                }
            }
        });
    }

    public void setImageName(String name) {
        nameText.setText(name);
        addPictureView.setVisibility(View.VISIBLE);
        editText.setVisibility(View.GONE);
    }

    public void setTextName(String name) {
        nameText.setText(name);
        // Only the label and background change here; the text field keeps its current visibility
        // until configureEditText shows it.
        setBackgroundResource(R.drawable.grey_edittext_bg);
    }

    public void setTextEditId(int id) {
        this.textEditId = id;
    }

    public void configureEditText(String hint, int textLength, int inputType) {
        editText.setHint(hint);
        // An inputType of 0 keeps the field's current input type.
        if (inputType != 0) {
            editText.setInputType(inputType);
        }
        // Any filters the field already had are replaced by a single limit of textLength
        // characters.
        editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(textLength)});
        editText.setVisibility(View.VISIBLE);
    }

    public void setEditBarListener(EditBarListener listener) {
        this.listener = listener;
    }

    public interface EditBarListener {
        void onAddPictureClick(ImageView addPictureView);

        void onTextEdited(String text, int editId);
    }
}
