/*
 * Wraps a full-screen transparent Dialog that shows an animated vector loading icon above a text
 * view. The animation is started only after the dialog is shown and is stopped before the dialog
 * is dismissed.
 */
package in.fenravo.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.graphics.drawable.AnimatedVectorDrawableCompat;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.TextView;

import in.fenravo.R;

public class ProgressDialogHelper {
    private Dialog dialog;
    private TextView progressText;
    public ProgressDialogHelper(Context context) {
        dialog = new Dialog(context, R.style.Dialog_transparent);
        // Filling the window and adding the layout-in-screen and no-limits flags let the
        // transparent dialog cover the whole screen.
        dialog.getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN |
                WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        dialog.setContentView(R.layout.progress_dialog_layout);
        progressText = (TextView) dialog.findViewById(R.id.tv_progress);
        // The animation is placed in the top slot, index 1 of the relative compound drawables,
        // which is the slot that show and dismiss read back.
        progressText.setCompoundDrawablesRelativeWithIntrinsicBounds(
                null, AnimatedVectorDrawableCompat.create(context, R.drawable.animvec_loading), null, null);
        dialog.findViewById(R.id.tv_progress_bg).setVisibility(View.GONE);
        applyLegacyWorkaround(context);
    }

    private void applyLegacyWorkaround(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
        }
    }

    public void show() {
        dialog.show();
        // getCompoundDrawablesRelative returns start, top, end and bottom in that order. The
        // instanceof test also rejects null, for example when create could not build the drawable.
        Drawable avd = progressText.getCompoundDrawablesRelative()[1];
        if (avd != null && avd instanceof AnimatedVectorDrawableCompat) {
            ((AnimatedVectorDrawableCompat) avd).start();
        }
    }

    public void dismiss() {
        Drawable avd = progressText.getCompoundDrawablesRelative()[1];
        if (avd != null && avd instanceof AnimatedVectorDrawableCompat) {
            ((AnimatedVectorDrawableCompat) avd).stop();
        }
        dialog.dismiss();
    }
}
