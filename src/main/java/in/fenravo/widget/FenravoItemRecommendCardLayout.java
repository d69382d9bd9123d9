/*
 * Shows recommended labels or authors as a horizontal strip and handles taps on the strip's
 * entries. onFinishInflate finds the views, records the inflated title text and registers this
 * view as the adapter's click listener, so it must run before onCardShown. Each bind picks the
 * title from the recommend type, refreshes night-mode colours and hands the entries to the
 * adapter, which then calls back into onItemClick, onJoinClick or onFollowClick. Joining a label
 * changes the button only after the server replies with status 1. Following a user changes the
 * button at once and rolls it back through onFollowFailed if the reply is not 1 or the request
 * fails.
 */
package in.fenravo.widget;

import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.os.Build;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.LinearLayoutManager;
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
import in.fenravo.utils.AppUtils;
import in.fenravo.utils.FenravoUtils;

import java.util.List;

import rx.android.schedulers.AndroidSchedulers;

public class FenravoItemRecommendCardLayout extends LinearLayout implements CardActionListener, RecommendClickListener {

    private RecyclerView recycler;
    private TextView title;
    private RecommendAdapter adapter;
    private View layout;

    /**
     * The last RecommendItem bound; it is assigned only after the type check in onCardShown.
     */
    private RecommendItem item;

    /**
     * Title text as inflated, kept so that a reused view can return to it after showing the
     * hot-author title.
     */
    private CharSequence defaultTitle;

    public FenravoItemRecommendCardLayout(Context context) {
        this(context, null);
    }

    public FenravoItemRecommendCardLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FenravoItemRecommendCardLayout(Context context, AttributeSet attrs, int defStyle) {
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

        recycler = (RecyclerView) findViewById(R.id.recommend_recycler);

        adapter = new RecommendAdapter(getContext());
        adapter.setClickListener(this);
        recycler.setAdapter(adapter);
        LinearLayoutManager layoutManger = new CustomLinearLayoutManager(getContext());
        // This card is the only recommend layout here that sets a horizontal orientation on its
        // layout manager.
        layoutManger.setOrientation(LinearLayoutManager.HORIZONTAL);
        recycler.setLayoutManager(layoutManger);

        ItemSpacingDecoration decoration = new ItemSpacingDecoration(AppUtils.dpToPx(8.0F), 0,
                AppUtils.dpToPx(8.0F), 0);
        recycler.addItemDecoration(decoration);
    }


    @Override
    public void onCardShown(int position, FenravoItem item, boolean syncing, boolean errorState, int payloadConstant) {
        if (!(item instanceof RecommendItem)) {
            return;
        }

        this.item = (RecommendItem) item;

        // Type 2 switches the title to hot authors. Other types restore the title from the layout.
        if (this.item.getRecommendType() == 2) {
            title.setText(R.string.hot_author);
        } else {
            title.setText(defaultTitle);
        }

        List<RecommendData> recommendDataList = this.item.getRecommendList();
        Logger.d((Object) ("bindFenravoItem recommendDataList size:"+ recommendDataList.size()));

        updateTheme();

        adapter.setData(recommendDataList, this.item.getRecommendType());
    }

    /**
     * Picks the background drawable and the title colour from the skin manager's night mode flag.
     * Because it runs on each bind, a mode change appears when the view is next bound.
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


    @Override
    public void onItemClick(int viewType, RecommendData recommendData) {
        Logger.d((Object) ("onItemClick recommendData:"+ recommendData));

        // In this card, viewType 0 opens a label and 2 opens a user page; any other value does
        // nothing. The list layout uses 1 and 3 for the same two actions.
        if (viewType == 0) {
            Intent intent = new Intent(getContext(), FenravoLabelDetailActivity.class);
            // The label handed to the detail screen carries the entry's id, name and image.
            Label label = new Label(recommendData.getLabelId(), recommendData.getLabelName());
            label.setLabelImage(recommendData.getLabelImage());
            intent.putExtra("fenravo_label", label);
            getContext().startActivity(intent);
        } else if (viewType == 2) {
            UserCenterActivity.start(getContext(), recommendData.getAccountId(), recommendData.getNickName(), recommendData.getUserImage(), false);
        }
    }

    @Override
    public void onJoinClick(final TextView button, int viewType, final RecommendData recommendData) {
        Logger.d((Object) ("onJoinClick recommendData:"+ recommendData));

        // Without a third-party login only the login dialog is shown and no request is sent.
        if (!SocialManager2.getInstance().isThirdPartyLogin()) {
            LoginDialog dialog = new LoginDialog(getContext(),false);
            dialog.show();

            return;
        }

        // User info is read only after the login check has passed.
        final UserInfo userInfo = SocialManager2.getInstance().getUserInfo();
        // The button switches to the joined state only once the server confirms the join. If the
        // request fails, the button is enabled again and nothing else changes.
        // Disabling the button keeps a second tap from sending another join request.
        button.setEnabled(false);
        // The first argument is the fixed value 1 and the label id comes from the tapped entry.
        // Replies are handled on the main thread because both handlers change the button.
        ExploreRepositoryImpl.getInstance().postLabelAction(1, userInfo.getAccountId(), recommendData.getLabelId())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(response -> {
                    // Any status other than 1 counts as a refusal.
                    if (response.getStatus() != 1) {
                        button.setEnabled(true);
                        return;
                    }

                    int joinedTextColor;
                    // The joined colour is the day title colour in both night and day mode.
                    joinedTextColor = getContext().getResources().getColor(R.color.card_title_text_day);
                    button.setTextColor(joinedTextColor);
                    button.setText(R.string.label_following);
                    // Only viewType 1 also gets its background tinted.
                    if (viewType == 1) {

                        // On API 21 exactly, the view's own tint setter is called; every other
                        // level goes through ViewCompat.
                        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.LOLLIPOP) {
                            button.setBackgroundTintList(ColorStateList.valueOf(joinedTextColor));
                        } else {
                            ViewCompat.setBackgroundTintList(button, ColorStateList.valueOf(joinedTextColor));
                        }
                    }

                    // The entry gets status 1 only after success, so the data matches what the
                    // button shows.
                    recommendData.setStatus(1);
                }, throwable -> {
                    button.setEnabled(true);
                });
    }

    @Override
    public void onFollowClick(final TextView button, RecommendData recommendData) {
        Logger.d((Object) ("onFollowClick recommendData:"+ recommendData));

        if (!SocialManager2.getInstance().isThirdPartyLogin()) {
            LoginDialog dialog = new LoginDialog(getContext(),false);
            dialog.show();

            return;
        }

        UserInfo userInfo = SocialManager2.getInstance().getUserInfo();
        final int accountId = userInfo.getAccountId();
        // The request is sent first, and the button switches to the following look right away
        // without waiting for the reply.
        UserFollowRepository.getInstance().setFollowState(recommendData.getAccountId(), accountId,true)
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

        // Status 1 is stored before the reply arrives; onFollowFailed resets it to 0 if the follow
        // does not go through.
        recommendData.setStatus(1);
    }

    // A failed follow puts the card back to status 0 and the Follow button.
    private void onFollowFailed(TextView button, RecommendData recommendData) {
        recommendData.setStatus(0);
        FenravoUtils.setFollowState(getContext(), button, false);
    }
}
