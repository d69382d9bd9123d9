/*
 * Shows user search results in a paged list and lets the viewer follow users or open their
 * profile. search() sets the keyword and asks the presenter for the first page. Scrolling to the
 * end asks for the next page. The presenter answers through the SearchView callbacks, which append
 * rows or switch between the list and a hint panel. A follow tap flips the user's follow flag
 * locally and asks the presenter to send the change, and a returned profile screen can overwrite
 * that flag. The presenter lives from onAttach to onDetach, and the inflated root view is kept and
 * reused until detach.
 */
package in.fenravo.ui.search;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.orhanobut.logger.Logger;
import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.zhy.changeskin.SkinManager;

import in.fenravo.R;
import in.fenravo.bean.FenravoHomeTab;
import in.fenravo.data.network.entity.UserInfo2;
import in.fenravo.social.LoginDialog;
import in.fenravo.social.SocialManager2;
import in.fenravo.ui.setting.ListDividerDecoration;
import in.fenravo.ui.userCenter.UserCenterActivity;
import in.fenravo.utils.AppUtils;
import in.fenravo.utils.FenravoUtils;
import in.fenravo.utils.StatisticsHelper;
import in.fenravo.widget.CustomLinearLayoutManager;

import java.util.List;

/**
 * Search results page for users. The host activity must be an FenravoSearchActivity, because
 * showSnackbar casts to it. Results accumulate across pages until the keyword changes.
 */
public class FenravoUserSearchFragment extends FenravoSearchFragment implements SearchAdapter.ItemClickListener<UserInfo2>, SearchContract.SearchView<UserInfo2> {
    private XRecyclerView recyclerView;
    private SearchAdapter<UserInfo2> adapter;
    private ViewGroup rootView;
    private LinearLayout loadingGroup;
    private TextView loadingTag;
    /**
     * Tab this page belongs to, restored from the arguments in onCreate; its tabId picks the
     * adapter's holder type and labels the stay-time statistic.
     */
    private FenravoHomeTab tab;
    /**
     * Wall-clock times in milliseconds; onPause subtracts the resume time from the pause time to
     * get how long the page was visible.
     */
    private long lastResumeTime = 0;
    private long lastPauseTime = 0;
    /**
     * 1-based page number of the current keyword; search resets it to 1 and each load-more request
     * increments it first.
     */
    private int page = 1;
    /**
     * Keyword of the results on screen; search compares against it to skip repeated queries.
     */
    private String keyword;
    /**
     * Created in onAttach and dropped in onDetach, so each presenter call below checks for null.
     */
    private SearchContract.SearchPresenter presenter;

    @Override
    public void onFollowClick(View view, UserInfo2 followUser) {
        // The adapter reports taps on the follow button here; the tapped button view is passed on
        // so its look can be updated.
        followUser(view, followUser);
    }

    @Override
    public void onItemClick(View view, UserInfo2 fenravoItem) {
        // The adapter passes the user taken from the tapped row's tag.
        openUserCenter(view, fenravoItem);
    }

    /**
     * Bundle key "fenravo_tab" is read back in onCreate. The tab's tabId also decides which holder
     * type the adapter creates.
     */
    public static FenravoUserSearchFragment newInstance(FenravoHomeTab tab) {
        // The tab is carried in the arguments rather than a field so it can be restored from the
        // Bundle when the fragment is recreated.
        FenravoUserSearchFragment fragment = new FenravoUserSearchFragment();
        Bundle args = new Bundle();
        args.putParcelable("fenravo_tab", tab);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without arguments tab stays null, and the adapter and onPause both read tab.tabId.
        if (getArguments() != null) {
            tab = getArguments().getParcelable("fenravo_tab");
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // Callbacks of a presenter left from an earlier attach are cleared first, so that
        // presenter stops reporting to this view.
        if (presenter != null) {
            presenter.clearCallbacks();
        }

        // The presenter gets this fragment as its view and the shared TabCache instance.
        presenter = new SearchPresenter<>(this, TabCache.getInstance());
        Logger.d(tab);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        Logger.d(tab);
        // On recreation the cached root is returned as is, keeping the adapter, its loaded items
        // and the scroll position; onDetach clears it so the next attach inflates anew.
        if (rootView != null) {
            return rootView;
        }

        rootView = (ViewGroup) inflater.inflate(R.layout.fenravo_search_fragment, container, false);
        loadingGroup = (LinearLayout) rootView.findViewById(R.id.fenravo_item_loading_group);
        loadingTag = (TextView) loadingGroup.findViewById(R.id.fenravo_item_list_tag);
        recyclerView = (XRecyclerView) rootView.findViewById(R.id.fenravo_item_recycleview);
        // Only loading more at the bottom is used; pull-to-refresh is off, so onRefresh never
        // needs to do anything.
        recyclerView.setLoadMoreEnabled(true);
        recyclerView.setPullRefreshEnabled(false);
        recyclerView.setLoadingListener(new XRecyclerView.LoadingListener() {

            @Override
            public void onRefresh() {
            }

            @Override
            public void onLoadMore() {
                // The page number is raised only when a request is really sent; without a network
                // the footer shows an error and page stays as it was, so a later scroll retries
                // the same page.
                if (isReady()) {
                    if (presenter != null) {
                        // next page fenravo data
                        page++;
                        presenter.searchPage(keyword, page);
                    }
                } else {
                    recyclerView.loadMoreError(getString(R.string.network_unable));
                    showNetworkError();
                }
            }
        });
        // Applies the bar padding helper from the parent class to the list.
        applyBarPadding(recyclerView, false, true);
        CustomLinearLayoutManager layoutManager = new CustomLinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);
        // The tab must be set before this point, because the adapter uses its tabId as the view
        // type of every row.
        adapter = new SearchAdapter<>(getActivity(), tab);
        adapter.setClickListener(this);
        recyclerView.setAdapter(adapter);

        boolean night = SkinManager.getInstance().isNightMode();
        ListDividerDecoration itemDecoration = new ListDividerDecoration();
        // The divider color is picked once when the view is built: dark gray in night mode, light
        // gray otherwise.
        int color = ((night) ? Color.DKGRAY : Color.LTGRAY);
        itemDecoration.setColor(color);
        itemDecoration.setDividerSize(1);
        recyclerView.addItemDecoration(itemDecoration);

        // The list starts hidden behind the hint panel until search calls showContent.
        showLoadingHint();

        return rootView;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
    }

    @Override
    public void onResume() {
        super.onResume();
        Logger.d("");
        // Stamp read back in onPause to compute the stay time.
        lastResumeTime = System.currentTimeMillis();
    }

    @Override
    public void onPause() {
        super.onPause();
        Logger.d(tab);
        // long duration in seconds unit
        lastPauseTime = System.currentTimeMillis();
        // Integer division drops the remainder, so 2500 ms counts as 2 seconds and anything under
        // one second counts as 0.
        long seconds = (lastPauseTime - lastResumeTime) / 1000;
        StatisticsHelper.trackLabelStayTime(getContext(), tab.tabId, seconds);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        if (presenter != null) {
            presenter.clearCallbacks();
            presenter = null;
        }
        rootView = null;
        Logger.d(tab);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Logger.d(tab);
    }

    @Override
    public int getPageSize() {
        // Fixed page size of 10 reported through the view contract.
        return 10;
    }

    @Override
    public void hideLoading() {
        // The list footer is only reset while a presenter exists, which is between onAttach and
        // onDetach.
        loadingGroup.setVisibility(View.GONE);
        if (presenter != null) {
            recyclerView.reset();
        }
    }

    public void showLoadingHint() {
        loadingGroup.setVisibility(View.VISIBLE);
        // Shows the text asking for a search term; showEmptyState replaces it with the no-results
        // text.
        loadingTag.setText(R.string.search_tab_empty);
        recyclerView.setVisibility(View.GONE);
    }

    public void showContent() {
        // Both views are null-checked and only touched when their visibility actually changes.
        if (loadingGroup != null && loadingGroup.getVisibility() != View.GONE) {
            loadingGroup.setVisibility(View.GONE);
        }

        if (recyclerView != null && recyclerView.getVisibility() != View.VISIBLE) {
            recyclerView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void showLoadError() {
        if (recyclerView != null) {
            // Both loading states are closed so the footer spinner does not keep running after a
            // failed request.
            recyclerView.loadMoreComplete();
            recyclerView.refreshComplete();
        }
        // Requires the host to be FenravoSearchActivity, otherwise the cast throws
        // ClassCastException.
        showSnackbar(R.string.fenravo_tab_loading_error);
        if (adapter != null) {
            // With no rows loaded the page falls back to the search hint; otherwise the rows
            // already loaded stay on screen.
            if (adapter.getItemCount() == 0) {
                showLoadingHint();
            } else {
                adapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void showEmptyState() {
        // An empty later page leaves the earlier pages visible; the no-results text appears only
        // when nothing has been loaded for this keyword.
        if (adapter != null && adapter.getItemCount() != 0) {
            showContent();
        } else {
            showLoadingHint();
            loadingTag.setText(R.string.search_result_empty);
        }
    }

    @Override
    public void showItems(List<UserInfo2> items, int count) {
        if (recyclerView != null) {
            recyclerView.loadMoreComplete();
            recyclerView.refreshComplete();
        }

        Logger.i("putPullUpFenravoItems, size:" + items.size());
        if (adapter != null) {
            adapter.addItems(items);
        } else {
            Logger.d((Object) "fenravoSearchItemAdapter is null");
        }

        // An empty page turns off further loading, which is the contract's signal that no more
        // pages exist.
        if (items.size() <= 0) {
            recyclerView.setNoMore(true);
        }
    }


    @Override
    public void showRefreshing(boolean refreshing) {

    }

    @Override
    public void showNetworkError() {
        Toast.makeText(getContext(), R.string.network_unable, Toast.LENGTH_SHORT).show();
    }

    @Override
    public boolean isReady() {
        return AppUtils.isNetworkConnected(getContext());
    }

    @Override
    public void onCallbacksCleared() {

    }

    public void showSnackbar(int messageId) {
        FenravoSearchActivity parent = (FenravoSearchActivity) getActivity();
        parent.showSnackbar(messageId);
    }

    @Override
    public void search(String key) {
        // Repeating the current keyword only logs, so the list and page number stay as they are.
        if (key.equals(keyword)) {
            Logger.i("same search! tab:" + tab);
        } else {
            showContent();
            keyword = key;
            // A new keyword starts over: page 1, an empty adapter, then the first request.
            page = 1;
            if (adapter != null) {
                adapter.clear();
            }
            if (presenter != null) {
                presenter.search(keyword);
            }
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Logger.i("onActivityResult, requestCode:" + requestCode + ", resultCode:" + resultCode);
        // Request code 101 is the one openUserCenter starts the profile screen with.
        if (requestCode == 101
                && resultCode == Activity.RESULT_OK) {
            int accountId = data.getExtras().getInt("account_id");
            // In this result the "user_data" extra holds the follow state as a boolean, while
            // openUserCenter sends a string array under the same key.
            boolean follow = data.getExtras().getBoolean("user_data");

            List<UserInfo2> list = adapter.getItems();
            // Only the first row with a matching account id is updated; the whole list is then
            // redrawn.
            for (UserInfo2 user : list) {
                if (user.getAccountId() == accountId) {
                    user.setIsFollow(follow ? 1 : 0);
                    Logger.i("update status,  user:" + accountId);
                    break;
                }
            }
            adapter.notifyDataSetChanged();
        }
    }

    public void openUserCenter(View view, UserInfo2 user) {
        if (user == null) {
            return;
        }

        Intent intent = new Intent(getActivity(), UserCenterActivity.class);
        intent.putExtra("account_id", user.getAccountId());
        // The profile screen receives the nickname first and the image second.
        String[] info = new String[]{user.getNickName(), user.getUserImage()};
        intent.putExtra("user_data", info);
        startActivityForResult(intent, 101);
    }

    public void followUser(View v, UserInfo2 follow) {
        Logger.d((Object) ("onFollowClick follow:" + follow));
        // Following needs a signed-in user; otherwise a login dialog is shown and nothing changes.
        if (SocialManager2.getInstance().isThirdPartyLogin()) {
            // New state is the opposite of the current one: isFollow 1 gives false (unfollow), and
            // any other value gives true (follow).
            boolean follow1 = follow.getIsFollow() != 1;
            if (presenter != null) {
                presenter.follow(follow.getAccountId(), follow1);
            }
            // The row and button are updated right away without waiting for the server, and this
            // happens even when no presenter is attached.
            follow.setIsFollow(follow1 ? 1 : 0);
            FenravoUtils.setFollowState(getContext(), (TextView) v, follow1);
        } else {
            LoginDialog dialog = new LoginDialog(getContext(), false);
            dialog.show();
        }
    }
}
