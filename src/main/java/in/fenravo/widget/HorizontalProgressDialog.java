/*
 * AlertDialog that shows a horizontal progress bar with a bold percent label, an optional title
 * and an optional cancel row. Its views are only created in onCreate. Each setter therefore writes
 * to the bar when it exists, or else stores the value in a field, and onCreate replays the stored
 * values. Percent updates are posted through a Handler and coalesced into at most one pending
 * message. The cancel button and the back key both notify the CancelListener before the dialog
 * closes.
 */
package in.fenravo.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.orhanobut.logger.Logger;

import in.fenravo.R;

import java.text.NumberFormat;

/**
 * Default {AlertDialog} with horizontal ProgressBar
 */

public class HorizontalProgressDialog extends AlertDialog {

    /**
     * This is the only style that builds the custom layout; any other value leaves progressBar
     * null, so all setters keep storing their values.
     */
    public static final int STYLE_HORIZONTAL = 1;

    private ProgressBar progressBar;

    private CharSequence message;

    private String progressFormat;
    /**
     * Percent text uses no fraction digits; for example a ratio of 0.456 formats as 46% in the
     * device locale.
     */
    private NumberFormat percentFormat;

    private TextView progressTitle;
    private String progressTitleText;

    private Drawable progressDrawable;
    private Drawable indeterminateDrawable;

    private boolean indeterminate;
    private boolean shown;
    /**
     * Created only in onCreate, and only for the horizontal style; until then refreshPercent does
     * nothing.
     */
    private Handler updateHandler;
    private Context context;

    private TextView percentView;
    private TextView messageView;

    private int max;
    private int progress;
    private int secondaryProgress;
    private int style = STYLE_HORIZONTAL;

    /**
     * Increments made before the bar exists are summed here and applied once in onCreate.
     */
    private int pendingIncrement;
    private int pendingSecondaryIncrement;

    private View cancelButton;
    private View cancelGroup;
    private boolean cancelVisible;
    private CancelListener cancelListener;

    public HorizontalProgressDialog(Context context) {
        super(context);
        this.context = context;
        initFormat();
    }

    private void initFormat() {
        progressFormat = "%1d/%2d";
        percentFormat = NumberFormat.getPercentInstance();
        percentFormat.setMaximumFractionDigits(0);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // The custom view must be passed to setView before super.onCreate, because AlertDialog
        // installs its content during its own onCreate.
        LayoutInflater inflater = LayoutInflater.from(context);
        // Reads the progress layout from the theme's alertDialogStyle, falling back to
        // custom_progress_dialog; the array is recycled once the layout is inflated.
        TypedArray array = context.obtainStyledAttributes(null,
                R.styleable.AlertDialog, R.attr.alertDialogStyle, 0);
        if (style == STYLE_HORIZONTAL) {
            // A Handler created without a Looper binds to the thread running onCreate. It reads
            // the bar's current values at run time: for progress 30 and max 120 it shows 25%.
            updateHandler = new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);
                    int progress = progressBar.getProgress();
                    int max = progressBar.getMax();
                    if (percentFormat != null) {
                        double value = (double) progress / max;
                        String text = percentFormat.format(value);
                        SpannableString ss = new SpannableString(text);
                        ss.setSpan(new StyleSpan(Typeface.BOLD), 0, ss.length(),
                                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        percentView.setText(ss);
                    } else {
                        percentView.setText("");
                    }
                }
            };
            View view = inflater.inflate(array.getResourceId(
                    R.styleable.AlertDialog_horizontalProgressLayout,
                    R.layout.custom_progress_dialog), null);
            progressBar = (ProgressBar) view.findViewById(R.id.progress);
            progressTitle = (TextView) view.findViewById(R.id.progress_title);
            // The title is applied only here, so setProgressTitle has an effect only when called
            // before the dialog is created.
            if (!TextUtils.isEmpty(progressTitleText)) {
                progressTitle.setText(progressTitleText);
                progressTitle.setVisibility(View.VISIBLE);
            }
            percentView = (TextView) view.findViewById(R.id.progress_percent);
            cancelGroup = view.findViewById(R.id.cancel_group);
            // cancelVisible is read only at this point; setCancelVisible must be called before the
            // dialog is created.
            cancelGroup.setVisibility(cancelVisible ? View.VISIBLE : View.GONE);
            cancelButton = view.findViewById(R.id.cancel_button);
            cancelButton.setOnClickListener(v -> onCancelClicked());
            setView(view);
        }
        array.recycle();

        // Apply the values set before the views existed
        if (max > 0) setMax(max);
        if (progress > 0) setProgress(progress);
        if (secondaryProgress > 0) setSecondaryProgress(secondaryProgress);
        if (pendingIncrement > 0) incrementProgressBy(pendingIncrement);
        if (pendingSecondaryIncrement > 0) incrementSecondaryProgressBy(pendingSecondaryIncrement);
        if (progressDrawable != null) setProgressDrawable(progressDrawable);
        if (indeterminateDrawable != null) setIndeterminateDrawable(indeterminateDrawable);
        if (message != null) setMessage(message);
        setIndeterminate(indeterminate);
        refreshPercent();

        super.onCreate(savedInstanceState);
    }

    @Override
    public void onStart() {
        super.onStart();
        shown = true;
    }

    @Override
    protected void onStop() {
        super.onStop();
        shown = false;
    }

    /**
     * Writes to the bar once it exists. Before onCreate the value is kept in the field and
     * replayed there.
     */
    public void setProgress(int progress) {
        if (progressBar != null) {
            this.progressBar.setProgress(progress);
            // Queues a percent refresh; several updates before the handler runs collapse into one
            // message.
            refreshPercent();
        } else {
            this.progress = progress;
        }
    }

    public void setSecondaryProgress(int progress) {
        if (progressBar != null) {
            this.progressBar.setSecondaryProgress(progress);
            refreshPercent();
        } else {
            this.secondaryProgress = progress;
        }
    }

    public void setMax(int max) {
        if (progressBar != null) {
            this.progressBar.setMax(max);
            refreshPercent();
        } else {
            this.max = max;
        }
    }

    /**
     * Before creation increments accumulate and are applied after the stored progress. For
     * example, setProgress(10) followed by two calls of incrementProgressBy(5) ends at 20.
     */
    public void incrementProgressBy(int diff) {
        if (progressBar != null) {
            progressBar.incrementProgressBy(diff);
            refreshPercent();
        } else {
            pendingIncrement += diff;
        }
    }

    public void incrementSecondaryProgressBy(int diff) {
        if (progressBar != null) {
            progressBar.incrementSecondaryProgressBy(diff);
            refreshPercent();
        } else {
            pendingSecondaryIncrement += diff;
        }
    }

    /**
     * Drawable changes do not alter the numbers, so no percent refresh is queued.
     */
    public void setProgressDrawable(Drawable d) {
        if (progressBar != null) {
            progressBar.setProgressDrawable(d);
        } else {
            this.progressDrawable = d;
        }
    }

    public void setIndeterminateDrawable(Drawable d) {
        if (progressBar != null) {
            progressBar.setIndeterminateDrawable(d);
        } else {
            this.indeterminateDrawable = d;
        }
    }

    public void setIndeterminate(boolean indeterminate) {
        if (progressBar != null) {
            progressBar.setIndeterminate(indeterminate);
        } else {
            this.indeterminate = indeterminate;
        }
    }


    @Override
    public void setMessage(CharSequence message) {
        if (progressBar != null) {
            if (style == STYLE_HORIZONTAL) {
                super.setMessage(message);
            } else {
                messageView.setText(message);
            }
        } else {
            this.message = message;
        }
    }

    /**
     * The style is read in onCreate to decide whether the layout is built, so it must be set
     * before the dialog is created.
     */
    public void setProgressStyle(int style) {
        this.style = style;
    }

    public void setProgressTitle(String title) {
        progressTitleText = title;
    }

    /**
     * The hasMessages check keeps at most one refresh pending, and the handler reads the latest
     * bar values when it runs.
     */
    private void refreshPercent() {
        if (style == STYLE_HORIZONTAL && updateHandler != null && !updateHandler.hasMessages(0)) {
            updateHandler.sendEmptyMessage(0);
        }
    }


    public void setCancelListener(CancelListener cancelListener) {
        this.cancelListener = cancelListener;
    }

    public void setCancelVisible(boolean visible) {
        cancelVisible = visible;
    }

    /**
     * The listener is notified before dismiss, so it still runs while the dialog is showing.
     */
    private void onCancelClicked() {
        Logger.d((Object) "onCancelClick");
        if (cancelListener != null) {
            cancelListener.onCancel();
        }
        dismiss();
    }

    @Override
    public void onBackPressed() {
        Logger.d((Object) "onBackPressed");
        if (cancelListener != null) {
            cancelListener.onCancel();
        }
        super.onBackPressed();
    }

    public interface CancelListener {
        void onCancel();
    }
}
