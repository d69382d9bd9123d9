package in.fenravo.ui.review;

import in.fenravo.R;
import in.fenravo.ui.detail.FenravoDetailGuideFragment;

/**
 * First-time guide of the review screen; a tap closes it and clears the "first_show_review" flag.
 */
public class FenravoReviewGuideFragment extends FenravoDetailGuideFragment {

    @Override
    protected int guideText() {
        return R.string.guide_review;
    }

    @Override
    protected String shownFlag() {
        return "first_show_review";
    }
}
