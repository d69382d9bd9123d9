/*
 * Base for search tab fragments, each driven through search(keyword).
 */
package in.fenravo.ui.search;

import in.fenravo.base.BaseFragment;

public abstract class FenravoSearchFragment extends BaseFragment {
    public abstract void search(String keyWords);
}
