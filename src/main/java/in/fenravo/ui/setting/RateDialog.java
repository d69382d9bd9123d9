/*
 * Shows a rating prompt on the shared settings dialog layout and handles clicks on its four
 * clickable views. The positive button opens the rating action and marks the app as rated. The
 * negative button opens navigation settings, and the close button only dismisses. A "no tips"
 * toggle, when selected, makes the negative and close buttons also mark the app as rated, which
 * stops RateHelper from showing the prompt again.
 */
package in.fenravo.ui.setting;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import in.fenravo.R;
import in.fenravo.utils.AppActions;

public class RateDialog extends Dialog implements View.OnClickListener {
    private View positiveButton;
    private View negativeButton;
    private View closeButton;
    private TextView noTipsView;
    /**
     * Tracks the selected state of noTipsView, starting unselected.
     */
    private boolean noTipsChecked;

    public RateDialog(Context context) {
        this(context, R.style.DialogTheme);
    }

    public RateDialog(Context context, int themeResId) {
        super(context, themeResId);
        initViews();
    }

    private void initViews() {
        // The layout must be set before the findViewById calls below, or they return null.
        setContentView(R.layout.dialog_setting_base);
        positiveButton = findViewById(R.id.dialog_btn_positive);
        negativeButton = findViewById(R.id.dialog_btn_negtive);
        closeButton = findViewById(R.id.dialog_btn_close);

        positiveButton.setOnClickListener(this);
        negativeButton.setOnClickListener(this);
        closeButton.setOnClickListener(this);

        noTipsView = (TextView) findViewById(R.id.no_tips);
        // This dialog makes the toggle visible explicitly, while UpdateDialog, which uses the same
        // layout, leaves it alone.
        noTipsView.setVisibility(View.VISIBLE);
        noTipsView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.dialog_btn_positive: {
                // Rate app
                AppActions.rateApp(getContext());
                // Storing the rated flag makes showRateDialogIfDue skip every later prompt.
                RateHelper.setHasRated(getContext(), true);
                dismiss();
                break;
            }
            case R.id.dialog_btn_negtive: {
                if (noTipsChecked) {
                    // No tip for rate dialog
                    RateHelper.setHasRated(getContext(), true);
                }
                AppActions.openNavSettings(getContext());
                dismiss();
                break;
            }
            case R.id.dialog_btn_close: {
                if (noTipsChecked) {
                    // Don't show the rate dialog again
                    RateHelper.setHasRated(getContext(), true);
                }
                dismiss();
                break;
            }
            case R.id.no_tips: {
                // The view is set from the old flag value negated, before the flag flips, so view
                // and flag stay in step.
                noTipsView.setSelected(!noTipsChecked);
                noTipsChecked = !noTipsChecked;
                break;
            }
            default:
                break;
        }
    }
}
