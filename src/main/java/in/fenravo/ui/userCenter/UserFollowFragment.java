/*
 * Shows one paged list of users: either the accounts a user follows or that user's fans, depending
 * on the tab passed in. It also lets the signed-in user follow or unfollow entries. It acts as the
 * view of a presenter: loadFollowItems asks for a page of 30 users, and the presenter calls back
 * into showFollows, showLoadResult, showLoadFailed and setLoading. The page counter moves forward
 * only when a page brings items. Follow taps update the row at once and ask the presenter to
 * change the state, while onFollowFailed turns the item flag back if that request fails. Rows open
 * the user center, and returning from it on the fans tab reloads from page 1.
 */
package in.fenravo.ui.userCenter;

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

import com.orhanobut.logger.Logger;
import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.zhy.changeskin.SkinManager;

import in.fenravo.R;
import in.fenravo.base.BaseFragment;
import in.fenravo.bean.FenravoHomeTab;
import in.fenravo.data.network.entity.UserInfo3;
import in.fenravo.social.LoginDialog;
import in.fenravo.social.SocialManager2;
import in.fenravo.ui.setting.ListDividerDecoration;
import in.fenravo.utils.AppUtils;
import in.fenravo.widget.CustomLinearLayoutManager;

import java.util.List;

public class UserFollowFragment extends BaseFragment implements UserFollowAdapter.FollowListener,
        FollowContract.FollowListView
{
    private UserFollowPresenter presenter;

	private UserFollowAdapter adapter;
	private XRecyclerView recyclerView;
	private View loadingGroup;
	private TextView emptyText;
	/**
	 * Next page to request, starting at 1; raised by showFollows after each non-empty page and
	 * reset to 1 by onActivityResult.
	 */
	private int page = 1;

	private int accountId;
	private FenravoHomeTab homeTab;

	public UserFollowFragment()
	{
		Logger.d("");
	}

	/**
	 * Both values go into the arguments; homeTab must not be null, because initViews and
	 * loadFollowItems read its tabId.
	 */
	public static UserFollowFragment newInstance(int accountId, FenravoHomeTab homeTab)
	{
		UserFollowFragment fragment = new UserFollowFragment();
		Bundle args = new Bundle();
		args.putInt("account_id", accountId);
		args.putParcelable("fenravo_tab", homeTab);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getArguments() != null)
		{
            accountId = getArguments().getInt("account_id");
            homeTab = getArguments().getParcelable("fenravo_tab");
		}
        Logger.d((Object) ("onCreate userId:" + accountId + " fenravoHomeTab:" + homeTab));

        // SocialManager2 is initialized with the host activity here; its login state later decides
        // the follow action and the empty-list text.
        SocialManager2.getInstance().init(getActivity());
        presenter = new UserFollowPresenter(this, UserFollowRepository.getInstance());
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_user_follow, container, false);
		initViews(view);
		// The first page is requested only after initViews, so the presenter's callbacks find the
		// adapter and recycler already set up.
		loadFollowItems();

		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	// tab ids: 111 following, 112 fans
	private void loadFollowItems()
	{
		Logger.d((Object) ("subscribeFollowItems page:" + page + " tab:" + homeTab.tabId));
		// A tab id other than these two loads nothing.
		if (homeTab.tabId == 111) {
            presenter.loadFollowingItems(accountId, page, 30);
		} else if (homeTab.tabId == 112) {
            presenter.loadFansItems(accountId, page, 30);
		}
	}

    private void initViews(View view)
	{
        recyclerView = (XRecyclerView) view.findViewById(R.id.user_follow_recycler);
        // Pull-to-refresh is off, so further pages come only through load-more here.
        recyclerView.setPullRefreshEnabled(false);
        recyclerView.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {

            }

            @Override
            public void onLoadMore() {
                // Without a network connection the footer shows the error text and a toast
                // appears. page is not changed, so the same page is tried on the next scroll.
                if (isReady()) {
                    if (presenter != null) {
                        loadFollowItems();
                    }
                } else {
                    recyclerView.loadMoreError(getString(R.string.network_unable));
                    showNetworkError();
                }
            }
        });

        CustomLinearLayoutManager layoutManager = new CustomLinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);

        adapter = new UserFollowAdapter(getActivity());
        adapter.setListener(this);
        adapter.setTabType(homeTab.tabId);
        recyclerView.setAdapter(adapter);

        boolean isNightMode = SkinManager.getInstance().isNightMode();
        ListDividerDecoration divider = new ListDividerDecoration();
        // Divider color follows the night-mode setting as read once when the views are built.
        divider.setColor(isNightMode ? Color.DKGRAY : Color.LTGRAY);
        divider.setDividerSize(1);
        recyclerView.addItemDecoration(divider);

        loadingGroup = view.findViewById(R.id.follow_loading_group);
        emptyText = (TextView) view.findViewById(R.id.follow_list_empty);
    }

    @Override
    public void showLoading() {
        recyclerView.reset();

        // Resets the recycler and hides the empty-state group; it shows no spinner of its own.
        loadingGroup.setVisibility(View.GONE);
    }

    @Override
    public void showLoadResult() {
        Logger.d((Object) "showLoadResult");
        // The empty group replaces the list only when the adapter holds no items at all, counting
        // every page loaded so far.
        if (adapter.getItems().size() > 0) {
            recyclerView.refreshComplete();
            recyclerView.setVisibility(View.VISIBLE);
            loadingGroup.setVisibility(View.GONE);

        } else {
            recyclerView.setVisibility(View.GONE);
            loadingGroup.setVisibility(View.VISIBLE);

            // 为空时显示不同的提示语
            if (SocialManager2.getInstance().isThirdPartyLogin()) {
                if (homeTab.tabId == 111) {
                    emptyText.setText(R.string.fenravo_follow_empty);
                } else {
                    emptyText.setText(R.string.fenravo_fans_empty);
                }
            } else {
                emptyText.setText(R.string.use_after_login);
            }
        }
    }

    @Override
    public void showLoadFailed()
    {
        // Unlike showLoadResult, this always hides the list, even when items are loaded.
        recyclerView.setVisibility(View.GONE);
        loadingGroup.setVisibility(View.VISIBLE);

        // 为空时显示不同的提示语
        if (SocialManager2.getInstance().isThirdPartyLogin()) {
            if (homeTab.tabId == 111) {
                emptyText.setText(R.string.fenravo_follow_empty);
            } else {
                emptyText.setText(R.string.fenravo_fans_empty);
            }
        } else {
            emptyText.setText(R.string.use_after_login);
        }
    }

    @Override
    public void setLoading(boolean active)
    {
        // Only the end of loading refreshes the adapter; nothing is redrawn when loading starts.
        if (!active) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onFollowFailed(int followId, boolean addFollow)
    {
        // Every item with the failed account id gets the opposite of the requested state back,
        // with no redraw here. Example: a failed follow (addFollow true) sets the flag back to
        // false.
        for (UserInfo3 follow : adapter.getItems()) {
            if (follow.getAccountId() == followId) follow.setFollow(!addFollow);
        }
    }

    @Override
    public void showFollows(List<UserInfo3> followItems, int requestPage)
    {
        // Page 1 replaces the list, and later pages append to it.
        if (requestPage == 1) {
            adapter.clear();
        }
        if (followItems.size() > 0) {
            adapter.addItems(followItems);
        }
        Logger.d((Object) ("putFollowItems followItems:" + followItems.size() + " requestPage:" + requestPage + " page:" + page));

        if (recyclerView != null) {
            recyclerView.loadMoreComplete();

            // page advances only inside this null check. An empty page ends paging, and load-more
            // stays off until onActivityResult turns it back on. Example: pages 1 and 2 return 30
            // items each and page becomes 3; page 3 returns none, so page stays 3 and scrolling
            // sends no more requests.
            if (followItems.size() <= 0) {
                recyclerView.setNoMore(true);
                recyclerView.setLoadMoreEnabled(false);
            } else {
                page++;
            }
        }
    }

    @Override
    public void onCallbacksCleared() {

    }		

	@Override
	public void showNetworkError() {
		Toast.makeText(getContext(), R.string.network_unable, Toast.LENGTH_SHORT).show();
	}

    @Override
    public boolean isReady() {
        // Readiness means only that the device has a network connection.
        return AppUtils.isNetworkConnected(getContext());
    }

	@Override
	public void onFollowClick(View itemView, UserInfo3 followItem) {
		// Only signed-in users can follow; others get a login dialog and nothing changes.
		if (SocialManager2.getInstance().isThirdPartyLogin())
        {
            Logger.d((Object) ("onFollowClick userId:" + accountId + " follow.getAccountId:" + followItem.getAccountId()));

            // The request asks for the opposite of the current flag and is sent before the row
            // changes. Example: an unfollowed user (flag false) sends toggleFollow(id, true), the
            // button switches to the following text in the day title color, and the flag becomes
            // true.
            presenter.toggleFollow(followItem.getAccountId(), !followItem.isFollow());

            TextView followView = (TextView) itemView;
            if (!followItem.isFollow()) {
                int color = getResources().getColor(R.color.card_title_text_day);
                followView.setTextColor(color);
                followView.setText(R.string.following);
                // On API level 21 the tint is set through the view's own method; other levels go
                // through ViewCompat.
                if (Build.VERSION.SDK_INT == Build.VERSION_CODES.LOLLIPOP) {
                    followView.setBackgroundTintList(ColorStateList.valueOf(color));
                } else {
                    ViewCompat.setBackgroundTintList(followView, ColorStateList.valueOf(color));
                }
            } else {
                int color = getResources().getColor(R.color.colorPrimary);
                followView.setTextColor(color);
                followView.setText(R.string.follow);
                if (Build.VERSION.SDK_INT == Build.VERSION_CODES.LOLLIPOP) {
                    followView.setBackgroundTintList(ColorStateList.valueOf(color));
                } else {
                    ViewCompat.setBackgroundTintList(followView, ColorStateList.valueOf(color));
                }
            }
            // Flipping the flag last keeps the checks above reading the state from before the tap.
            followItem.setFollow(!followItem.isFollow());

		} else {
			new LoginDialog(getContext(), false).show();
		}
	}

    @Override
	public void onItemClick(View view, UserInfo3 follow) {
		Logger.d((Object) ("onItemClick follow:" + follow));

		Intent intent = new Intent(getActivity(), UserCenterActivity.class);
		intent.putExtra("account_id", follow.getAccountId());
		// The profile screen gets the nick name and image as a two-element array, in that order.
		intent.putExtra("user_data", new String[] {follow.getNickName(), follow.getUserImage()});
		// Only the fans tab waits for a result, using request code 1, which onActivityResult turns
		// into a reload.
		if (homeTab.tabId == 112) {
			startActivityForResult(intent, 1);
		} else {
			startActivity(intent);
		}
	}

    public FenravoHomeTab getHomeTab() {
        return homeTab;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Logger.d((Object) ("onActivityResult requestCode:" + requestCode));
        // Any result for request code 1 restarts paging, whatever its result code: page goes back
        // to 1, no-more is cleared and load-more enabled. Page 1 is then fetched, and showFollows
        // replaces the list.
        if (1 == requestCode) {
            page = 1;
            recyclerView.setNoMore(false);
            recyclerView.setLoadMoreEnabled(true);
            loadFollowItems();
        }

        super.onActivityResult(requestCode, resultCode, data);
    }
}
