package in.fenravo.ui.detail;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import in.fenravo.R;
import in.fenravo.utils.AppUtils;
import in.fenravo.utils.PrefsUtils;

/**
 * First-time guide of the detail screen, shown as a dialog that cannot be cancelled. A tap closes it and
 * clears the "first_show_detail" flag, so it is shown once. The other screens' guides change only
 * the text and the flag.
 */
public class FenravoDetailGuideFragment extends DialogFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        TextView guide = new TextView(getContext());
        int padding = AppUtils.dpToPx(getContext(), 24);
        guide.setPadding(padding, padding, padding, padding);
        guide.setGravity(Gravity.CENTER);
        guide.setText(guideText());
        guide.setOnClickListener(v -> {
            PrefsUtils.putBoolean(getContext(), "fenravo_prefs", shownFlag(), false);
            dismiss();
        });
        return guide;
    }

    protected int guideText() {
        return R.string.guide_detail;
    }

    protected String shownFlag() {
        return "first_show_detail";
    }
}
