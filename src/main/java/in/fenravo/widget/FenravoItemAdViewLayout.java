/*
 * Hosts a prebuilt ad view inside a CardView for a feed card. onFinishInflate finds the card, and
 * each onCardShown empties it and moves the item's ad view into it. The ad view is first removed
 * from any earlier parent. The other card callbacks do nothing.
 */
package in.fenravo.widget;

import android.content.Context;
import android.support.v7.widget.CardView;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.orhanobut.logger.Logger;

import in.fenravo.R;
import in.fenravo.ad.FenravoADItem;
import in.fenravo.bean.FenravoItem;
import in.fenravo.ui.home.CardActionListener;
import in.fenravo.ui.home.ItemActionListener;

public class FenravoItemAdViewLayout extends FrameLayout implements CardActionListener {
    private CardView cardView;

    public FenravoItemAdViewLayout(Context context) {
        this(context, null);
    }

    public FenravoItemAdViewLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FenravoItemAdViewLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        cardView = (CardView) findViewById(R.id.ad_card_view);
    }

    @Override
    public void onCardShown(int position, FenravoItem fenravoItem, boolean dataLoaded, boolean autoPlay, int actionMask) {
        // The caller must pass an FenravoADItem. A null ad view leaves the card empty.
        View adView = ((FenravoADItem) fenravoItem).getAdView();
        Logger.d("bindFenravoItem position:" + position + " adView:" + adView);
        // The card is emptied on every show, so a reused card never keeps the previous ad.
        if (cardView.getChildCount() > 0) {
            cardView.removeAllViews();
        }

        if (adView != null) {
            // A view can have only one parent, and addView throws IllegalStateException if the ad
            // view is still attached elsewhere, such as in another card.
            if (adView.getParent() != null) {
                ((ViewGroup) adView.getParent())
                    .removeView(adView);
            }
            cardView.addView(adView);
        }
    }

    @Override
    public void onCardDetached(boolean loading) {

    }

    @Override
    public void onCardDataLoaded(ItemActionListener actionListener) {

    }

    @Override
    public void onCardAttached() {

    }
}
