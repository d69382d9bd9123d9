/*
 * Shows full item search results in a paged list and handles the item card actions: opening
 * details, sharing, authors, media and inline video. search resets paging and the adapter, then
 * asks a presenter backed by the item cache for page 1. Scrolling to the end asks for later pages.
 * A YouTube tap adds a player fragment into the card's container and hides the card cover.
 * restoreCover later removes the player and shows the cover again, using the container id and
 * views saved in shared fields.
 */
package in.fenravo.ui.search;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.orhanobut.logger.Logger;

import in.fenravo.R;
import in.fenravo.bean.FenravoHomeTab;
import in.fenravo.bean.FenravoItem;
import in.fenravo.social.share.JokeShareDialog;
import in.fenravo.ui.detail.FenravoDetailActivity;
import in.fenravo.ui.home.FenravoItemAdapter;
import in.fenravo.ui.home.ItemActionListener;
import in.fenravo.ui.home.ShowFenravoCardActivty;
import in.fenravo.ui.userCenter.UserCenterActivity;
import in.fenravo.ui.youtube.YoutubeVideoFragment;
import in.fenravo.utils.AppUtils;
import in.fenravo.utils.StatisticsHelper;
import in.fenravo.widget.CustomLinearLayoutManager;

import java.util.List;

public class FenravoSummarySearchFragment extends FenravoSearchFragment implements
        ItemActionListener, SearchContract.SearchView<FenravoItem> {

    private LinearLayout loadingGroup;

    private TextView tagText;

    private XRecyclerView recyclerView;

    private SearchAdapter adapter;

    private ViewGroup rootView;

    private SearchContract.SearchPresenter presenter;

    private FenravoHomeTab tab;

    private String keyword;

    /**
     * Player fragment of the active inline video, or null when none is playing.
     */
    private YoutubeVideoFragment videoFragment;

    /**
     * Container holding the active player; 0 means no player is active, and restoreCover uses this
     * to decide whether to act.
     */
    private int videoContainerId;

    /**
     * Card views hidden while a video plays, kept so restoreCover can show them again.
     */
    private View videoCover;

    private View videoInfo;

    /**
     * Number of the last requested result page, reset to 1 by search and raised by each load-more
     * step before the request.
     */
    private int page = 1;

    public static FenravoSummarySearchFragment newInstance(FenravoHomeTab tab) {
        FenravoSummarySearchFragment fragment = new FenravoSummarySearchFragment();
        Bundle args = new Bundle();
        args.putParcelable("fenravo_tab", tab);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            tab = getArguments().getParcelable("fenravo_tab");
        }
    }

    /**
     * Any earlier presenter has its callbacks cleared before it is replaced, so only the new one
     * reports to this view.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (presenter != null) {
            presenter.clearCallbacks();
        }
        presenter = new SearchPresenter<>(this, FenravoItemCache.getInstance());
        Logger.d(tab);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        Logger.d(tab);
        // The inflated view is reused until onDetach clears it, so results survive view recreation
        // while attached.
        if (rootView != null) {
            return rootView;
        }
        rootView = (ViewGroup) inflater.inflate(R.layout.fenravo_search_fragment, container, false);
        loadingGroup = (LinearLayout) rootView.findViewById(R.id.fenravo_item_loading_group);
        tagText = (TextView) loadingGroup.findViewById(R.id.fenravo_item_list_tag);

        recyclerView = (XRecyclerView) rootView.findViewById(R.id.fenravo_item_recycleview);
        recyclerView.setLoadMoreEnabled(true);
        recyclerView.setPullRefreshEnabled(false);
        recyclerView.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {
            }

            @Override
            public void onLoadMore() {
                // Offline, the page number stays unchanged and the footer shows an error, so a
                // retry asks for the same page.
                if (isReady()) {
                    if (presenter != null) {
                        page++;
                        presenter.searchPage(keyword, page);
                    }
                } else {
                    recyclerView.loadMoreError(getString(R.string.network_unable));
                    showNetworkError();
                }
            }
        });
        applyBarPadding(recyclerView, false, true);

        CustomLinearLayoutManager layout = new CustomLinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layout);

        // Set up blank space between items
        recyclerView.addItemDecoration(new FenravoItemAdapter.ItemSpacingDecoration(
                getResources().getDimensionPixelSize(R.dimen.fenravo_item_empty_spacing)));

        adapter = new SearchAdapter<>(getActivity(), tab);
        adapter.setItemListener(this);
        recyclerView.setAdapter(adapter);

        // With no offscreen cache and no pooled views of types 3 and 5, rows of those types are
        // created fresh instead of being reused.
        recyclerView.setItemViewCacheSize(0);
        recyclerView.getRecycledViewPool().setMaxRecycledViews(3, 0);
        recyclerView.getRecycledViewPool().setMaxRecycledViews(5, 0);

        showSearchHint();
        return rootView;
    }

    @Override
    public void onPause() {
        super.onPause();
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
    public int getPageSize() {
        // Results are requested 10 at a time.
        return 10;
    }

    @Override
    public void hideLoading() {
        loadingGroup.setVisibility(View.GONE);
        // The footer is reset only while a presenter is attached.
        if (presenter != null) {
            recyclerView.reset();
        }
    }

    public void showSearchHint() {
        loadingGroup.setVisibility(View.VISIBLE);
        tagText.setText(R.string.search_summary_empty);
        recyclerView.setVisibility(View.GONE);
    }

    public void showResults() {
        if (loadingGroup != null && loadingGroup.getVisibility() != View.GONE) {
            loadingGroup.setVisibility(View.GONE);
        }
        if (recyclerView != null && recyclerView.getVisibility() != View.VISIBLE) {
            recyclerView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void showLoadError() {
        // Spinners are stopped first so load-more can fire again. With no items the hint returns;
        // otherwise current rows are kept.
        if (recyclerView != null) {
            recyclerView.loadMoreComplete();
            recyclerView.refreshComplete();
        }
        showSnackbar(R.string.fenravo_tab_loading_error);
        if (adapter != null) {
            if (adapter.getItemCount() == 0) {
                showSearchHint();
            } else {
                adapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void showEmptyState() {
        // An empty later page leaves existing results visible. Only an empty adapter shows the
        // no-results text.
        if (adapter != null && adapter.getItemCount() != 0) {
            showResults();
        } else {
            showSearchHint();
            tagText.setText(R.string.search_result_empty);
        }
    }

    @Override
    public void showItems(List<FenravoItem> items, int count) {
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
        // An empty page marks the list as finished, which stops further load-more requests.
        if (items.size() <= 0) {
            recyclerView.setNoMore(true);
        }
    }

    @Override
    public void showRefreshing(boolean active) {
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

    /**
     * Requires the host activity to be FenravoSearchActivity; any other host fails the cast.
     */
    public void showSnackbar(int messageId) {
        ((FenravoSearchActivity) getActivity()).showSnackbar(messageId);
    }

    @Override
    public void search(String keyWords) {
        // Repeats of the current keyword are ignored, so a tab switch that resends the same
        // keyword keeps the loaded pages.
        if (keyWords.equals(keyword)) {
            Logger.i("same search! tab:" + tab);
            return;
        }
        showResults();
        keyword = keyWords;
        // A new keyword restarts at page 1 with a cleared adapter before the first request.
        page = 1;
        Logger.i("doSearch: " + keyword);
        if (adapter != null) {
            adapter.clear();
        }
        if (presenter != null) {
            presenter.search(keyword);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Logger.i("onActivityResult, requestCode:" + requestCode + ", resultCode:" + resultCode);
    }

    @Override
    public void onItemOpen(int position, FenravoItem item, boolean like) {
        // Any playing list video is released before the detail screen opens.
        StatisticsHelper.trackDetailPage(getContext(), item.fenravoId);
        fm.jiecao.jcvideoplayer_lib.JCVideoPlayer.releaseAllVideos();
        // Opens the detail screen with the tab id, the item position and the like flag as
        // "fenravo_comment_btn".
        Intent i = new Intent(getContext(), FenravoDetailActivity.class);
        // tab must have been set through newInstance; tab.tabId is read directly.
        i.putExtra("fenravo_tab", tab.tabId);
        i.putExtra("fenravo_index", position);
        i.putExtra("fenravo_comment_btn", like);
        startActivity(i);
    }

    @Override
    public void onItemAction(int position, FenravoItem item, int type) {
        // Card actions are passed to the presenter with their type code and are dropped after
        // onDetach has cleared it.
        if (presenter != null) {
            presenter.postItemAction(item, type);
        }
    }

    @Override
    public void onItemReview(int position, FenravoItem item, int reviewAction) {
    }

    @Override
    public void onItemShareClick(View view, int position, FenravoItem item) {
        // Show share dialog
        new JokeShareDialog.Builder((Activity) getContext()).bindItem(item).build().show();
    }

    @Override
    public void onYoutubeClick(int containerId, FenravoItem item, View cover, View item_info) {
        String videoId = item.mediaUrl.substring("https://youtu.be/".length());
        // Any player already open on another card is removed and that card's cover restored, so at
        // most one inline video exists at a time.
        restoreCover(true);

        // Hide covers to show video
        cover.setVisibility(View.GONE);
        item_info.setVisibility(View.GONE);

        // Hide the cover, add video fragment
        videoFragment = YoutubeVideoFragment.newInstance();
        this.getChildFragmentManager().beginTransaction()
                .add(containerId, videoFragment)
                .commit();
        // The id is set on the new instance right after commit, which only schedules the add.
        videoFragment.setVideoId(videoId);
        videoFragment.setPauseListener(new YoutubeVideoFragment.PauseListener() {
            @Override
            public void onPlayerPaused() {
                // Pausing the player tears it down and shows the cover again.
                restoreCover(true);
            }
        });

        // These fields let restoreCover find and remove this player and undo the hidden views.
        videoContainerId = containerId;
        videoCover = cover;
        videoInfo = item_info;
    }

    @Override
    public void onItemMediaClick(int position, FenravoItem item, View view, Rect visibleBounds) {
        ShowFenravoCardActivty.startWithPoster(getActivity(), item, view, visibleBounds);
    }

    @Override
    public void onYoutubeDetached() {
        // While the player is fullscreen the detach is ignored and the player is left in place;
        // otherwise it is removed and the cover restored.
        if (videoFragment != null && videoFragment.isFullscreen()) {
            return;
        } else {
            restoreCover(true);
        }
    }

    @Override
    public void onEnterFullscreen() {
    }

    @Override
    public void onQuitFullscreen() {
    }

    @Override
    public void onItemSelectChanged(FenravoItem item, boolean selected) {
    }

    @Override
    public void onItemRemoved(FenravoItem item) {
    }

    @Override
    public void onAuthorClick(int accountId, String userName, String userIcon) {
        UserCenterActivity.start(getContext(), accountId, userName, userIcon, false);
    }

    @Override
    public void onItemImageClick(FenravoItem item, int adapterPosition, View imageView) {
        ShowFenravoCardActivty.startWithIndex(getContext(), item, adapterPosition, tab.tabId);
    }

    private void restoreCover(boolean destroyFrag) {
        // Does nothing when no player is active. With destroyFrag false, only the cover views and
        // fields are reset.
        if (videoContainerId != 0) {
            if (destroyFrag) {
                Fragment fragment = this.getChildFragmentManager().findFragmentById(videoContainerId);
                if (fragment != null) {
                    this.getChildFragmentManager().beginTransaction().remove(fragment).commit();
                }
            }
            videoCover.setVisibility(View.VISIBLE);
            videoInfo.setVisibility(View.VISIBLE);
            // Resetting the id to 0 marks that no player is active, so a second call does nothing.
            videoContainerId = 0;
            videoFragment = null;
        }
    }
}
