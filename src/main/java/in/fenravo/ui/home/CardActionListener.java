package in.fenravo.ui.home;

import in.fenravo.bean.FenravoItem;

/**
 * Callbacks a card view receives as it is loaded, shown, attached and detached.
 */
public interface CardActionListener {
    void onCardDataLoaded(final ItemActionListener listener);

    void onCardDetached(boolean show);

    void onCardShown(int position, final FenravoItem item,
                     boolean local, boolean isCurrent, int tabType);

    void onCardAttached();
}
