package in.fenravo.ui.home;

import in.fenravo.bean.FenravoItem;

/**
 * Callbacks a card host receives as cards load, show and close.
 */
public interface CardActionListener {
    void onCardDataLoaded(final ItemActionListener listener);

    void onLoadingChanged(boolean show);

    void onCardShown(int position, final FenravoItem item,
                     boolean local, boolean isCurrent, int tabType);

    void onCardClosed();
}
