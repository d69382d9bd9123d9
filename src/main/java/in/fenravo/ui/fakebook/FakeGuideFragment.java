package in.fenravo.ui.fakebook;

import in.fenravo.R;
import in.fenravo.ui.detail.FenravoDetailGuideFragment;

/**
 * First-time guide of the fake-book screen; a tap closes it and clears the "first_show_fakebook" flag.
 */
public class FakeGuideFragment extends FenravoDetailGuideFragment {

    @Override
    protected int guideText() {
        return R.string.guide_fakebook;
    }

    @Override
    protected String shownFlag() {
        return "first_show_fakebook";
    }
}
