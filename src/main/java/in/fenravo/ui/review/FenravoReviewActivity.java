/*
 * Runs the review screen, where a SlidingViewPager shows one FenravoReviewFragment per item of the
 * presenter's current batch. Loading, empty and content states are switched through the ReviewView
 * callbacks. ReviewPresenterImpl loads batches for the account id taken from the intent and, after
 * certain review actions, calls showNextPage. That method either moves one page on or, past the
 * last item, shows loading and asks for the next batch; dragging past the last page triggers the
 * same load. currentPosition and lastPosition track the visible page and the page just left, so
 * the video on the page left is paused and the complain action reports the visible item.
 */
package in.fenravo.ui.review;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.orhanobut.logger.Logger;

import fm.jiecao.jcvideoplayer_lib.JCVideoPlayer;

import in.fenravo.R;
import in.fenravo.base.BaseActivity;
import in.fenravo.bean.FenravoItem;
import in.fenravo.ui.report.FenravoReportActivity;
import in.fenravo.utils.AppUtils;
import in.fenravo.utils.PrefsUtils;
import in.fenravo.widget.SlidingViewPager;

import java.util.List;

public class FenravoReviewActivity extends BaseActivity implements ReviewContract.ReviewView,
        Toolbar.OnMenuItemClickListener {

    private SlidingViewPager viewPager;
    private FenravoReviewPagerAdapter pagerAdapter;
    private List<FenravoItem> items;
    private View loadingView;
    private View emptyView;

    private ReviewContract.ReviewPresenter presenter;

    private int accountId;
    /**
     * True only while the pager's scroll state is SCROLL_STATE_DRAGGING, so settling after a fling
     * does not count as dragging past the end.
     */
    private boolean dragging;
    private boolean loadingNextPage;
    /**
     * Size of the current batch only, not of all items seen; each new batch replaces it in
     * showItems.
     */
    private int reviewCount;
    private int currentPosition;
    /**
     * The page that was visible before the latest selection; pauseCurrentVideo pauses the fragment
     * at this index.
     */
    private int lastPosition;
    /**
     * Null until onCreateOptionsMenu runs, which is why the show methods check it before toggling
     * the complain item.
     */
    private Menu menu;

    private Activity activity;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fenravo_review);
        activity = this;

        initViews();
        initData();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stops any playing JCVideoPlayer so playback does not go on while the screen is not in
        // front.
        JCVideoPlayer.releaseAllVideos();
    }

    private void initViews() {
        CoordinatorLayout rootView = (CoordinatorLayout) findViewById(R.id.fenravo_review_root);
        setSkinBars("statusbar_bg", "navigationbar_bg");
        setFitsSystemWindowsCompat(rootView);
        setViewPaddingForBars(rootView, true, false);

        Toolbar toolbar = (Toolbar) findViewById(R.id.fenravo_review_toolbar);
        toolbar.setTitle(R.string.review_title);
        setupToolbar(toolbar);
        toolbar.setNavigationOnClickListener(v -> onBackPressed());
        toolbar.setOnMenuItemClickListener(this);

        loadingView = findViewById(R.id.review_loading);
        emptyView = findViewById(R.id.review_empty_group);
        viewPager = (SlidingViewPager) findViewById(R.id.fenravo_review_pager);
        pagerAdapter = new FenravoReviewPagerAdapter(getSupportFragmentManager());
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // Dragging past the last page moves on to the next batch
                if (!loadingNextPage && currentPosition == reviewCount - 1
                        && dragging && positionOffsetPixels == 0) {
                    // The flag stops the repeated scroll callbacks of one drag from sending
                    // several requests, and onPageSelected clears it. Passing reviewCount sends
                    // showNextPage into its load branch. For example, with 10 items the last index
                    // is 9, and showNextPage(10) loads more.
                    loadingNextPage = true;
                    showNextPage(reviewCount);
                }
            }

            @Override
            public void onPageSelected(int position) {
                Logger.d("onPageSelected position:" + position);
                JCVideoPlayer.releaseAllVideos();
                // lastPosition must take the old value before pauseCurrentVideo runs, because that
                // method pauses the fragment at lastPosition. For example, moving from page 2 to
                // page 3 pauses page 2's player.
                lastPosition = currentPosition;
                pauseCurrentVideo();
                currentPosition = position;
                loadingNextPage = false;
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                dragging = state == ViewPager.SCROLL_STATE_DRAGGING;
            }
        });
        setViewPaddingForBars(viewPager, false, true);
    }

    private void initData() {
        if (getIntent() != null) {
            // Defaults to 0 when the extra is missing. The id is passed to every load and
            // review-action request.
            accountId = getIntent().getIntExtra("account_id", 0);
        }

        presenter = new ReviewPresenterImpl(this, ReviewRepository.getInstance());
        // loadFirstPage calls showLoading itself before requesting, so the screen starts in the
        // loading state.
        presenter.loadFirstPage(accountId);
    }

    @Override
    public void onCallbacksCleared() {

    }

    @Override
    public void onViewStopped() {

    }

    @Override
    public void showLoading() {
        loadingView.setVisibility(View.VISIBLE);
        emptyView.setVisibility(View.GONE);
        viewPager.setVisibility(View.GONE);
        if (menu != null) {
            // Hiding the complain item while loading or empty means it can only be used while an
            // item is on screen.
            menu.findItem(R.id.menu_complain).setVisible(false);
        }
    }

    @Override
    public void showContent() {
        loadingView.setVisibility(View.GONE);
        emptyView.setVisibility(View.GONE);
        viewPager.setVisibility(View.VISIBLE);
        if (menu != null) {
            menu.findItem(R.id.menu_complain).setVisible(true);
        }
    }

    @Override
    public void showEmpty() {
        loadingView.setVisibility(View.GONE);
        viewPager.setVisibility(View.GONE);
        emptyView.setVisibility(View.VISIBLE);
        if (menu != null) {
            menu.findItem(R.id.menu_complain).setVisible(false);
        }
    }

    @Override
    public void showItems(List<FenravoItem> items) {
        // Each batch replaces the previous one wholesale. The count, list and position are reset,
        // and the adapter is set again, so the pager starts from page 0 of the new batch.
        reviewCount = items.size();
        this.items = items;
        currentPosition = 0;
        pagerAdapter.setItems(items);
        viewPager.setAdapter(pagerAdapter);
        pagerAdapter.notifyDataSetChanged();
        showGuideIfFirst();
    }

    @Override
    public void showNextPage(int nextPosition) {
        Logger.d("showNextPage nextPosition:" + nextPosition + " mReviewCount:" + reviewCount);
        pauseCurrentVideo();

        if (nextPosition < reviewCount) {
            JCVideoPlayer.releaseAllVideos();
            viewPager.setCurrentItem(nextPosition);
        } else {
            showLoading();
            // The old page views are removed so nothing from the used-up batch stays in the pager
            // while the next one loads.
            viewPager.removeAllViews();
            presenter.loadNextPage(accountId);
        }
    }

    @Override
    public boolean isReady() {
        // Readiness here means only that a network connection is currently available.
        return AppUtils.isNetworkConnected(activity);
    }

    /**
     * Called by each review fragment with its own page index, which the presenter uses to move on
     * to the following page after certain actions.
     */
    public void postUserAction(int position, int fenravoId, int userAction) {
        presenter.postUserAction(position, accountId, fenravoId, userAction);
    }

    private void showGuideIfFirst() {
        // Reads the flag with a default of true, so the guide shows on every batch until something
        // stores false under "first_show_review"; this method only reads the flag.
        boolean firstShow = PrefsUtils.getBoolean(this, "fenravo_prefs", "first_show_review", true);
        if (firstShow) {
            FenravoReviewGuideFragment guideFragment = new FenravoReviewGuideFragment();
            guideFragment.setShowsDialog(true);
            // Not cancelable, so neither back nor an outside tap dismisses the guide; dismissal is
            // left to the guide fragment.
            guideFragment.setCancelable(false);
            guideFragment.show(getSupportFragmentManager(), "reviewGuide");
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Kept so showLoading, showContent and showEmpty can toggle the complain item later.
        this.menu = menu;
        getMenuInflater().inflate(R.menu.menu_review, menu);
        return true;
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menu_complain:
                // Guards against a list that is not loaded yet or a position past its end. The id
                // is sent under the "fenravo_id" extra that FenravoReportActivity reads.
                if (items != null && items.size() > currentPosition) {
                    FenravoItem fenravoItem = items.get(currentPosition);
                    int fenravoId = fenravoItem.fenravoId;
                    Intent intent = new Intent(activity, FenravoReportActivity.class);
                    intent.putExtra("fenravo_id", fenravoId);
                    activity.startActivity(intent);
                }
                break;
            default:
                break;
        }
        return false;
    }

    /**
     * Pauses the player in the fragment at lastPosition, if the adapter has created one there; an
     * index beyond the fragment list is skipped.
     */
    private void pauseCurrentVideo() {
        List fragments = pagerAdapter.getFragments();
        Logger.d("pauseYoutubePlayer fragments size:" + fragments.size() + " mLastPagePosition:" + lastPosition);
        if (fragments != null && fragments.size() > lastPosition && fragments.get(lastPosition) != null) {
            ((FenravoReviewFragment) fragments.get(lastPosition)).pauseVideo();
        }
    }

    @Override
    public void onBackPressed() {
        // Gives the visible page's fragment the first chance at the back press, so a fullscreen
        // video leaves fullscreen instead of closing the screen. The activity closes only when the
        // fragment does not consume the press or no fragment exists at that index.
        List<FenravoReviewFragment> fragments = pagerAdapter.getFragments();
        if (fragments != null && fragments.size() > currentPosition && fragments.get(currentPosition) != null) {
            if (!fragments.get(currentPosition).handleBackPress()) {
                super.onBackPressed();
            }
        } else {
            super.onBackPressed();
        }
    }
}
