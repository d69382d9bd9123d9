/*
 * Shows one account's profile: a collapsing header with avatar, name, counters and a follow or
 * invite button, over a pager of per-account tab fragments built by UserCenterPagerAdapter.
 * onCreate reads the newInstance arguments, and onCreateView inflates the layout once. initViews
 * then wires every view, seeds the own-page counters from preferences and finishes with initTabs,
 * which builds the pager. After that the host pushes data in through applyAccount,
 * applyFollowStatus, applyUserInfo and the social login callbacks, which rewrite the shared
 * accountId, userName and userImage. isFollowing drives both follow buttons, and currentTab and
 * previousTab index the adapter's fragment list for the edit bar, deletion and video pausing.
 * Check-in, follow, task-report and unread-count requests go through Rx observables, and all but
 * the task report are observed on the main thread.
 */
package in.fenravo.ui.userCenter;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.orhanobut.logger.Logger;
import com.zhy.changeskin.SkinManager;

import in.fenravo.App;
import in.fenravo.R;
import in.fenravo.base.BaseActivity;
import in.fenravo.base.BaseFragment;
import in.fenravo.bean.UserInfo;
import in.fenravo.data.network.entity.Account;
import in.fenravo.data.network.entity.FollowRelation;
import in.fenravo.data.network.entity.MessageCount;
import in.fenravo.data.network.entity.PointInfo;
import in.fenravo.data.network.entity.ServerResponse;
import in.fenravo.data.network.entity.Tab;
import in.fenravo.social.CheckInDialog;
import in.fenravo.social.CheckInHelpDialog;
import in.fenravo.social.IntegralDialog;
import in.fenravo.social.InviteDialog;
import in.fenravo.social.LoginDialog;
import in.fenravo.social.SocialManager2;
import in.fenravo.ui.message.FenravoMessageActivity;
import in.fenravo.ui.message.MessageModelImpl;
import in.fenravo.ui.review.FenravoReviewActivity;
import in.fenravo.ui.setting.FenravoSettingActivity;
import in.fenravo.ui.setting.WebActivity;
import in.fenravo.ui.userCollect.UserCollectionFragment;
import in.fenravo.ui.userComment.UserCommentFragment;
import in.fenravo.utils.AppConstants;
import in.fenravo.utils.AppUtils;
import in.fenravo.utils.ImageLoader;
import in.fenravo.utils.PrefsUtils;
import in.fenravo.widget.CircleImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * Profile screen for one account: a collapsing header with avatar, counters and a follow button,
 * over a pager of that account's tabs. With isSelf it becomes the signed-in user's own page,
 * adding the setting, message, night mode and review buttons and turning the follow button into an
 * invite button.
 */
public class UserHomeFragment extends BaseFragment implements View.OnClickListener {
    /**
     * Leaves sub_tab_id out of the arguments, so onCreate falls back to 0 and the pager opens on
     * its first page.
     */
    public static UserHomeFragment newInstance(int authorId, String name, String icon, boolean isSelf) {
        UserHomeFragment fragment = new UserHomeFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("account_id", authorId);
        bundle.putString("user_name", name);
        bundle.putString("user_image", icon);
        bundle.putBoolean("is_self", isSelf);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * subTabId is handed straight to ViewPager.setCurrentItem in loadTabs, so it is a page
     * position, not one of the Tab ids.
     */
    public static UserHomeFragment newInstance(int authorId, String name, String icon, boolean isSelf, int subTabId) {
        UserHomeFragment fragment = new UserHomeFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("account_id", authorId);
        bundle.putString("user_name", name);
        bundle.putString("user_image", icon);
        bundle.putBoolean("is_self", isSelf);
        bundle.putInt("sub_tab_id", subTabId);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Starts as the name passed in the arguments. Login updates replace it, and the account's
     * nickname replaces it only when it is empty; it becomes the collapsed toolbar title and is
     * sent to the follow list.
     */
    private String userName;
    private String userImage;
    /**
     * The account whose data this page shows and acts on: tabs, check-in, follow requests and
     * follow list. applyUserInfo and refreshAfterLogout overwrite it with the signed-in user's id.
     */
    private int accountId;
    private boolean isSelf;
    /**
     * Read only once, inside initViews, so setHideNavigation has an effect only if it is called
     * before the view is first created.
     */
    private boolean hideNavigation;
    private int subTabId;
    /**
     * Stays null until applyAccount runs; showShareDialog does nothing while it is null.
     */
    private Account account;
    /**
     * Shared by the header button, the toolbar button and the collapse listener. toggleFollow
     * flips it before the server answers, and toggleFollowView flips it back on failure.
     */
    private boolean isFollowing;

    private TextView followButton;
    private TextView toolbarFollowButton;
    private TextView fansCountText;
    private TextView followsCountText;
    private TextView creditCountText;
    private TextView signatureText;
    /**
     * Kept from a successful avatar load so openFollowList can pass it along; it stays null while
     * no image has loaded.
     */
    private Bitmap avatarBitmap;

    private AppBarLayout appBarLayout;
    private TextView titleText;
    private TextView headNameText;
    private CircleImageView avatarView;
    private View headerView;
    private View infoLine;
    private View loginLine;
    private View messageButton;
    private TextView unreadCountText;
    private View editBottomBar;

    /**
     * Null before the first offset callback, so that first callback always differs from the new
     * state and applies one branch's view changes.
     */
    private State scrollState;

    /**
     * Set only by doLogin, so onSocialLoginSuccess opens the settings screen only for logins
     * started from this page's buttons.
     */
    private boolean waitingForLogin;
    private Activity hostActivity;
    private CoordinatorLayout rootView;
    private ProgressDialog loadingDialog;
    /**
     * Set to true by the login callbacks when no third-party login remains, then consumed by
     * onResume to reset the header.
     */
    private boolean needsRefreshOnResume;
    /**
     * Becomes true on the first follow request and is not cleared by a failed request;
     * finishWithResult reports a result to the caller only when it is true.
     */
    private boolean followChanged = false;
    private UserCenterPagerAdapter pagerAdapter;
    /**
     * Held per fragment instance. The first openEventCenter call hides the bubble and writes the
     * preference; later calls skip both steps.
     */
    private boolean bubbleClicked;
    private View bubbleView;
    private View giftView;

    /**
     * currentTab and previousTab are positions in the adapter's fragment list, updated together in
     * onPageSelected.
     */
    private int currentTab;
    private int previousTab;

    // 男，女，秘密
    private ImageView genderIcon;
    private View genderLayout;
    // 粉丝，已关注
    private View fansLayout;
    private View followingLayout;
    // 积分
    private View creditsLayout;
    private ImageView settingButton;
    private ImageView nightModeButton;
    private View reviewButton;
    private TextView checkInDaysText;
    private TextView day1PointText;
    private TextView day2PointText;
    private TextView day3PointText;
    private TextView day4PointText;
    private TextView day5PointText;
    private TextView day6PointText;
    private TextView day7PointText;
    private TextView day1LabelText;
    private TextView day2LabelText;
    private TextView day3LabelText;
    private TextView day4LabelText;
    private TextView day5LabelText;
    private TextView day6LabelText;
    private TextView day7LabelText;
    private TextView checkInButton;
    private ImageView verifiedIcon;
    private Toolbar toolbar;
    private TabLayout tabLayout;
    private ViewPager viewPager;

    /**
     * The app bar's position as the offset listener sees it: fully open, fully collapsed, or
     * anywhere in between.
     */
    public enum State {
        COLLAPSED,
        EXPANDED,
        IDLE
    }

    /**
     * Must be called before onCreateView, because initViews checks the flag once when it builds
     * the toolbar.
     */
    public void setHideNavigation(boolean hideNavigation) {
        this.hideNavigation = hideNavigation;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Keeps the host activity for the login call and the status-bar cast, both of which need
        // an Activity rather than a plain Context.
        super.onCreate(savedInstanceState);
        hostActivity = getActivity();
        // Expects arguments set by one of the newInstance factories; each key then falls back to a
        // default of 0, an empty string or false.
        Bundle extras = getArguments();
        accountId = extras.getInt("account_id", 0);
        userName = extras.getString("user_name", "");
        userImage = extras.getString("user_image", "");
        isSelf = extras.getBoolean("is_self", false);
        subTabId = extras.getInt("sub_tab_id", 0);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Returns the already inflated tree when the view is re-created, so the listeners, pager
        // and shown data survive without a second initViews.
        if (rootView != null) {
            return rootView;
        }
        rootView = (CoordinatorLayout) inflater.inflate(R.layout.fragment_user_home, container, false);
        initViews(rootView);
        // Runs after initViews so it uses the isSelf value from onCreate; it may pop a dialog on
        // the first visit.
        showFirstLoginTip();
        return rootView;
    }

    private void initViews(View rootView) {
        toolbar = (Toolbar) rootView.findViewById(R.id.user_toolbar);
        // With navigation shown, the back arrow goes through finishWithResult, so a changed follow
        // state is passed back to the caller; otherwise the icon is removed.
        if (!hideNavigation) {
            toolbar.setNavigationOnClickListener(v -> finishWithResult());
        } else {
            toolbar.setNavigationIcon(null);
        }
        titleText = (TextView) rootView.findViewById(R.id.toolbar_title);
        giftView = rootView.findViewById(R.id.toolbar_gift);
        giftView.setOnClickListener(this);
        bubbleView = rootView.findViewById(R.id.toolbar_bubble);
        bubbleView.setOnClickListener(this);
        headerView = rootView.findViewById(R.id.user_header);

        editBottomBar = rootView.findViewById(R.id.user_edit_bottom);
        rootView.findViewById(R.id.edit_delete).setOnClickListener(this);
        rootView.findViewById(R.id.edit_cancel).setOnClickListener(this);

        appBarLayout = (AppBarLayout) rootView.findViewById(R.id.user_appbarLayout);
        // Maps the offset to a state. For example, offset 0 is EXPANDED, and offset -300 with a
        // total scroll range of 300 is COLLAPSED, because abs(-300) >= 300. Any offset in between
        // is IDLE.
        appBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                if (verticalOffset == 0) {
                    // View changes run only on a state change, so the repeated callbacks during a
                    // drag do not restart the fade or reset the title.
                    if (scrollState != State.EXPANDED) {
                        titleText.setText("");
                        titleText.setAlpha(0f);
                        toolbarFollowButton.setVisibility(View.GONE);
                        headerView.setVisibility(View.VISIBLE);
                    }
                    scrollState = State.EXPANDED;
                } else if (Math.abs(verticalOffset) >= appBarLayout.getTotalScrollRange()) {
                    if (scrollState != State.COLLAPSED) {
                        titleText.setText(userName);
                        // The toolbar follow button is shown only when the page is collapsed and
                        // the user neither follows this account nor is viewing their own page. The
                        // check runs only at the moment of collapsing.
                        if (isFollowing || isSelf) {
                            toolbarFollowButton.setVisibility(View.GONE);
                        } else {
                            toolbarFollowButton.setVisibility(View.VISIBLE);
                        }
                        // Fades the title in over 400 ms; the expanded and IDLE branches reset
                        // alpha to 0 so the next collapse fades in again.
                        ObjectAnimator textAnim = ObjectAnimator.ofFloat(titleText, "alpha", 0f, 1f);
                        textAnim.setDuration(400);
                        textAnim.start();
                        // INVISIBLE rather than GONE keeps the header's space, so the collapsing
                        // layout does not change height while collapsed.
                        headerView.setVisibility(View.INVISIBLE);
                    }
                    scrollState = State.COLLAPSED;
                } else {
                    if (scrollState != State.IDLE) {
                        titleText.setText("");
                        titleText.setAlpha(0f);
                        toolbarFollowButton.setVisibility(View.GONE);
                        headerView.setVisibility(View.VISIBLE);
                    }
                    scrollState = State.IDLE;
                }
            }
        });

        settingButton = (ImageView) rootView.findViewById(R.id.toolbar_setting);
        settingButton.setOnClickListener(this);
        messageButton = rootView.findViewById(R.id.toolbar_message);
        messageButton.setOnClickListener(this);
        nightModeButton = (ImageView) rootView.findViewById(R.id.toolbar_night_mode);
        nightModeButton.setOnClickListener(this);
        reviewButton = rootView.findViewById(R.id.toolbar_review);
        reviewButton.setOnClickListener(this);
        unreadCountText = (TextView) rootView.findViewById(R.id.message_unread_count);
        toolbarFollowButton = (TextView) rootView.findViewById(R.id.toolbar_add_follow);
        // Paints the toolbar button in the not-following style until a follow status arrives;
        // toggleFollowView and toggleFollow repaint it later.
        updateFollowView(toolbarFollowButton, false);
        toolbarFollowButton.setOnClickListener(this);

        infoLine = rootView.findViewById(R.id.user_info_line);
        loginLine = rootView.findViewById(R.id.user_login_line);
        headNameText = (TextView) rootView.findViewById(R.id.user_head_name);
        verifiedIcon = (ImageView) rootView.findViewById(R.id.user_verified);
        genderIcon = (ImageView) rootView.findViewById(R.id.user_gender);
        genderLayout = rootView.findViewById(R.id.user_gender_layout);
        avatarView = (CircleImageView) rootView.findViewById(R.id.user_icon);
        avatarView.setOnClickListener(this);
        followButton = (TextView) rootView.findViewById(R.id.user_add_follow);
        followButton.setOnClickListener(this);
        // On the user's own page the avatar gets a pen cover, the toolbar gains its extra buttons,
        // and the header follow button turns into an invite button.
        if (isSelf) {
            avatarView.setCoverBg(getResources().getColor(R.color.circle_icon_cover_bg_color));
            avatarView.setCoverImage(R.drawable.circle_pen);
            settingButton.setVisibility(View.VISIBLE);
            messageButton.setVisibility(View.VISIBLE);
            nightModeButton.setVisibility(View.VISIBLE);
            reviewButton.setVisibility(View.VISIBLE);
            // Shows the grey icon when night mode is already on; the onClick handler later
            // switches between the grey and white icons.
            if (SkinManager.getInstance().isNightMode()) {
                nightModeButton.setImageResource(R.drawable.ic_night_grey);
            }
            // Requests the unread count; the request returns early without a third-party login.
            loadUnreadMessageCount();
            // Applies the not-following colours first, then swaps the text for the invite label,
            // so the invite button shares the follow button's style.
            updateFollowView(followButton, false);
            followButton.setText(R.string.invite);
            followButton.getPaint().setFakeBoldText(true);
            followButton.setVisibility(View.VISIBLE);
        }

        fansLayout = rootView.findViewById(R.id.user_fans);
        fansLayout.setOnClickListener(this);
        followingLayout = rootView.findViewById(R.id.user_following);
        followingLayout.setOnClickListener(this);
        fansCountText = (TextView) rootView.findViewById(R.id.fans_count);
        followsCountText = (TextView) rootView.findViewById(R.id.follows_count);
        creditsLayout = rootView.findViewById(R.id.user_credits);
        creditsLayout.setOnClickListener(this);
        creditCountText = (TextView) rootView.findViewById(R.id.credit_count);

        signatureText = (TextView) rootView.findViewById(R.id.user_signature);

        // The check-in row: its button, its help and the seven days that applyCheckInStatus marks.
        // It is shown and wired only on your own page, as check-in credits the page's account.
        checkInButton = (TextView) rootView.findViewById(R.id.check_in_button);
        if (isSelf) {
            rootView.findViewById(R.id.check_in_line).setVisibility(View.VISIBLE);
            rootView.findViewById(R.id.check_in_days_line).setVisibility(View.VISIBLE);
            checkInButton.setOnClickListener(this);
            rootView.findViewById(R.id.check_in_shape_area).setOnClickListener(this);
        }
        checkInDaysText = (TextView) rootView.findViewById(R.id.check_in_days);
        day1PointText = (TextView) rootView.findViewById(R.id.day1_point);
        day2PointText = (TextView) rootView.findViewById(R.id.day2_point);
        day3PointText = (TextView) rootView.findViewById(R.id.day3_point);
        day4PointText = (TextView) rootView.findViewById(R.id.day4_point);
        day5PointText = (TextView) rootView.findViewById(R.id.day5_point);
        day6PointText = (TextView) rootView.findViewById(R.id.day6_point);
        day7PointText = (TextView) rootView.findViewById(R.id.day7_point);
        day1LabelText = (TextView) rootView.findViewById(R.id.day1_label);
        day2LabelText = (TextView) rootView.findViewById(R.id.day2_label);
        day3LabelText = (TextView) rootView.findViewById(R.id.day3_label);
        day4LabelText = (TextView) rootView.findViewById(R.id.day4_label);
        day5LabelText = (TextView) rootView.findViewById(R.id.day5_label);
        day6LabelText = (TextView) rootView.findViewById(R.id.day6_label);
        day7LabelText = (TextView) rootView.findViewById(R.id.day7_label);

        TextView loginGoogleButton = (TextView) rootView.findViewById(R.id.user_login_google);
        loginGoogleButton.setOnClickListener(this);
        TextView loginFacebookButton = (TextView) rootView.findViewById(R.id.user_login_facebook);
        loginFacebookButton.setOnClickListener(this);

        headNameText.setText(userName);
        // Must come after appBarLayout and avatarView are found, because loadAvatar paints both.
        loadAvatar(userImage);
        Logger.d("initView mAuthorId:" + accountId);
        if (isSelf) {
            // With a third-party login, the gender cached by applyAccount picks the icon: 1 is
            // male, 0 is female, and anything else, including the default 2 when nothing is
            // cached, is the secret icon.
            if (SocialManager2.getInstance().isThirdPartyLogin()) {
                int gender = PrefsUtils.getInt(getContext(), "fenravo_prefs", "user_gender", 2);
                if (gender == 1) {
                    genderIcon.setImageResource(R.drawable.ic_male);
                } else if (gender == 0) {
                    genderIcon.setImageResource(R.drawable.ic_female);
                } else {
                    genderIcon.setImageResource(R.drawable.ic_gender_secret);
                }
                genderLayout.setVisibility(View.VISIBLE);
            } else {
                // Without a third-party login the info row gives way to the Google and Facebook
                // login row.
                infoLine.setVisibility(View.GONE);
                loginLine.setVisibility(View.VISIBLE);
            }

            // Shows the last counters that applyAccount cached, so the own page has numbers before
            // the account request returns; 0 is shown when nothing is cached.
            int fans = PrefsUtils.getInt(getContext(), "fenravo_prefs", "user_fans", 0);
            fansCountText.setText(String.valueOf(fans));
            int follows = PrefsUtils.getInt(getContext(), "fenravo_prefs", "user_follows", 0);
            followsCountText.setText(String.valueOf(follows));
            int credits = PrefsUtils.getInt(getContext(), "fenravo_prefs", "user_credits", 0);
            creditCountText.setText(String.valueOf(credits));
        }

        // Runs last so that the pager adapter exists before the login callbacks and applyAccount
        // walk its fragments.
        initTabs(rootView);
    }

    private void initTabs(View rootView) {
        tabLayout = (TabLayout) rootView.findViewById(R.id.user_content_tabs);
        viewPager = (ViewPager) rootView.findViewById(R.id.user_content_pager);
        // The adapter gets this page's accountId and isSelf. applyUserInfo later updates its
        // author id with setAuthorId.
        pagerAdapter = new UserCenterPagerAdapter(getChildFragmentManager(), accountId, isSelf);
        viewPager.setAdapter(pagerAdapter);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // previousTab must be saved before currentTab changes, because notifyPreviousTab
                // pauses the video in the page that was just left.
                previousTab = currentTab;
                currentTab = position;
                notifyPreviousTab();
                // Reapplies the fit-system-windows handling on the root layout each time the page
                // changes.
                BaseActivity.setFitsSystemWindowsCompat(UserHomeFragment.this.rootView);
                // Shows or hides the bottom edit bar to match the edit mode of the newly selected
                // page.
                updateEditBar();
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // Builds the tab strip from the adapter's page titles; it is linked before loadTabs sets
        // the pages, so notifyDataSetChanged then fills in the labels.
        tabLayout.setupWithViewPager(viewPager);
        loadTabs();

        // Injects the skin into the tab strip. In night mode the pager and the line under the tabs
        // also take the night page background.
        SkinManager.getInstance().injectSkin(tabLayout);
        if (SkinManager.getInstance().isNightMode()) {
            viewPager.setBackgroundResource(R.color.base_page_bg_night);
            rootView.findViewById(R.id.user_content_tabs_line).setBackgroundResource(R.color.base_page_bg_night);
        }
    }

    /**
     * Builds the tab list. The saved tab appears only on the user's own page, which shifts
     * positions: on one's own page, posts, saved, comment and favorites sit at 0 to 3, while on
     * another user's page comment is at 1 and favorites at 2.
     */
    private void loadTabs() {
        List<Tab> tabs = new ArrayList<>();
        tabs.add(new Tab(121, getString(R.string.posts)));
        if (isSelf) {
            tabs.add(new Tab(124, getString(R.string.saved)));
        }
        tabs.add(new Tab(122, getString(R.string.comment)));
        tabs.add(new Tab(123, getString(R.string.favorites)));
        pagerAdapter.setPageTabs(tabs);
        pagerAdapter.notifyDataSetChanged();
        // Positions past the last page are clamped by ViewPager, so subTabId 3 on another user's
        // three-page profile opens favorites at position 2.
        viewPager.setCurrentItem(subTabId);
    }

    @Override
    public void onResume() {
        super.onResume();
        Logger.d("onResume isLogout:" + needsRefreshOnResume);
        // Acts only on the user's own page, and only once per login-state change, because the flag
        // is cleared right after the reset.
        if (isSelf && needsRefreshOnResume) {
            refreshAfterLogout();
            needsRefreshOnResume = false;
        }
    }

    /**
     * Reverts the header to whatever SocialManager2 now reports as the user, shows the login row,
     * zeroes the three counters and tells each known tab fragment to show its empty state.
     */
    private void refreshAfterLogout() {
        infoLine.setVisibility(View.GONE);
        signatureText.setVisibility(View.GONE);
        loginLine.setVisibility(View.VISIBLE);

        UserInfo userInfo = SocialManager2.getInstance().getUserInfo();
        userName = userInfo.getNickName();
        headNameText.setText(userName);
        userImage = userInfo.getUserImage();
        loadAvatar(userImage);
        accountId = userInfo.getAccountId();

        fansCountText.setText("0");
        followsCountText.setText("0");
        creditCountText.setText("0");

        // Walks only the fragments the adapter currently holds, matching each by type; fragments
        // of other types are skipped.
        for (Fragment fragment : pagerAdapter.getFragments()) {
            if (fragment instanceof UserCenterFragment) {
                ((UserCenterFragment) fragment).showEmptyView();
            } else if (fragment instanceof UserCommentFragment) {
                ((UserCommentFragment) fragment).showEmpty();
            } else if (fragment instanceof UserCollectionFragment) {
                ((UserCollectionFragment) fragment).showEmpty();
            }
        }
    }

    /**
     * Repaints the name and avatar and takes the user's account id. Only with a third-party login
     * does it also reveal the info row, set the signature and reload every tab for that id.
     */
    public void applyUserInfo(UserInfo userInfo) {
        userName = userInfo.getNickName();
        headNameText.setText(userName);
        userImage = userInfo.getUserImage();
        loadAvatar(userImage);
        accountId = userInfo.getAccountId();
        Logger.d("updateUserInfo mAuthorId:" + accountId);

        if (SocialManager2.getInstance().isThirdPartyLogin()) {
            infoLine.setVisibility(View.VISIBLE);
            loginLine.setVisibility(View.GONE);
            // An empty or missing signature hides the signature line instead of showing blank
            // text.
            if (!TextUtils.isEmpty(userInfo.getSignature())) {
                signatureText.setText(userInfo.getSignature());
                signatureText.setVisibility(View.VISIBLE);
            } else {
                signatureText.setVisibility(View.GONE);
            }

            // The adapter's author id is updated before the reload so that pages it creates later
            // also use the new account.
            pagerAdapter.setAuthorId(accountId);
            for (Fragment fragment : pagerAdapter.getFragments()) {
                if (fragment instanceof UserCenterFragment) {
                    ((UserCenterFragment) fragment).reloadFenravoItems(accountId);
                } else if (fragment instanceof UserCommentFragment) {
                    ((UserCommentFragment) fragment).reloadCommentItems(accountId);
                } else if (fragment instanceof UserCollectionFragment) {
                    ((UserCollectionFragment) fragment).reloadCollectItems(accountId);
                }
            }
        }
    }

    /**
     * Stores the account and repaints the header from it. The counts and gender are written to the
     * same preference keys initViews reads, and the comment and favorite totals go to the matching
     * tabs.
     */
    public void applyAccount(Account account) {
        this.account = account;
        Logger.d("updateAccount account:" + account + " isSelf:" + isSelf + " credit:" + this.account.getIntegral());
        if (isSelf) {
            // On the user's own page, SocialManager2's stored user info is updated from this
            // account first.
            SocialManager2.getInstance().updateUserInfoByAccount(getContext(), account, false);
        }

        // Only reveals the badge; nothing in this method hides it again for an unverified account.
        if (AppConstants.isVerified(this.account.getIsVerified())) {
            verifiedIcon.setVisibility(View.VISIBLE);
        }
        if (!TextUtils.isEmpty(this.account.getSignature())) {
            signatureText.setText(this.account.getSignature());
            signatureText.setVisibility(View.VISIBLE);
        } else {
            signatureText.setVisibility(View.GONE);
        }

        // Uses the account's image only when no image was given in the arguments or by a login
        // update.
        if (userImage.isEmpty() && !account.getUserImage().equals(userImage)) {
            userImage = account.getUserImage();
            loadAvatar(userImage);
        }
        // Likewise, the account's nickname is used only when no name is known yet.
        if (TextUtils.isEmpty(userName)) {
            userName = account.getNickName();
            headNameText.setText(userName);
        }
        // Same mapping as initViews: 1 is male, 0 is female, and any other value is the secret
        // icon.
        if (this.account.getGender() == 1) {
            genderIcon.setImageResource(R.drawable.ic_male);
        } else if (this.account.getGender() == 0) {
            genderIcon.setImageResource(R.drawable.ic_female);
        } else {
            genderIcon.setImageResource(R.drawable.ic_gender_secret);
        }
        fansCountText.setText(String.valueOf(this.account.getFans()));
        followsCountText.setText(String.valueOf(this.account.getFollows()));
        creditCountText.setText(String.valueOf(this.account.getIntegral()));
        // These cached values are what the own-page header shows on its next creation before fresh
        // data arrives.
        PrefsUtils.putInt(getContext(), "fenravo_prefs", "user_fans", this.account.getFans());
        PrefsUtils.putInt(getContext(), "fenravo_prefs", "user_follows", this.account.getFollows());
        PrefsUtils.putInt(getContext(), "fenravo_prefs", "user_credits", this.account.getIntegral());
        PrefsUtils.putInt(getContext(), "fenravo_prefs", "user_gender", this.account.getGender());

        for (Fragment fragment : pagerAdapter.getFragments()) {
            if (fragment instanceof UserCommentFragment) {
                ((UserCommentFragment) fragment).setCommentNum(account.getComments());
            } else if (fragment instanceof UserCollectionFragment) {
                ((UserCollectionFragment) fragment).setCollectNum(account.getFavorites());
            }
        }
    }

    /**
     * A null relation leaves the button hidden and isFollowing unchanged. A status of 1 means
     * following and any other status means not following, and the header button is then shown in
     * the matching style.
     */
    public void applyFollowStatus(FollowRelation relation) {
        if (relation != null) {
            isFollowing = relation.getStatus() == 1;
            Logger.d("updateFollowStatus getStatus:" + relation.getStatus());
            followButton.setVisibility(View.VISIBLE);
            updateFollowView(followButton, isFollowing);
        }
    }

    /**
     * Flips the state and repaints both buttons; toggleFollow uses it to undo its optimistic flip
     * when the request fails.
     */
    private void toggleFollowView() {
        isFollowing = !isFollowing;
        updateFollowView(followButton, isFollowing);
        updateFollowView(toolbarFollowButton, isFollowing);
    }

    /**
     * Sets text, text colour and background tint together. Following uses the day card-title
     * colour with the following label, and not following uses the primary colour with the follow
     * label.
     */
    private void updateFollowView(TextView view, boolean isFollow) {
        Logger.d("updateFollowView isFollow:" + isFollow);
        if (isFollow) {
            int color = getResources().getColor(R.color.card_title_text_day);
            view.setTextColor(color);
            view.setText(R.string.following);

            // On API level 21 exactly, the platform setter is called directly; every other level
            // goes through ViewCompat.
            if (Build.VERSION.SDK_INT == Build.VERSION_CODES.LOLLIPOP) {
                view.setBackgroundTintList(ColorStateList.valueOf(color));
            } else {
                ViewCompat.setBackgroundTintList(view, ColorStateList.valueOf(color));
            }
        } else {
            int color = getResources().getColor(R.color.colorPrimary);
            view.setTextColor(color);
            view.setText(R.string.follow);

            if (Build.VERSION.SDK_INT == Build.VERSION_CODES.LOLLIPOP) {
                view.setBackgroundTintList(ColorStateList.valueOf(color));
            } else {
                ViewCompat.setBackgroundTintList(view, ColorStateList.valueOf(color));
            }
        }
    }

    /**
     * An empty or null URL shows the default header colour and the visitor icon and stops.
     * Otherwise the image loads asynchronously with the visitor icon as the fallback drawable.
     */
    private void loadAvatar(String url) {
        Logger.d("properAuthorIcon:" + url);
        if (TextUtils.isEmpty(url)) {
            appBarLayout.setBackgroundColor(getResources().getColor(R.color.default_header_bg_color));
            avatarView.setImageResource(R.drawable.ic_visitor_user_icon);
            return;
        }

        ImageLoader.loadBitmap(getContext(), avatarView, url, new ImageLoader.ImageCallback() {
            @Override
            public void onImageReady(Rect bounds, Object data) {
                Logger.d("loadSucessed  resource:" + data);
                // Only a Bitmap result is kept and blurred into the app bar background; other
                // result types leave the header background unchanged.
                if (data instanceof Bitmap) {
                    avatarBitmap = (Bitmap) data;
                    AppUtils.setBlurredBackground(appBarLayout, avatarBitmap);
                }
            }

            @Override
            public void onImageFailed() {
                Logger.d("loadFail:");
            }
        }, R.drawable.ic_visitor_user_icon);
    }

    @Override
    public void onClick(View v) {
        Logger.d("onClick");
        // Dispatches by view id. Ids for views that were never given this listener, such as the
        // check-in views on another user's page, simply never arrive.
        switch (v.getId()) {
            case R.id.user_icon:
                // On the user's own page, a signed-in tap opens user settings and a signed-out tap
                // asks for login; on another user's page it opens the avatar image full size.
                if (isSelf) {
                    if (SocialManager2.getInstance().isThirdPartyLogin()) {
                        UserSettingActivity.start(getContext(), false);
                    } else {
                        new LoginDialog(getContext(), false).show();
                    }
                } else {
                    ShowImageActivity.start(getContext(), userImage);
                }
                break;
            case R.id.user_login_facebook:
                if (!"channel_in".equals("google_test")) {
                    doLogin(1);
                }
                break;
            case R.id.user_login_google:
                doLogin(2);
                break;
            // Both counters open the same follow-list screen and differ only in the tab id passed,
            // 112 for fans and 111 for following.
            case R.id.user_fans:
                openFollowList(112);
                break;
            case R.id.user_following:
                openFollowList(111);
                break;
            // The header button invites on the user's own page and follows or unfollows otherwise;
            // the toolbar button always follows or unfollows.
            case R.id.user_add_follow:
                if (isSelf) {
                    showShareDialog();
                } else {
                    toggleFollow(v.getId());
                }
                break;
            case R.id.user_credits:
                WebActivity.start(getContext(), "http://www.app.example/points.html", getString(R.string.credits));
                break;
            case R.id.toolbar_add_follow:
                toggleFollow(v.getId());
                break;
            case R.id.toolbar_setting:
                Intent settingIntent = new Intent(getContext(), FenravoSettingActivity.class);
                startActivity(settingIntent);
                break;
            case R.id.toolbar_message:
                // The unread badge is hidden before the message screen opens; it reappears only
                // after another loadUnreadMessageCount call with a positive count.
                if (SocialManager2.getInstance().isThirdPartyLogin()) {
                    unreadCountText.setVisibility(View.GONE);
                    startActivity(new Intent(getContext(), FenravoMessageActivity.class));
                } else {
                    new LoginDialog(getContext(), false).show();
                }
                break;
            case R.id.toolbar_review:
                // Review is for signed-in users, with their own account id, like the messages.
                if (SocialManager2.getInstance().isThirdPartyLogin()) {
                    Intent reviewIntent = new Intent(getContext(), FenravoReviewActivity.class);
                    reviewIntent.putExtra("account_id", SocialManager2.getInstance().getAccountId());
                    startActivity(reviewIntent);
                } else {
                    new LoginDialog(getContext(), false).show();
                }
                break;
            case R.id.toolbar_night_mode:
                // Computes the opposite of the current mode, passes it to the host's status-bar
                // setter and picks the icon for it. The cast requires the host activity to be a
                // BaseActivity.
                boolean switchNight = !SkinManager.getInstance().isNightMode();
                ((BaseActivity)hostActivity).setLightStatusBars(switchNight);
                nightModeButton.setImageResource(switchNight ? R.drawable.ic_night_grey : R.drawable.ic_night_white);
                Logger.d("useNightMode switchNight:" + switchNight);
                break;
            // The bubble and the gift icon lead to the same event-center page.
            case R.id.toolbar_bubble:
            case R.id.toolbar_gift:
                openEventCenter();
                break;
            case R.id.check_in_button:
                checkIn();
                break;
            case R.id.check_in_shape_area:
                new CheckInHelpDialog(getContext()).show();
                break;
            case R.id.edit_delete:
                confirmDelete();
                break;
            case R.id.edit_cancel:
                cancelEdit();
                break;
        }
    }

    /**
     * Opens the event-center web page and reports task 30 for accountId. The report's response
     * reaches an empty handler, and its errors are swallowed.
     */
    private void openEventCenter() {
        if (!bubbleClicked) {
            bubbleClicked = true;
            bubbleView.setVisibility(View.GONE);
            PrefsUtils.putBoolean(getContext(), "fenravo_prefs", "has_click_bubble", true);
        }

        WebActivity.start(getContext(), "http://www.app.example/EventCenter.html", getContext().getResources().getString(R.string.event_center));

        App.getInstance().getDataStore()
            .reportTask(accountId, 30)
            .subscribe(new rx.Subscriber() {
                @Override
                public void onCompleted() {

                }

                @Override
                public void onError(Throwable e) {

                }

                @Override
                public void onNext(Object o) {
                    handleServerResponse((ServerResponse) o);
                }

                public void handleServerResponse(ServerResponse serverResponse) {
                }
            });
    }

    /**
     * Posts a check-in for accountId. On success it shows the result dialog, updates the credit
     * text and redraws the seven-day row.
     */
    private void checkIn() {
        App.getInstance().getDataStore()
            .checkIn(accountId)
            .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
            .subscribe(new rx.Subscriber() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                // A failed request still shows the check-in dialog, but with null info.
                Logger.e("onError:" + e);
                new CheckInDialog(getContext(), null).show();
            }

            @Override
            public void onNext(Object o) {
                handleCheckInResult((PointInfo) o);
            }

            public void handleCheckInResult(PointInfo pointInfo) {
                Logger.d("onNext:" + pointInfo);
                new CheckInDialog(getContext(), pointInfo).show();
                // An empty point string keeps the credit count already on screen.
                if (!pointInfo.getPoint().isEmpty()) {
                    creditCountText.setText(pointInfo.getPoint());
                }
                applyCheckInStatus(pointInfo);
            }
        });
    }

    /**
     * Fetches the current streak without checking in. A null result or an error leaves the row as
     * it was.
     */
    private void loadCheckInStatus() {
        App.getInstance().getDataStore()
            .getCheckInInfo(accountId)
            .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
            .subscribe(new rx.Subscriber() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                Logger.e("onError:" + e);
            }

            @Override
            public void onNext(Object o) {
                handleCheckInStatus((PointInfo) o);
            }

            public void handleCheckInStatus(PointInfo pointInfo) {
                Logger.e("onNext:" + pointInfo);
                if (pointInfo != null) {
                    applyCheckInStatus(pointInfo);
                }
            }
        });
    }

    /**
     * Day n is marked checked when seriesDays > n-1. For example, with seriesDays 3, days 1 to 3
     * get the checked circle, an empty label and the check icon, while days 4 to 7 keep their
     * plus-point text and day labels; any value of 7 or more marks all seven.
     */
    private void applyCheckInStatus(PointInfo pointInfo) {
        checkInDaysText.setText(getContext().getString(R.string.check_in_days, pointInfo.getSeriesDays()));

        day1PointText.setText(pointInfo.getSeriesDays() > 0 ? R.string.day1_point : R.string.day1_plus_point);
        day1PointText.setBackgroundResource(pointInfo.getSeriesDays() > 0 ? R.drawable.shape_checked_in_circle : R.drawable.shape_check_in_circle);
        day1LabelText.setText(pointInfo.getSeriesDays() > 0 ? "" : getResources().getString(R.string.day1));
        day1LabelText.setBackgroundResource(pointInfo.getSeriesDays() > 0 ? R.drawable.ic_checked : 0);
        day2PointText.setText(pointInfo.getSeriesDays() > 1 ? R.string.day2_point : R.string.day2_plus_point);
        day2PointText.setBackgroundResource(pointInfo.getSeriesDays() > 1 ? R.drawable.shape_checked_in_circle : R.drawable.shape_check_in_circle);
        day2LabelText.setText(pointInfo.getSeriesDays() > 1 ? "" : getResources().getString(R.string.day2));
        day2LabelText.setBackgroundResource(pointInfo.getSeriesDays() > 1 ? R.drawable.ic_checked : 0);
        day3PointText.setText(pointInfo.getSeriesDays() > 2 ? R.string.day3_point : R.string.day3_plus_point);
        day3PointText.setBackgroundResource(pointInfo.getSeriesDays() > 2 ? R.drawable.shape_checked_in_circle : R.drawable.shape_check_in_circle);
        day3LabelText.setText(pointInfo.getSeriesDays() > 2 ? "" : getResources().getString(R.string.day3));
        day3LabelText.setBackgroundResource(pointInfo.getSeriesDays() > 2 ? R.drawable.ic_checked : 0);
        day4PointText.setText(pointInfo.getSeriesDays() > 3 ? R.string.day4_point : R.string.day4_plus_point);
        day4PointText.setBackgroundResource(pointInfo.getSeriesDays() > 3 ? R.drawable.shape_checked_in_circle : R.drawable.shape_check_in_circle);
        day4LabelText.setText(pointInfo.getSeriesDays() > 3 ? "" : getResources().getString(R.string.day4));
        day4LabelText.setBackgroundResource(pointInfo.getSeriesDays() > 3 ? R.drawable.ic_checked : 0);
        day5PointText.setText(pointInfo.getSeriesDays() > 4 ? R.string.day5_point : R.string.day5_plus_point);
        day5PointText.setBackgroundResource(pointInfo.getSeriesDays() > 4 ? R.drawable.shape_checked_in_circle : R.drawable.shape_check_in_circle);
        day5LabelText.setText(pointInfo.getSeriesDays() > 4 ? "" : getResources().getString(R.string.day5));
        day5LabelText.setBackgroundResource(pointInfo.getSeriesDays() > 4 ? R.drawable.ic_checked : 0);
        day6PointText.setText(pointInfo.getSeriesDays() > 5 ? R.string.day6_point : R.string.day6_plus_point);
        day6PointText.setBackgroundResource(pointInfo.getSeriesDays() > 5 ? R.drawable.shape_checked_in_circle : R.drawable.shape_check_in_circle);
        day6LabelText.setText(pointInfo.getSeriesDays() > 5 ? "" : getResources().getString(R.string.day6));
        day6LabelText.setBackgroundResource(pointInfo.getSeriesDays() > 5 ? R.drawable.ic_checked : 0);
        day7PointText.setText(pointInfo.getSeriesDays() > 6 ? R.string.day7_point : R.string.day7_plus_point);
        day7PointText.setBackgroundResource(pointInfo.getSeriesDays() > 6 ? R.drawable.shape_checked_in_circle : R.drawable.shape_check_in_circle);
        day7LabelText.setText(pointInfo.getSeriesDays() > 6 ? "" : getResources().getString(R.string.day7));
        day7LabelText.setBackgroundResource(pointInfo.getSeriesDays() > 6 ? R.drawable.ic_checked : 0);

        // Once the user has signed in today, the button shows the checked-in text and is disabled;
        // otherwise it is enabled again with the check-in text.
        if (pointInfo.isSignIn()) {
            checkInButton.setText(R.string.checked_in);
            checkInButton.setBackgroundResource(R.drawable.shape_checked_in_btn_bg);
            checkInButton.setEnabled(false);
        } else {
            checkInButton.setText(R.string.check_in);
            checkInButton.setBackgroundResource(R.drawable.shape_check_in_btn_bg);
            checkInButton.setEnabled(true);
        }
    }

    /**
     * Lets other code force the bottom edit bar on or off without looking at the current tab's
     * edit mode.
     */
    public void setEditBarVisible(boolean visible) {
        editBottomBar.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * Reads the edit mode of the page at currentTab through each fragment type's own getter; a
     * fragment of any other type counts as not editing and hides the bar.
     */
    public void updateEditBar() {
        List<Fragment> fragments = pagerAdapter.getFragments();
        Fragment currentFragment = fragments.get(currentTab);
        boolean inEditMode = false;
        if (currentFragment instanceof UserCenterFragment) {
            UserCenterFragment centerFragment = (UserCenterFragment)currentFragment;
            inEditMode = centerFragment.isEditMode();
        } else if (currentFragment instanceof UserCommentFragment) {
            UserCommentFragment commentFragment = (UserCommentFragment)currentFragment;
            inEditMode = commentFragment.isEditing();
        } else if (currentFragment instanceof UserCollectionFragment) {
            UserCollectionFragment collectionFragment = (UserCollectionFragment)currentFragment;
            inEditMode = collectionFragment.isEditMode();
        }

        editBottomBar.setVisibility(inEditMode ? View.VISIBLE: View.GONE);
    }

    /**
     * Deletion runs only after the positive button is pressed; the negative button just closes the
     * dialog.
     */
    private void confirmDelete() {
        new AlertDialog.Builder(getContext())
            .setMessage("Are you sure to delete?")
            .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    deleteSelected();
                }
            })
            .setNegativeButton(R.string.cancel, null)
            .create().show();
    }

    /**
     * Asks the current page to delete its selected items. The bar is hidden only when that page
     * reports that something was deleted.
     */
    private void deleteSelected() {
        List<Fragment> fragments = pagerAdapter.getFragments();
        Fragment currentFragment = fragments.get(currentTab);
        boolean deleted = false;
        if (currentFragment instanceof UserCenterFragment) {
            UserCenterFragment centerFragment = (UserCenterFragment)currentFragment;
            deleted = centerFragment.deleteSelectedItems();
        } else if (currentFragment instanceof UserCommentFragment) {
            UserCommentFragment commentFragment = (UserCommentFragment)currentFragment;
            deleted = commentFragment.deleteSelectedComments();
        } else if (currentFragment instanceof UserCollectionFragment) {
            UserCollectionFragment collectionFragment = (UserCollectionFragment)currentFragment;
            deleted = collectionFragment.deleteSelectedItems();
        }
        if (deleted) {
            editBottomBar.setVisibility(View.GONE);
        }
    }

    /**
     * Ends edit mode on the current page and then hides the bar whatever the page type.
     */
    private void cancelEdit() {
        List<Fragment> fragments = pagerAdapter.getFragments();
        Fragment currentFragment = fragments.get(currentTab);
        if (currentFragment instanceof UserCenterFragment) {
            UserCenterFragment centerFragment = (UserCenterFragment)currentFragment;
            centerFragment.exitEditMode();
        } else if (currentFragment instanceof UserCommentFragment) {
            UserCommentFragment commentFragment = (UserCommentFragment)currentFragment;
            commentFragment.cancelEditing();
        } else if (currentFragment instanceof UserCollectionFragment) {
            UserCollectionFragment collectionFragment = (UserCollectionFragment)currentFragment;
            collectionFragment.exitEditMode();
        }
        editBottomBar.setVisibility(View.GONE);
    }

    /**
     * Passes the account id, name and the chosen tab id. The avatar bitmap is attached only once a
     * load has succeeded, so the follow screen gets no bitmap extra before that.
     */
    private void openFollowList(int tabId) {
        Intent intent = new Intent(getContext(), UserFollowActivity.class);
        intent.putExtra("account_id", accountId);
        intent.putExtra("user_name", userName);
        intent.putExtra("tab_id", tabId);
        if (avatarBitmap != null) {
            intent.putExtra("user_bitmap", avatarBitmap);
        }
        startActivity(intent);
    }

    // 关注或者取消关注
    private void toggleFollow(int viewId) {
        // Requires a third-party login, otherwise the login dialog opens. It also requires a
        // network connection; without one the click only logs, and nothing is sent or repainted.
        if (SocialManager2.getInstance().isThirdPartyLogin()) {
            Logger.d("followUser mIsFollow:" + isFollowing);
            if (AppUtils.isNetworkConnected(getContext())) {
                // The signed-in user's id goes with the profile's accountId. The requested state
                // is !isFollowing, computed before the optimistic flip below.
                int userId = SocialManager2.getInstance().getUserInfo().getAccountId();
                FenravoItemsRepositoryImpl.getInstance()
                    .setFollowState(accountId, userId, !isFollowing)
                    .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                    .subscribe(result -> {
                        Logger.d("sendFollowAction result.getStatus:" + result.getStatus());
                        // A status of 1 keeps the optimistic state; any other status, or an error,
                        // runs toggleFollowView to undo it and repaint both buttons.
                        if (result.getStatus() == 1) {
                        } else {
                            toggleFollowView();
                        }
                    }, throwable -> {
                        toggleFollowView();
                    });

                // The local follow state flips as soon as the request is sent, without waiting for
                // the server's answer; a failed request flips it back. The header button is always
                // repainted; the toolbar copy is repainted only when the click came from the
                // toolbar.
                isFollowing = !isFollowing;
                updateFollowView(followButton, isFollowing);
                if (viewId == R.id.toolbar_add_follow) {
                    updateFollowView(toolbarFollowButton, isFollowing);
                }
                // Set even if the request later fails and the state is flipped back, so the caller
                // may receive a result whose follow state did not change.
                followChanged = true;
            } else {
                Logger.w("not network!");
            }
        } else {
            new LoginDialog(getActivity(), false).show();
        }
    }

    /**
     * Creates the progress dialog on first use and makes it non-cancellable, so it stays up until
     * dismissLoading runs from a login callback. The platform id is handed to SocialManager2 as
     * given.
     */
    private void doLogin(int platId) {
        Logger.d("doLogin platId:" + platId);
        if (loadingDialog == null) {
            loadingDialog = new ProgressDialog(getContext());
            loadingDialog.setMessage(getString(R.string.user_logging_in));
            loadingDialog.setCancelable(false);
            loadingDialog.setIndeterminate(true);
        }
        loadingDialog.show();
        waitingForLogin = true;
        SocialManager2.getInstance().loginWithType(hostActivity, platId);
    }

    /**
     * Drops the dialog after dismissing it, so the next doLogin builds a fresh one; a dialog that
     * is not showing is left as it is.
     */
    private void dismissLoading() {
        if ((loadingDialog != null) && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }

    /**
     * Ignored on other users' pages. On the user's own page it applies the new user and, if no
     * third-party login remains, marks the page for a reset on the next onResume.
     */
    public void onUserInfoUpdated(UserInfo userInfo) {
        Logger.d("onUpdateUserInfo user:" + userInfo + " isSelf:" + isSelf);
        if (isSelf) {
            applyUserInfo(userInfo);
            needsRefreshOnResume = !SocialManager2.getInstance().isThirdPartyLogin();
        }
    }

    /**
     * Closes the login progress dialog and applies the new user. It opens settings only for a
     * login this page started, then loads the check-in row.
     */
    public void onSocialLoginSuccess(UserInfo userInfo) {
        Logger.d("onSocialSuccess user:" + userInfo + " isSelf:" + isSelf);
        if (isSelf) {
            dismissLoading();
            applyUserInfo(userInfo);
            needsRefreshOnResume = !SocialManager2.getInstance().isThirdPartyLogin();
            if (waitingForLogin) {
                UserSettingActivity.start(getContext(), true);
            }
            // Cleared after the check, so a later login started elsewhere does not open settings
            // from this page.
            waitingForLogin = false;

            loadCheckInStatus();
        }
    }

    /**
     * Closes the progress dialog and clears the pending-login flag; the header stays as it was.
     */
    public void onSocialLoginFailed() {
        if (isSelf) {
            dismissLoading();
            waitingForLogin = false;
        }
    }

    /**
     * Lets the video player handle the back press first. It then reports the account id and follow
     * state as RESULT_OK when a follow request was made, and finally calls the activity's normal
     * back handling.
     */
    private void finishWithResult() {
        if (fm.jiecao.jcvideoplayer_lib.JCVideoPlayer.backPress()) {
        }

        if (followChanged) {
            Bundle args = new Bundle();
            args.putInt("account_id", accountId);
            args.putBoolean("user_data", isFollowing);
            // The extras are added to the activity's own launching intent, which is then used as
            // the result.
            getActivity().setResult(Activity.RESULT_OK, getActivity().getIntent().putExtras(args));
        }
        getActivity().onBackPressed();
    }

    /**
     * Pauses video in the page left behind; only the posts and collection fragment types have a
     * video to pause.
     */
    private void notifyPreviousTab() {
        List<Fragment> fragments = pagerAdapter.getFragments();
        // The size check skips pausing when previousTab does not index a fragment the adapter
        // holds.
        if (fragments != null && fragments.size() > previousTab) {
            Fragment fragment = fragments.get(previousTab);
            if (fragment instanceof UserCenterFragment) {
                ((UserCenterFragment) fragment).pauseYoutubeVideo();
            } else if (fragment instanceof UserCollectionFragment) {
                ((UserCollectionFragment) fragment).pauseVideo();
            }
        }
    }

    /**
     * Takes the current tab's video out of fullscreen and returns true if it was in fullscreen.
     * It returns false before the adapter exists or
     * when currentTab has no fragment.
     */
    public boolean exitCurrentTabFullscreen() {
        if (pagerAdapter == null) {
            return false;
        }
        List<Fragment> fragments = pagerAdapter.getFragments();
        if (fragments != null && fragments.size() > currentTab) {
            Fragment fragment = fragments.get(currentTab);
            if (fragment instanceof UserCenterFragment) {
                return ((UserCenterFragment) fragment).exitYoutubeFullscreen();
            } else if (fragment instanceof UserCollectionFragment) {
                return ((UserCollectionFragment) fragment).exitYoutubeFullscreen();
            }
        }
        return false;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * The flag defaults to true, so on the user's own page, while signed out, the dialog shows
     * once and the flag is then stored as false.
     */
    private void showFirstLoginTip() {
        boolean firstLogin = PrefsUtils.getBoolean(getContext(), "fenravo_prefs", "first_show_point", true);
        if (isSelf && !SocialManager2.getInstance().isThirdPartyLogin() && firstLogin) {
            new IntegralDialog(getContext(), 100, false, true).show();
            PrefsUtils.putBoolean(getContext(), "fenravo_prefs", "first_show_point", false);
        }
    }

    /**
     * Shares the stored account through the invite dialog and does nothing until applyAccount has
     * run.
     */
    private void showShareDialog() {
        if (account != null) {
            InviteDialog shareDialog = new InviteDialog(getActivity());
            shareDialog.bindUser(account);
            shareDialog.show();
        }
    }

    /**
     * Runs only with a third-party login, for the signed-in user's id. Errors are only logged, and
     * the badge stays as it was.
     */
    private void loadUnreadMessageCount() {
        if (!SocialManager2.getInstance().isThirdPartyLogin()) {
            return;
        }

        int userId = SocialManager2.getInstance().getUserInfo().getAccountId();
        MessageModelImpl.getInstance()
            .loadNewMessageCount(userId)
            .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
            .subscribe(new rx.Subscriber() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                Logger.d("onError:" + e);
            }

            @Override
            public void onNext(Object o) {
                handleMessageCount((MessageCount) o);
            }

            public void handleMessageCount(MessageCount messageCount) {
                Logger.d("onNext new msg count:" + messageCount.getMessageCount());
                // A count of 0 leaves the badge untouched. Counts above 99 read as 99+: for
                // example, 150 shows 99+ and 42 shows 42.
                if (unreadCountText != null && messageCount.getMessageCount() > 0) {
                    if (messageCount.getMessageCount() > 99) {
                        unreadCountText.setText("99+");
                    } else {
                        unreadCountText.setText(String.valueOf(messageCount.getMessageCount()));
                    }
                    unreadCountText.setVisibility(View.VISIBLE);
                }
            }
        });
    }
}
