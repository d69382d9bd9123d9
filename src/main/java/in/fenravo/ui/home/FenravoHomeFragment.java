/*
 * Builds the home screen: a cached root layout with a toolbar avatar, a tab strip bound to a
 * ViewPager of per-tab fragments, and a floating menu for recording or picking a video. The tab
 * list comes from the app data store, keyed by the host activity's account id. The host is cast to
 * FenravoActivity for the avatar, the account id, registration checks and navigation. A broadcast
 * receiver is registered on attach and unregistered on detach or destroy. A picked gallery video
 * is resolved to a file path and passed to ContributeActivity.
 */
package in.fenravo.ui.home;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.getbase.floatingactionbutton.FloatingActionsMenu;
import com.zhy.changeskin.SkinManager;

import pub.devrel.easypermissions.EasyPermissions;
import com.orhanobut.logger.Logger;

import in.fenravo.App;
import in.fenravo.R;
import in.fenravo.base.BaseActivity;
import in.fenravo.base.BaseFragment;
import in.fenravo.data.network.entity.Label;
import in.fenravo.data.network.entity.Tab;
import in.fenravo.ui.contribute.ContributeActivity;
import in.fenravo.utils.AppConstants;
import in.fenravo.utils.EventTracker;
import in.fenravo.utils.ImageLoader;
import in.fenravo.utils.StatisticsHelper;
import in.fenravo.utils.UriUtils;
import in.fenravo.widget.CircleImageView;

import java.io.File;
import java.util.List;
import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;

public class FenravoHomeFragment extends BaseFragment implements View.OnClickListener {
    private CoordinatorLayout coordinatorLayout;
    private AppBarLayout appBarLayout;
    private View toolbar;
    private CircleImageView userIcon;

    private TabLayout tabLayout;
    private TextView secondTabName;
    private ViewPager viewPager;
    private View redDot;
    private FloatingActionsMenu floatMenu;
    /**
     * Mirrors whether redDot is visible, so showRedDot only touches the view when the requested
     * state differs from this flag.
     */
    private boolean showRedDot;

    /**
     * Starts at 1 to match the setCurrentItem(1) call in initViewPager, and is updated on each
     * page change. Both closeYoutubeFullscreen and the refresh statistics read it.
     */
    private int currentPosition = 1;
    private HomePagerAdapter pagerAdapter;
    /**
     * Created in onAttach and reset to null once unregistered, so the null checks in onDetach and
     * onDestroy unregister it at most once.
     */
    private in.fenravo.ui.home.FenravoHomeFragment.ReceiveBroadCast receiver;

    /**
     * The arguments bundle is empty; nothing in this class reads it.
     */
    public static FenravoHomeFragment newInstance() {
        FenravoHomeFragment fragment = new FenravoHomeFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    public FenravoHomeFragment() {
        Logger.v("");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        collapseFloatMenu();
        // The skin may have switched to or from night mode while the fragment was paused, so the
        // toolbar colour is applied again on every resume.
        toolbar.setBackgroundResource(SkinManager.getInstance().isNightMode() ? R.color.toolbar_bg_night : R.color.toolbar_bg_day);
    }

    public void onAttach(Context context) {
        super.onAttach(context);

        receiver = new in.fenravo.ui.home.FenravoHomeFragment.ReceiveBroadCast();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("refesh_have_read_status");
        // The receiver is tied to the context the fragment is attached to, and every broadcast it
        // gets leads to refreshData.
        getContext().registerReceiver(receiver, intentFilter);
        Logger.d(" onAttach, tab:");

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Logger.d("onCreateView");
        // The view tree is inflated only once per fragment instance. Later calls return the cached
        // layout with its pager, tabs and listeners already set up, so initViewPager is not run
        // again.
        if (coordinatorLayout == null) {
            coordinatorLayout = (CoordinatorLayout) inflater.inflate(R.layout.fragment_home, container, false);
            appBarLayout = (AppBarLayout) coordinatorLayout.findViewById(R.id.fenravo_appbarLayout);
            toolbar = coordinatorLayout.findViewById(R.id.fenravo_toolbar);
            userIcon = (CircleImageView) coordinatorLayout.findViewById(R.id.toolbar_user_icon);
            userIcon.setOnClickListener(this);

            // Casts the host to FenravoActivity; this fragment only works inside that activity.
            ImageLoader.loadUserIcon(getContext(), userIcon, ((FenravoActivity) getActivity()).getUserAvatar(), null);

            tabLayout = (TabLayout) coordinatorLayout.findViewById(R.id.fenravo_tabs);
            viewPager = (ViewPager) coordinatorLayout.findViewById(R.id.content_fenravo_pager);
            floatMenu = (FloatingActionsMenu) coordinatorLayout.findViewById(R.id.float_menu);
            coordinatorLayout.findViewById(R.id.go_video).setOnClickListener(this);
            coordinatorLayout.findViewById(R.id.go_contribute).setOnClickListener(this);

            initViewPager();

            SkinManager.getInstance().injectSkin(appBarLayout);
            // Only night mode overrides the pager and page backgrounds here; in day mode the
            // layout's own backgrounds stay.
            if (SkinManager.getInstance().isNightMode()) {
                viewPager.setBackgroundResource(R.color.base_page_bg_night);
                coordinatorLayout.setBackgroundResource(R.color.activity_base_bg_night);
            }

        }
        return coordinatorLayout;
    }

    public void initViewPager() {
        // The host's account id is the key the data store uses to look up tabs.
        int tabType = ((FenravoActivity) getActivity()).getAccountId();
        final List<Tab> tabs = App.getInstance().getDataStore().getTabs(tabType);
        // With five or fewer tabs, for example four, the tabs share the strip's width evenly. With
        // six or more, the mode declared in the layout stays in effect.
        if (tabs.size() <= 5) {
            tabLayout.setTabMode(TabLayout.MODE_FIXED);
        }

        pagerAdapter = new HomePagerAdapter(getChildFragmentManager());
        pagerAdapter.setTabs(tabs);
        viewPager.setAdapter(pagerAdapter);

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {

            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                BaseActivity.pauseVideo(getRootLayout());
                Logger.d("onPageSelected position:" + position);
                // The selected page is recorded before the red dot is cleared and the menu is
                // collapsed, so later lookups use the new page.
                currentPosition = position;

                // Opening the first tab clears its red dot.
                if (position == 0) {
                    showRedDot(false);
                }
                collapseFloatMenu();
                // The position indexes the same tabs list the adapter was given, so the logged
                // name matches the page shown.
                EventTracker.logViewTab(tabs.get(position).getTabName());
            }
        });

        // setupWithViewPager fills the strip with one tab per adapter page, so custom views can
        // only be attached after this call.
        tabLayout.setupWithViewPager(viewPager);
        pagerAdapter.notifyDataSetChanged();
        int tabCount = tabLayout.getTabCount();
        Logger.d("updateTabLayout tabCount:" + tabCount);
        // Each strip tab gets an inflated custom view titled from tabs.get(i). This assumes the
        // strip has no more tabs than the list. The first tab's red dot and the second tab's title
        // view are kept for later use.
        for (int i = 0; i < tabCount; i++) {
            TabLayout.Tab tab = tabLayout.getTabAt(i);
            View tabView = null;

            tabView = LayoutInflater.from(getContext()).inflate(R.layout.custom_fenravo_tab, null);
            TextView tabName = (TextView) tabView.findViewById(R.id.tab_name);
            tabName.setText(tabs.get(i).getTabName());

            if (i == 0) {
                redDot = tabView.findViewById(R.id.tab_red_dot);
            } else if (i == 1) {
                secondTabName = tabName;
            }
            if (tab != null) {
                tab.setCustomView(tabView);
            }
        }

        // Selected and unselected tab titles are recoloured for the current day or night skin each
        // time the selection changes, and reselecting a tab changes nothing.
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                View view = tab.getCustomView();
                Logger.d("onTabSelected: " + tab.getPosition() + " view:" + view);
                if (null != view) {
                    TextView tabName = (TextView) view.findViewById(R.id.tab_name);
                    boolean isNight = SkinManager.getInstance().isNightMode();
                    Logger.d("onTabSelected tabName: " + tabName.getText());
                    tabName.setTextColor(isNight ? getResources().getColor(R.color.home_tab_text_select_night) :
                            getResources().getColor(R.color.home_tab_text_select_day));
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                View view = tab.getCustomView();
                Logger.d("onTabUnselected: " + tab.getPosition());
                if (null != view) {
                    TextView tabName = (TextView) view.findViewById(R.id.tab_name);
                    boolean isNight = SkinManager.getInstance().isNightMode();
                    tabName.setTextColor(isNight ? getResources().getColor(R.color.home_tab_text_normal_night) :
                            getResources().getColor(R.color.home_tab_text_normal_day));
                }
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });

        // Opens the second page, in line with the initial currentPosition.
        viewPager.setCurrentItem(1);

        // apply the second tab's selected color after a short delay
        Observable.just("")
                .delay(200L, TimeUnit.MILLISECONDS)
                .subscribeOn(rx.schedulers.Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<String>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                    }

                    // The 200 ms delayed emission arrives on the main thread, so the TextView can
                    // be recoloured there. The null check covers a tab list with a single entry,
                    // where secondTabName is never assigned.
                    @Override
                    public void onNext(String aVoid) {
                        Logger.d("delay to ===== setTextColor");
                        if (null != secondTabName) {
                            secondTabName.setTextColor(SkinManager.getInstance().isNightMode() ? getResources().getColor(R.color.home_tab_text_select_night) :
                                    getResources().getColor(R.color.home_tab_text_select_day));
                        }
                    }
                });
        Logger.d("initViewPager end: ");
    }

    /**
     * Does nothing until initViewPager has captured redDot. Calling showRedDot(true) twice makes
     * the dot visible once and sets the flag once. showRedDot(false) hides it only if it is
     * currently shown.
     */
    public void showRedDot(boolean show) {
        Logger.d("showRedDot: " + show + " mShowRedDot:" + showRedDot);
        if (redDot != null) {
            if (show && !showRedDot) {
                redDot.setVisibility(View.VISIBLE);
                showRedDot = true;
            } else if (!show && showRedDot) {
                redDot.setVisibility(View.GONE);
                showRedDot = false;
            }
        }
    }

    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        if (receiver != null) {
            getContext().unregisterReceiver(receiver);
            receiver = null;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Logger.d("onDestroy");
        if (receiver != null) {
            getContext().unregisterReceiver(receiver);
            receiver = null;
        }
    }

    /**
     * Returns the cached root, which is null before onCreateView. Page changes pass it to
     * BaseActivity.pauseVideo.
     */
    public ViewGroup getRootLayout() {
        return coordinatorLayout;
    }

    @Override
    public void onClick(View v) {
        ((FenravoActivity) getActivity()).ensureRegistered();
        switch (v.getId()) {
            case R.id.toolbar_user_icon:
                ((FenravoActivity) getActivity()).startUserCenter();
                break;
            case R.id.content_refresh:
                Logger.i("onclick, content_refesh, page:" + viewPager.getCurrentItem());
                refreshData();
                // The statistics get currentPosition, the last page reported by onPageSelected.
                StatisticsHelper.trackHomeRefresh(getContext(), currentPosition);
                break;
            case R.id.go_contribute:
                chooseMedia();
                break;
            // Records a video with the camera (type 1).
            case R.id.go_video:
                ((FenravoActivity) getActivity()).captureMedia(1);
                break;
        }
    }

    public void onLoadError(int tabId, int messageRes) {
        if (viewPager != null && tabId == viewPager.getCurrentItem()) {
        }
    }

    public void onRefreshResult(int tabId, String message) {
        if (viewPager != null && tabId == viewPager.getCurrentItem()) {

        }
    }

    /**
     * Only logs the current page, or logs an error and returns when the pager has not been created
     * yet.
     */
    void refreshData() {
        if (viewPager == null) {
            Logger.e("refreshData error! fenravoPager null");
            return;
        }
        Logger.i("onclick, content_refesh, page:" + viewPager.getCurrentItem());
    }

    public void refreshUserIcon() {
        // Reloads the avatar from the host's current value into the existing icon view, so it
        // expects onCreateView to have run first.
        ImageLoader.loadUserIcon(getContext(), userIcon, ((FenravoActivity) getActivity()).getUserAvatar(), null);
    }

    public void chooseMedia() {
        Logger.d("chooseMedia request:");
        // When storage permission is granted, the user picks a video from external media with
        // request code 1013, which onActivityResult matches. If no app can handle the pick, a
        // toast is shown instead of crashing. Without permission, the request goes through the
        // host activity with code 104, and the pick is not retried here.
        if (EasyPermissions.hasPermissions(getContext(), AppConstants.storagePermissions)) {

            Intent intent = new Intent(Intent.ACTION_PICK);
            intent.setDataAndType(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, "video/*");
            try {
                startActivityForResult(intent, 1013);
            } catch (ActivityNotFoundException e) {
                Logger.e("ActivityNotFoundException, intent:" + intent.toString());
                Toast.makeText(getContext(), R.string.not_found_application, Toast.LENGTH_SHORT).show();
            }
        } else {
            EasyPermissions.requestPermissions(getActivity(), getResources().getString(R.string.permisison_request_msg), 104, AppConstants.storagePermissions);
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Cancelled or failed results of any request go to the superclass untouched. Only an OK
        // result for code 1013 is handled here.
        if (resultCode != Activity.RESULT_OK) {
            super.onActivityResult(requestCode, resultCode, data);
            return;
        }
        if (requestCode == 1013) {
            if (data == null || data.getData() == null) {
                return;
            }

            Uri uri = data.getData();
            if (uri != null) {
                // The content Uri is turned into a file path. A null or empty path ends the flow
                // silently.
                String filepath = UriUtils.getPath(getContext(), uri);
                if (!TextUtils.isEmpty(filepath)) {
                    Logger.d(filepath);
                    openContributeWithVideo(filepath);
                }
            }

        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    private void openContributeWithVideo(String filepath) {

        // With a path, the intent is shaped as a video ACTION_SEND carrying a preset Label(90001,
        // "VideoShow") and a file Uri as EXTRA_STREAM. With a null path, ContributeActivity opens
        // with no extras.
        Intent intent = new Intent(getContext(), ContributeActivity.class);

        if (filepath != null) {
            intent.setAction(Intent.ACTION_SEND);
            intent.setType("video/*");

            Label tag = new Label(90001, "VideoShow");
            intent.putExtra("fenravo_label", tag);
            Uri videoUri = Uri.fromFile(new File(filepath));
            intent.putExtra(Intent.EXTRA_STREAM, videoUri);
        }
        startActivity(intent);
    }

    /**
     * A non-static inner class, so onReceive can call refreshData on the fragment that registered
     * it.
     */
    public class ReceiveBroadCast extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            refreshData();
        }
    }

    public void collapseFloatMenu() {
        if (floatMenu != null) {
            // Collapses only an expanded menu. Before the view exists, floatMenu is null and
            // nothing happens.
            if (floatMenu.isExpanded()) {
                floatMenu.collapse();
            }
        }
    }

    /**
     * Asks the adapter's fragment at currentPosition to leave YouTube fullscreen and returns its
     * answer. Returns false when there is no adapter or that page is not a FenravoFragment.
     */
    public boolean closeYoutubeFullscreen() {
        if (pagerAdapter != null) {
            Fragment itemFragment = pagerAdapter.getItem(currentPosition);
            if (itemFragment instanceof FenravoFragment) {
                return ((FenravoFragment) itemFragment).closeYoutubeIfFullscreen();
            }
        }
        return false;
    }
}
