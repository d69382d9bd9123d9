/*
 * Shows recommended labels or authors as a vertical list with an optional expand button, and
 * handles taps on the entries. onFinishInflate finds the views, records the inflated title and
 * registers this view with the adapter, so it must run before onCardShown. Each bind sets the
 * title from the recommend type, collapses the list to its first three entries when there are
 * more, refreshes night-mode colours and passes the entries to the adapter. toggleExpand switches
 * between the full list and the first three using the stored item. Joining a label waits for a
 * status 1 reply before changing the button; following a user changes it at once and undoes the
 * change through onFollowFailed on failure.
 */
package in.fenravo.widget;

import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.os.Build;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.orhanobut.logger.Logger;

import com.zhy.changeskin.SkinManager;

import in.fenravo.R;
import in.fenravo.bean.FenravoItem;
import in.fenravo.bean.RecommendItem;
import in.fenravo.bean.UserInfo;
import in.fenravo.data.network.entity.Label;
import in.fenravo.data.network.entity.RecommendData;
import in.fenravo.social.LoginDialog;
import in.fenravo.social.SocialManager2;
import in.fenravo.ui.explore.ExploreRepositoryImpl;
import in.fenravo.ui.home.CardActionListener;
import in.fenravo.ui.home.ItemActionListener;
import in.fenravo.ui.home.RecommendAdapter;
import in.fenravo.ui.home.RecommendClickListener;
import in.fenravo.ui.label.FenravoLabelDetailActivity;
import in.fenravo.ui.userCenter.UserCenterActivity;
import in.fenravo.ui.userCenter.UserFollowRepository;
import in.fenravo.utils.FenravoUtils;

import java.util.List;

import rx.android.schedulers.AndroidSchedulers;

public class FenravoItemRecommendListLayout extends LinearLayout implements CardActionListener, RecommendClickListener {

    private RecyclerView recycler;
    private TextView title;
    private ImageView expandButton;
    private RecommendAdapter adapter;
    private View layout;

    /**
     * The last RecommendItem bound; toggleExpand reads its full list.
     */
    private RecommendItem item;
    private CharSequence defaultTitle;
    /**
     * True while at most the first three entries are shown with the down arrow, false while the
     * full list is shown with the up arrow.
     */
    private boolean expanded = true;

    public FenravoItemRecommendListLayout(Context context) {
        this(context, null);
    }

    public FenravoItemRecommendListLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FenravoItemRecommendListLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        initViews();
    }

    private void initViews() {
        layout = findViewById(R.id.recommend_layout);
        title = (TextView) findViewById(R.id.recommend_title);
        defaultTitle = title.getText();
        expandButton = (ImageView) findViewById(R.id.recommend_expand);
        // The button is made visible by onCardShown only when the list has more than three
        // entries, and toggleExpand relies on that when it takes the first three.
        expandButton.setOnClickListener(v -> toggleExpand());

        recycler = (RecyclerView) findViewById(R.id.recommend_recycler);

        adapter = new RecommendAdapter(getContext());
        adapter.setClickListener(this);
        recycler.setAdapter(adapter);
        CustomLinearLayoutManager layoutManger = new CustomLinearLayoutManager(getContext());
        recycler.setLayoutManager(layoutManger);
    }

    @Override
    public void onCardShown(int position, FenravoItem item, boolean syncing, boolean errorState, int payloadConstant) {
        // Non-recommend items leave the list, title and button as they were.
        if (!(item instanceof RecommendItem)) {
            return;
        }

        this.item = (RecommendItem) item;

        // Type 3 switches the title to hot authors. Other types use the title from the layout.
        if (this.item.getRecommendType() == 3) {

            title.setText(R.string.hot_author);
        } else {
            title.setText(defaultTitle);
        }

        List<RecommendData> recommendDataList = this.item.getRecommendList();
        Logger.d((Object) ("bindFenravoItem recommendDataList size:"+ recommendDataList.size()));
        // Show only the first three entries until the list is expanded
        if (this.item.getRecommendList().size() > 3) {
            // For example, with five entries the adapter first gets entries 0 to 2 and the expand
            // button appears; with three or fewer it gets the whole list and the button is hidden.
            recommendDataList = this.item.getRecommendList().subList(0, 3);
            expandButton.setVisibility(VISIBLE);
        } else {
            expandButton.setVisibility(GONE);
        }
        // Every bind starts collapsed, so a reused view does not keep the expanded state of its
        // previous item.
        expanded = true;
        expandButton.setImageResource(R.drawable.ic_arrow_down);

        updateTheme();

        adapter.setData(recommendDataList, this.item.getRecommendType());
    }

    /**
     * Picks the background drawable and the title colour from the night mode flag on each bind, so
     * a mode change shows when the view is bound again.
     */
    private void updateTheme() {
        boolean nightMode = SkinManager.getInstance().isNightMode();
        layout.setBackground(getResources().getDrawable(nightMode ? R.drawable.base_list_item_bg_night :
                R.drawable.base_list_item_bg_day));
        title.setTextColor(getResources().getColor(nightMode ? R.color.card_summary_text_night
                : R.color.card_summary_text_day));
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

    private void toggleExpand() {
        Logger.d((Object) ("expandRecommendList isExpand:" + expanded));
        // The first tap after a bind shows every entry, the next goes back to the first three, and
        // so on.
        if (expanded) {
            adapter.setData(item.getRecommendList(), item.getRecommendType());
            expandButton.setImageResource(R.drawable.ic_arrow_up);
            expanded = false;
        } else {
            // subList is a view over the item's list, not a copy, so the adapter sees the same
            // entry objects in both states.
            adapter.setData(item.getRecommendList().subList(0, 3), item.getRecommendType());
            expandButton.setImageResource(R.drawable.ic_arrow_down);
            expanded = true;
        }
    }

    @Override
    public void onItemClick(int viewType, RecommendData recommendData) {
        Logger.d((Object) ("onItemClick recommendData:" + recommendData));

        // In this list, viewType 1 opens a label and 3 opens a user page; any other value does
        // nothing. The card layout uses 0 and 2 instead.
        if (viewType == 1) {
            Intent intent = new Intent(getContext(), FenravoLabelDetailActivity.class);
            // The label carries the entry's id, name and image to the detail screen.
            Label label = new Label(recommendData.getLabelId(), recommendData.getLabelName());
            label.setLabelImage(recommendData.getLabelImage());
            intent.putExtra("fenravo_label", label);
            getContext().startActivity(intent);
        } else if (viewType == 3) {
            UserCenterActivity.start(getContext(), recommendData.getAccountId(), recommendData.getNickName(), recommendData.getUserImage(), false);
        }
    }

    @Override
    public void onJoinClick(final TextView button, int viewType, final RecommendData recommendData) {
        Logger.d((Object) ("onJoinClick recommendData:"+ recommendData));

        // Without a third-party login only the login dialog appears and no request is made.
        if (!SocialManager2.getInstance().isThirdPartyLogin()) {
            new LoginDialog(getContext(), false).show();
            return;
        }

        // User info is read only once the login check has passed.
        UserInfo userInfo = SocialManager2.getInstance().getUserInfo();
        // The button switches to the joined state only once the server confirms the join, and is
        // enabled again if the request fails.
        // Disabling the button keeps a second tap from sending another join request.
        button.setEnabled(false);
        // Replies are observed on the main thread because both handlers change the button.
        ExploreRepositoryImpl.getInstance().postLabelAction(1, userInfo.getAccountId(), recommendData.getLabelId())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(response -> {
                    // Any status other than 1 is treated as a refusal and only re-enables the
                    // button.
                    if (response.getStatus() != 1) {
                        button.setEnabled(true);
                        return;
                    }

                    int joinedTextColor;
                    // The joined text uses the day title colour whatever the night mode is.
                    joinedTextColor = getContext().getResources().getColor(R.color.card_title_text_day);

                    button.setTextColor(joinedTextColor);
                    button.setText(R.string.label_following);
                    // Only viewType 1 also gets its background tinted.
                    if (viewType == 1) {

                        // API 21 exactly calls the view's own tint setter; other levels go through
                        // ViewCompat.
                        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.LOLLIPOP) {
                            button.setBackgroundTintList(ColorStateList.valueOf(joinedTextColor));
                        } else {
                            ViewCompat.setBackgroundTintList(button, ColorStateList.valueOf(joinedTextColor));
                        }
                    }

                    // Status 1 is stored only after success.
                    recommendData.setStatus(1);
                }, throwable -> {
                    button.setEnabled(true);
                });
    }

    @Override
    public void onFollowClick(final TextView button, RecommendData recommendData) {
        Logger.d((Object) ("onFollowClick recommendData:" + recommendData));

        if (!SocialManager2.getInstance().isThirdPartyLogin()) {
            new LoginDialog(getContext(), false).show();
            return;
        }

        UserInfo userInfo = SocialManager2.getInstance().getUserInfo();
        final int accountId = userInfo.getAccountId();
        // The follow request is sent and the button switches to the following look straight away,
        // without waiting for the reply.
        UserFollowRepository.getInstance().setFollowState(recommendData.getAccountId(), accountId, true)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(response -> {
                    // A status other than 1, or an error, undoes the change through
                    // onFollowFailed.
                    if (response.getStatus() != 1) {
                        onFollowFailed(button, recommendData);
                    }
                }, throwable -> {
                    onFollowFailed(button, recommendData);
                });

        int joinedTextColor;
        joinedTextColor = getResources().getColor(R.color.card_title_text_day);

        button.setTextColor(joinedTextColor);
        button.setText(R.string.following);
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.LOLLIPOP) {
            button.setBackgroundTintList(ColorStateList.valueOf(joinedTextColor));
        } else {
            ViewCompat.setBackgroundTintList(button, ColorStateList.valueOf(joinedTextColor));
        }

        // Status 1 is written before the reply arrives; onFollowFailed resets it to 0 if the
        // follow fails.
        recommendData.setStatus(1);
    }

    // A failed follow puts the card back to status 0 and the Follow button.
    private void onFollowFailed(TextView button, RecommendData recommendData) {
        recommendData.setStatus(0);
        FenravoUtils.setFollowState(getContext(), button, false);
    }
}
