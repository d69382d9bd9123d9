/*
 * Footer card that shows either a have-read marker or a view-more entry, chosen on each bind from
 * the item's fenravoId. Tapping the have-read text sends a broadcast with the action
 * refesh_have_read_status. Tapping the view-more entry forwards to the ItemActionListener handed
 * in by onCardDataLoaded, with the position and item captured at bind time; a tap before any
 * listener is set does nothing. Each bind installs fresh click handlers, so a reused view acts on
 * its latest item.
 */
package in.fenravo.widget;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import in.fenravo.R;
import in.fenravo.bean.FenravoItem;
import in.fenravo.ui.home.CardActionListener;
import in.fenravo.ui.home.ItemActionListener;

/**
 * Footer card. A positive fenravoId shows the "have read" marker; otherwise a "view more" entry is
 * shown.
 */
public class FenravoItemHaveReadLayout extends LinearLayout implements CardActionListener {

    /**
     * Looked up again on every have-read bind instead of once at inflate time.
     */
    TextView haveReadText;
    private ItemActionListener listener;

    public FenravoItemHaveReadLayout(Context context) {
        this(context, null);
    }

    public FenravoItemHaveReadLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FenravoItemHaveReadLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void onCardShown(final int position, final FenravoItem item, boolean syncing, boolean errorState, int payloadConstant) {
        // Each branch makes its own view visible and hides the other view.
        if(item.fenravoId > 0) {
            findViewById(R.id.injoyitem_view_more).setVisibility(GONE);
            findViewById(R.id.injoyitem_have_read).setVisibility(VISIBLE);
            haveReadText = (TextView)findViewById(R.id.text_have_read);
            haveReadText.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();
                    intent.setAction("refesh_have_read_status");
                    getContext().sendBroadcast(intent);
                }
            });
        } else {
            findViewById(R.id.injoyitem_have_read).setVisibility(GONE);
            View viewMoreView = findViewById(R.id.injoyitem_view_more);
            viewMoreView.setVisibility(VISIBLE);
            viewMoreView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(listener != null) {
                        listener.onItemOpen(position, item, false);
                    }
                }
            });
        }
    }

    @Override
    public void onCardDataLoaded(ItemActionListener listener) {
        this.listener = listener;
    }

    @Override
    public void onCardAttached() {
    }

    @Override
    public void onCardDetached(boolean isLoading) {
    }
}
