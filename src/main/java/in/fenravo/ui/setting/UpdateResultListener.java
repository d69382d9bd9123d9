/*
 * Turns update-check results from a PackageUpdate into UI. When an update is reported it shows an
 * UpdateDialog that reuses the same updater. When none is found it shows a toast. Both the
 * no-update path and release() free the updater and clear its listener, then drop the reference so
 * the cleanup runs once.
 */
package in.fenravo.ui.setting;

import android.app.ProgressDialog;
import android.content.Context;
import android.widget.Toast;

import com.alsatec.center.update.PackageUpdate;
import com.alsatec.center.update.UpdateInfo;

import in.fenravo.R;

public class UpdateResultListener implements PackageUpdate.UpdateListener {
    private Context context;
    private ProgressDialog progressDialog;
    private PackageUpdate updater;

    public UpdateResultListener(Context context, PackageUpdate updater) {
        this.context = context;
        this.updater = updater;
    }

    @Override
    public void onApkUpdate(UpdateInfo updateInfo, String filePath) {
        dismissProgress();
        UpdateDialog updateDialog = new UpdateDialog(context, updater, updateInfo);
        // The updater is kept here because the dialog needs it to run the update when the user
        // accepts.
        updateDialog.show();
    }

    @Override
    public void onUpdateNotFound() {
        dismissProgress();
        Toast.makeText(context, R.string.setting_update_already_lasted, Toast.LENGTH_SHORT).show();
        if (updater != null) {
            updater.release();
            // Clearing the listener stops further callbacks from reaching this object.
            updater.setUpdateListener(null);
            updater = null;
        }
    }

    private void dismissProgress() {
        // Safe to call repeatedly; the field is nulled after the first dismiss.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    public void release() {
        dismissProgress();
        if (updater != null) {
            updater.release();
            updater.setUpdateListener(null);
            updater = null;
        }
        // Dropping the context means this listener no longer holds the activity.
        context = null;
    }
}
