/*
 * Shows a list of recommended entries taken from a RecommendItem and decides where a tapped entry
 * leads. The adapter and list are set up once in onFinishInflate, with this view registered as the
 * adapter's click listener, so inflation must finish before onCardShown. Each bind refreshes the
 * background for the current night mode and hands the entry list and recommend type to the
 * adapter. onItemClick routes by the entry's ad URL: a labelId= prefix opens the label detail
 * screen, a Play Store details link opens a view intent, and anything else opens the in-app web
 * screen. Join and follow taps are ignored.
 */
package in.fenravo.widget;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.orhanobut.logger.Logger;

import com.zhy.changeskin.SkinManager;

import in.fenravo.R;
import in.fenravo.bean.FenravoItem;
import in.fenravo.bean.RecommendItem;
import in.fenravo.data.network.entity.Label;
import in.fenravo.data.network.entity.RecommendData;
import in.fenravo.ui.home.CardActionListener;
import in.fenravo.ui.home.ItemActionListener;
import in.fenravo.ui.home.RecommendAdapter;
import in.fenravo.ui.home.RecommendClickListener;
import in.fenravo.ui.label.FenravoLabelDetailActivity;
import in.fenravo.ui.setting.WebActivity;
import in.fenravo.utils.AppUtils;

import java.util.List;

public class FenravoItemRecommendAdLayout extends LinearLayout implements CardActionListener, RecommendClickListener {

    private RecyclerView recycler;
    private RecommendAdapter adapter;
    private View layout;

    /**
     * The last RecommendItem bound; a bind with any other item type leaves it unchanged.
     */
    private RecommendItem item;

    public FenravoItemRecommendAdLayout(Context context) {
        this(context, null);
    }

    public FenravoItemRecommendAdLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FenravoItemRecommendAdLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        initViews();
    }

    private void initViews() {
        layout = findViewById(R.id.recommend_layout);
        recycler = (RecyclerView) findViewById(R.id.recommend_recycler);

        adapter = new RecommendAdapter(getContext());
        adapter.setClickListener(this);
        recycler.setAdapter(adapter);
        CustomLinearLayoutManager layoutManger = new CustomLinearLayoutManager(getContext());
        recycler.setLayoutManager(layoutManger);

        ItemSpacingDecoration decoration = new ItemSpacingDecoration(0,0,0,
                AppUtils.dpToPx(getContext(), 2.0F));
        recycler.addItemDecoration(decoration);
    }

    @Override
    public void onCardShown(int position, FenravoItem item, boolean syncing, boolean errorState, int payloadConstant) {
        // Items of any other type leave the adapter showing whatever it showed before.
        if (!(item instanceof RecommendItem)) {
            return;
        }

        this.item = (RecommendItem) item;

        List<RecommendData> recommendDataList = this.item.getRecommendList();
        Logger.d((Object) ("bindFenravoItem recommendDataList size:"+ recommendDataList.size()));

        updateTheme();

        adapter.setData(recommendDataList, this.item.getRecommendType());
    }

    /**
     * Runs on each bind, so a night mode change made since the last bind is picked up when the
     * view is reused.
     */
    private void updateTheme() {
        boolean nightMode = SkinManager.getInstance().isNightMode();
        layout.setBackground(getResources().getDrawable(nightMode ? R.drawable.base_list_item_bg_night :
                R.drawable.base_list_item_bg_day));
    }


    @Override
    public void onCardDataLoaded(ItemActionListener listener) {
    }

    @Override
    public void onCardAttached() {
    }

    @Override
    public void onCardDetached(boolean isLoading) {
    }


    @Override
    public void onItemClick(int viewType, RecommendData recommendData) {
        Logger.d((Object) ("onItemClick recommendData ad url:" + recommendData.getAdUrl()));
        String labelIdString = "labelId=";
        if (recommendData.getAdUrl().startsWith(labelIdString)) {

            // The label id is the text after the prefix; for example, 'labelId=37' gives '37' and
            // opens label 37.
            String labelIdStr = recommendData.getAdUrl().substring(labelIdString.length());
            int labelId = 0;
            try {
                labelId = Integer.valueOf(labelIdStr);
            } catch (NumberFormatException e) {
                Logger.e(e, "");
                return;
            }
            Logger.d((Object) ("onItemClick labelId:" + labelId));

            Intent intent = new Intent(getContext(), FenravoLabelDetailActivity.class);
            // The label is built with only its id and an empty name.
            intent.putExtra("fenravo_label", new Label(labelId, ""));
            getContext().startActivity(intent);
        } else if (recommendData.getAdUrl().startsWith("https://play.google.com/store/apps/details?id=")) {

            try {

                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(recommendData.getAdUrl()));
                // Any exception from starting the view intent, for example when no app handles it,
                // is caught and logged instead of escaping the click.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                getContext().startActivity(intent);
            } catch (Exception e) {
                Logger.e("start google play error! "+e.getLocalizedMessage());
            }

        } else {
            // Every other URL goes to the web screen, with the entry's nick name passed alongside.
            WebActivity.start(getContext(), recommendData.getAdUrl(), recommendData.getNickName());
        }
    }

    @Override
    public void onJoinClick(final TextView button, int viewType, final RecommendData recommendData) {
    }

    @Override
    public void onFollowClick(final TextView button, RecommendData recommendData) {
    }
}
