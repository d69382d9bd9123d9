/*
 * Shows the fixed check-in help layout in the shared dialog theme, with a close button wired to
 * dismiss it; it holds no state.
 */
package in.fenravo.social;

import android.app.Dialog;
import android.content.Context;

import in.fenravo.R;

public class CheckInHelpDialog extends Dialog {

    public CheckInHelpDialog(Context context) {
        this(context, R.style.DialogTheme);
    }

    public CheckInHelpDialog(Context context, int theme) {
        super(context, theme);
        setContentView(R.layout.dialog_check_in_help);
        findViewById(R.id.dialog_btn_close).setOnClickListener(v ->dismiss());
    }
}
