/*
 * Presents an available app update on the shared settings dialog layout, with a message naming the
 * new version, an optional changelog, and update and cancel buttons. UpdateResultListener builds
 * it when an update is reported. The constructor must find and style the views in initViews before
 * bindData fills them. Only the positive button acts, by passing the stored UpdateInfo to the
 * PackageUpdate it was given, and a click on any listened view dismisses the dialog.
 */
package in.fenravo.ui.setting;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alsatec.center.update.PackageUpdate;
import com.alsatec.center.update.UpdateInfo;

import in.fenravo.R;

public class UpdateDialog extends Dialog implements View.OnClickListener {
    private UpdateInfo updateInfo;
    private TextView positiveButton;
    private TextView negativeButton;
    private TextView contentView;
    private TextView detailView;
    private View closeButton;
    /**
     * Supplied by the caller and used only when the user accepts the update.
     */
    private PackageUpdate updater;
    private ImageView titleIcon;

    public UpdateDialog(Context context, PackageUpdate updater, UpdateInfo updateInfo) {
        super(context, R.style.DialogTheme);
        this.updater = updater;
        this.updateInfo = updateInfo;
        initViews(context);
        bindData(context);
    }

    private void initViews(Context context) {
        setContentView(R.layout.dialog_setting_base);
        positiveButton = (TextView) findViewById(R.id.dialog_btn_positive);
        negativeButton = (TextView) findViewById(R.id.dialog_btn_negtive);
        contentView = (TextView) findViewById(R.id.dialog_content);
        detailView = (TextView) findViewById(R.id.dialog_detail);
        closeButton = findViewById(R.id.dialog_btn_close);
        titleIcon = (ImageView) findViewById(R.id.dialog_title_icon);

        // The cancel button gets a gray background and the day text color, and so do the content
        // and detail texts.
        int textColor = getContext().getResources().getColor(R.color.base_text_day);
        negativeButton.setBackgroundResource(R.drawable.dialog_btn_gray_bg);
        negativeButton.setTextColor(textColor);
        contentView.setTextColor(textColor);
        detailView.setTextColor(textColor);

        positiveButton.setOnClickListener(this);
        negativeButton.setOnClickListener(this);
        closeButton.setOnClickListener(this);
    }

    private void bindData(Context context) {
        // The version name fills the format specifier in the string resource, so that resource
        // must contain one for the name to show.
        String content = String.format(context.getString(R.string.setting_update_new_version), updateInfo.getVersionName());
        String detail = updateInfo.getChangelog();
        contentView.setText(content);
        positiveButton.setText(R.string.setting_update_btn_ok);
        negativeButton.setText(R.string.setting_update_btn_cancel);
        titleIcon.setImageResource(R.drawable.ic_update_title_icon);

        // A null or empty changelog hides the detail view instead of showing a blank area.
        if (detail == null || detail.equals("")) {
            detailView.setVisibility(View.GONE);
        } else {
            detailView.setText(detail);
            detailView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.dialog_btn_positive: {
                // The update starts before the dismiss below runs.
                updater.updatePackage(updateInfo);
                break;
            }
            case R.id.dialog_btn_close: {
                break;
            }
            case R.id.dialog_btn_negtive: {
                break;
            }
            default:
                break;
        }
        // Runs after every case, so close and cancel, which do nothing else, just close the
        // dialog.
        dismiss();
    }
}
