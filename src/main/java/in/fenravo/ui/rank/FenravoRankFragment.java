/*
 * One ranking page. It reads its tab from the arguments, builds a presenter over the singleton
 * model, and on view creation sets up the list and asks for the ranking that matches the tab id.
 * The presenter answers through the RankViewContract methods, which switch between the list and
 * the loading group. A follow tap flips the button at once and sends a request; on failure the
 * shared followStateByAccountId map is rewritten and the adapter reapplies it. Tapping a user
 * opens UserCenterActivity, and returning from it reapplies follow states.
 */
package in.fenravo.ui.rank;

import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.ViewCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.orhanobut.logger.Logger;
import com.zhy.changeskin.SkinManager;

import in.fenravo.R;
import in.fenravo.base.BaseFragment;
import in.fenravo.bean.FenravoHomeTab;
import in.fenravo.data.network.entity.UserProfile2;
import in.fenravo.social.LoginDialog;
import in.fenravo.social.SocialManager2;
import in.fenravo.ui.setting.ListDividerDecoration;
import in.fenravo.ui.userCenter.UserCenterActivity;
import in.fenravo.utils.AppConstants;
import in.fenravo.utils.AppUtils;
import in.fenravo.widget.CustomLinearLayoutManager;

import java.util.List;

public class FenravoRankFragment extends BaseFragment implements RankAdapter.RankItemListener, RankContract.RankViewContract {
    private FenravoHomeTab tab;
    private XRecyclerView recyclerView;
    private View loadingView;
    private RankAdapter adapter;
    private RankPresenterImpl presenter;

    /**
     * Passing the tab through the argument bundle lets the platform recreate the fragment with the
     * same tab; tab is read in onCreate and must not be null.
     */
    public static FenravoRankFragment newInstance(FenravoHomeTab tab) {
        FenravoRankFragment fragment = new FenravoRankFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable("fenravo_tab", tab);
        fragment.setArguments(bundle);
        return fragment;
    }

    public FenravoRankFragment() {
        Logger.d("");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            tab = getArguments().getParcelable("fenravo_tab");
        }
        // Initialised before the presenter because the presenter's constructor reads the signed-in
        // account id from SocialManager2.
        SocialManager2.getInstance().init(getActivity());
        presenter = new RankPresenterImpl(this, RankModelImpl.getInstance());
    }

    @Override
    public void onDestroy() {
        // Detaches the view and model so replies that arrive after destruction no longer reach
        // this fragment.
        presenter.clearCallbacks();
        super.onDestroy();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View result = inflater.inflate(R.layout.fragment_fenravo_rank, container, false);
        initRecycler(result);
        // Runs on every view creation, so a rebuilt view fetches the ranking again.
        subscribeRankForTab();
        return result;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    private void subscribeRankForTab() {
        Logger.d("subscribeRankItems tab:" + tab.tabId);
        // 113 is the weekly tab, 114 the daily tab
        if (tab.tabId == 113) {
            presenter.loadRankItems(2);
        } else if (tab.tabId == 114) {
            presenter.loadRankItems(1);
        }
    }

    private void initRecycler(View root) {
        recyclerView = (XRecyclerView) root.findViewById(R.id.fenravo_recycler);
        recyclerView.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {

            }

            @Override
            public void onLoadMore() {

            }
        });
        CustomLinearLayoutManager layoutManager = new CustomLinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);
        adapter = new RankAdapter(getActivity());
        adapter.setListener(this);
        adapter.setTabType(tab.tabId);
        recyclerView.setAdapter(adapter);
        // The divider is light gray in the day theme and dark gray at night, with size 1.
        boolean isDayTheme = !SkinManager.getInstance().isNightMode();
        ListDividerDecoration itemDecoration = new ListDividerDecoration();
        int grayColor = isDayTheme ? Color.LTGRAY : Color.DKGRAY;
        itemDecoration.setColor(grayColor);
        itemDecoration.setDividerSize(1);
        recyclerView.addItemDecoration(itemDecoration);
        recyclerView.setLoadMoreEnabled(false);

        loadingView = root.findViewById(R.id.loading_group);
    }

    @Override
    public void showLoading() {
        // Uses the list's pull-to-refresh header as the progress indicator and hides the separate
        // loading group.
        recyclerView.refresh();
        loadingView.setVisibility(View.GONE);
    }

    @Override
    public void showContent() {
        // Runs after the rows have arrived. If the adapter is still empty, the list is hidden and
        // the loading group is shown in its place.
        if (adapter.getItemCount() > 0) {
            recyclerView.refreshComplete();
            recyclerView.setVisibility(View.VISIBLE);
            loadingView.setVisibility(View.GONE);
        } else {
            recyclerView.setVisibility(View.GONE);
            loadingView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void showError() {
        recyclerView.setVisibility(View.GONE);
        loadingView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onFollowFailed(int followId, boolean follow) {
        // Stores the state from before the tap, !follow, for this account. refreshFollowStates
        // then resets every row with that account from the map, which undoes the flip made in
        // onFollowClick. For example, a failed follow (follow true) stores false.
        AppConstants.followStateByAccountId.put(followId, !follow);
        adapter.refreshFollowStates();
    }

    @Override
    public void showRankUsers(List<UserProfile2> users) {
        if (users != null && users.size() > 0) {
            adapter.setItems(users);
            // Once a non-empty ranking arrives, pulling to refresh is turned off.
            recyclerView.setPullRefreshEnabled(false);
        }
        // Stops the header animation even when the result is null or empty.
        recyclerView.refreshComplete();
        recyclerView.loadMoreComplete();
    }

    @Override
    public void onCallbacksCleared() {

    }

    @Override
    public void onNetworkUnavailable() {
        Toast.makeText(getContext(), R.string.network_unable, Toast.LENGTH_SHORT).show();
    }

    @Override
    public boolean isReady() {
        // Readiness means only that the network is connected; the presenter checks it before every
        // request.
        return AppUtils.isNetworkConnected(getContext());
    }

    @Override
    public void onFollowClick(View followBtn, UserProfile2 rank) {
        // Without a third-party login, only the login dialog is shown and no state changes.
        if (SocialManager2.getInstance().isThirdPartyLogin()) {
            Logger.d("onFollowClick rank.getAccountId:" + rank.getAccountId());
            // Sends the opposite of the current flag, which is read before the button and model
            // are flipped below.
            presenter.toggleFollow(rank.getAccountId(), !rank.isFollow());
            TextView view = (TextView) followBtn;
            if (!rank.isFollow()) {
                //已关注
                int color = getResources().getColor(R.color.card_title_text_day);
                view.setTextColor(color);
                view.setText(R.string.following);
                // Only API 21 exactly uses the View method; every other level goes through
                // ViewCompat.
                if (Build.VERSION.SDK_INT == Build.VERSION_CODES.LOLLIPOP) {
                    view.setBackgroundTintList(ColorStateList.valueOf(color));
                } else {
                    ViewCompat.setBackgroundTintList(view, ColorStateList.valueOf(color));
                }
            } else {
                //关注
                int color = getResources().getColor(R.color.colorPrimary);
                view.setTextColor(color);
                view.setText(R.string.follow);
                if (Build.VERSION.SDK_INT == Build.VERSION_CODES.LOLLIPOP) {
                    view.setBackgroundTintList(ColorStateList.valueOf(color));
                } else {
                    ViewCompat.setBackgroundTintList(view, ColorStateList.valueOf(color));
                }
            }
            // The flag is flipped last so that the branches above read the state from before the
            // tap. rank is the same object the adapter holds, so a later rebind shows the new
            // state.
            rank.setFollow(!rank.isFollow());
        } else {
            LoginDialog loginDialog = new LoginDialog(getContext(), false);
            loginDialog.show();
        }
    }

    @Override
    public void onUserClick(View followBtn, UserProfile2 rank) {
        Logger.d("onUserClick rank:" + rank);
        Intent intent = new Intent(getActivity(), UserCenterActivity.class);
        intent.putExtra("account_id", rank.getAccountId());
        // The array holds the nickname first, then the display image.
        intent.putExtra("user_data", new String[]{rank.getNickName(), rank.getDisplayImage()});
        // Request code 1 is matched in onActivityResult to reapply follow states that may have
        // changed on the user page.
        startActivityForResult(intent, 1);
    }

    public FenravoHomeTab getTab() {
        return tab;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Logger.d("onActivityResult requestCode:" + requestCode);
        // The result code is ignored, so any return from the user page reapplies follow states.
        if (1 == requestCode) {
            adapter.refreshFollowStates();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
}
