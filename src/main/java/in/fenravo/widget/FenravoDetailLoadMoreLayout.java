package in.fenravo.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zhy.changeskin.SkinManager;

import in.fenravo.R;
import in.fenravo.bean.FenravoComment;
import in.fenravo.bean.FenravoItem;
import in.fenravo.ui.detail.DetailItemView;
import in.fenravo.ui.detail.DetailListener;

/**
 * Footer row of the comment list. loadState holds the last code from updateLoadState: -1 is the
 * initial state, -2 means more pages can be loaded, -3 means loading.
 */
public class FenravoDetailLoadMoreLayout extends LinearLayout implements DetailItemView {


    private TextView loadMoreText;

    private DetailListener detailListener;
    /**
     * It starts at -1, which canLoadMore accepts, so the first tap loads.
     */
    private int loadState = -1;

    public FenravoDetailLoadMoreLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    public FenravoDetailLoadMoreLayout(Context context) {
        this(context, null);
    }

    public FenravoDetailLoadMoreLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }


    private void initViews() {
        removeAllViews();
        LayoutInflater.from(getContext()).inflate(R.layout.fenravo_detail_loadmore_item_layout, this, true);
        loadMoreText = (TextView) findViewById(R.id.fenravo_detail_loadmore_text);
        setOnClickListener(v -> {
            if (detailListener != null && canLoadMore()) {
                detailListener.onLoadMoreComments();
                // Switching to -3 right after the request blocks further taps until the caller
                // sets -1 or -2 again.
                updateLoadState(0, -3);
            }
        });

    }

    @Override
    @Deprecated
    public void bindItem(int position, FenravoItem item, int fenravoPosition,
                         boolean fromInit) {
    }


    @Override
    public void updateLoadState(int pos, int status) {
        // Switches on the status argument, not pos. Any other value leaves the text as it was
        // but is still stored, and that also blocks taps.
        switch (status) {
            case -3: {         // load more loading
                String s = getResources().getString(R.string.detail_comment_loding);
                loadMoreText.setText(s + "...");
            }
            break;
            case -2:          // load more page
                loadMoreText.setText(R.string.detail_comment_loding_tip);
                break;
            case -1:
                loadMoreText.setText(R.string.detail_comment_loding_tip);
                break;
        }
        this.loadState = status;

    }

    private boolean canLoadMore() {
        return -2 == loadState || -1 == loadState;
    }

    @Override
    public void bindComment(int position, FenravoComment comment, int type) {
    }

    @Override
    @Deprecated
    public void setListener(DetailListener listener) {
        detailListener = listener;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        SkinManager.getInstance().injectSkin(this);
    }
}
