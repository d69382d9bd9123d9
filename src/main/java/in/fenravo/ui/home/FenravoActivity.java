/*
 * Hosts the app's four-tab home screen and routes between its fragments, the camera, login
 * callbacks and a few background chores. onCreate reads the entry extras, builds the views with
 * the home fragment, then starts two Rx jobs: one uploads base info at once on an io thread and
 * starts the update check two seconds later on the main thread, while the other syncs the FCM
 * token after its own two-second delay. Tab clicks go through getFragmentForTab, which also sets
 * the root padding and status bar color, then switchFragment and updateTabSelection. The fields
 * currentFragment and currentTab carry the result to the back, login and event-badge code. Photo
 * and video capture run from captureMedia through the permission hook, launchCamera and
 * onActivityResult, which share photoUri.
 */
package in.fenravo.ui.home;

import android.Manifest;
import android.content.Intent;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Priority;
import com.alsatec.center.analytics.EventStore;
import com.alsatec.center.push.PushController;
import com.alsatec.center.update.PackageUpdate;
import com.alsatec.center.update.PackageUpdate.UpdateListener;
import com.alsatec.center.update.UpdateInfo;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.perf.metrics.AppStartTrace;
import com.orhanobut.logger.Logger;

import in.fenravo.App;
import in.fenravo.R;
import in.fenravo.ad.AdBinder;
import in.fenravo.base.BaseActivity;
import in.fenravo.bean.MediaFile;
import in.fenravo.bean.UserInfo;
import in.fenravo.bpg.BpgDecoder;
import in.fenravo.data.FenravoRepository;
import in.fenravo.data.network.entity.Event;
import in.fenravo.data.network.entity.Label;
import in.fenravo.data.network.entity.ServerResponse;
import in.fenravo.social.SocialLoginCallback;
import in.fenravo.social.SocialManager2;
import in.fenravo.social.entities.SocialError;
import in.fenravo.ui.contribute.ContributeActivity;
import in.fenravo.ui.event.EventBadge;
import in.fenravo.ui.explore.FenravoExploreFragment;
import in.fenravo.ui.label.FenravoShowFragment;
import in.fenravo.ui.message.FenravoMessageFragment;
import in.fenravo.ui.photoedit.PhotoEditActivity;
import in.fenravo.ui.setting.RateHelper;
import in.fenravo.ui.setting.UpdateDialog;
import in.fenravo.ui.userCenter.UserCenterActivity;
import in.fenravo.ui.userCenter.UserHomeFragment;
import in.fenravo.utils.AppActions;
import in.fenravo.utils.AppConstants;
import in.fenravo.utils.AppUtils;
import in.fenravo.utils.ImageLoader;
import in.fenravo.utils.FenravoUtils;
import in.fenravo.utils.PrefsUtils;
import in.fenravo.utils.SoftKeyboardFixer;
import in.fenravo.utils.StoragePaths;

import java.io.File;
import java.util.concurrent.TimeUnit;

import pub.devrel.easypermissions.EasyPermissions;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Serves as the SocialLoginCallback registered in initData and unregistered in onDestroy, and as
 * the click listener for all five bottom bar buttons.
 */
public class FenravoActivity extends BaseActivity implements
        View.OnClickListener, SocialLoginCallback {

    /**
     * Text badge beside the event image. EventBadge.updateBadge fills it, and getFragmentForTab
     * hides it when the explore tab is built.
     */
    private TextView eventBadgeView;
    private View tabHome, tabShow, tabExplore, tabMe;
    private ImageView eventImage;
    private ViewGroup contentRoot;

    private FirebaseAnalytics analytics;

    /**
     * Index of the visible tab, 0 to 3 as mapped in updateTabSelection, which is the only place
     * that writes it.
     */
    private int currentTab;
    /**
     * Both come from the "tab_id" and "sub_tab_id" extras in onCreate and onNewIntent, and default
     * to 0 when the extra is absent.
     */
    private int enterTab;
    private int subTab;

    /**
     * Time of the last back press that showed the exit toast. Starting at 0 makes the first press
     * always count as the first of a pair.
     */
    private long lastBackPressTime = 0L;

    /**
     * Fragment held in fragment_container. It is set at startup and by getFragmentForTab, and
     * refresh, login and back handling all test it with instanceof.
     */
    private Fragment currentFragment;

    /**
     * Boxed so that null can mean not loaded yet. getAccountId fetches user info again while it is
     * null.
     */
    private Integer accountId;
    /**
     * updateUserInfo overwrites this only for third-party logins, so it can stay empty.
     */
    private String userName = "";
    private String userAvatar = "";
    private boolean isRegistered;
    /**
     * Night-mode state last seen. onPause records it, and onResume compares it to decide whether
     * the bar colors must be reapplied.
     */
    private boolean darkModeOn;

    /**
     * Set when an event image finishes loading. The next setEventVisible(true) then starts the
     * pulse animation once and clears the flag.
     */
    private boolean eventPending;
    /**
     * Last event passed to showEventBadge. The home and explore tab clicks show it again, and a
     * failed image load clears it.
     */
    private Event event;

    private PackageUpdate updateManager;
    /**
     * Shows the update dialog when an APK update is found. When no update is found, it tears the
     * manager down the same way onDestroy does.
     */
    private UpdateListener updateListener = new UpdateListener() {
        @Override
        public void onApkUpdate(UpdateInfo upgradeAPKInfo, String updateId) {
            Logger.d((Object) ("onApkUpdate, upgradeAPKInfo:" + upgradeAPKInfo));
            new UpdateDialog(FenravoActivity.this, updateManager, upgradeAPKInfo).show();
        }

        @Override
        public void onUpdateNotFound() {
            Logger.d((Object) "onNoUpdate, not update.");
            // The null check is needed because onDestroy also releases the manager and nulls the
            // field.
            if (updateManager != null) {
                updateManager.release();
                updateManager.setUpdateListener(null);
                updateManager = null;
            }
        }
    };

    /**
     * Comes from the "enter_mode" extra. 0 is the default and the only value for which a back
     * press may show the rate dialog.
     */
    private int enterMode;
    /**
     * Keeps the rate dialog to at most one attempt for each instance of this activity.
     */
    private boolean exitHintShown;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Records the launcher onCreate time for Firebase Performance start-up tracing. onStart
        // and onResume record their own stages the same way.
        AppStartTrace.setLauncherActivityOnCreateTime("in.fenravo.ui.home.FenravoActivity");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fenravo);
        // The keyboard fixer is attached only above KitKat, that is on API 20 and up.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
            SoftKeyboardFixer.attachTo(this);
        }
        analytics = FirebaseAnalytics.getInstance(this);
        Intent intent = getIntent();
        if (intent != null) {
            enterMode = intent.getIntExtra("enter_mode", 0);
            enterTab = intent.getIntExtra("tab_id", 0);
            subTab = intent.getIntExtra("sub_tab_id", 0);
        }
        Logger.i("onCreate, enterMode:" + enterMode + ", enterTab:" + enterTab
                + " subTab:" + subTab);

        // initViews runs first, so currentFragment and the tab views exist before initData
        // registers the login callback that uses them.
        initViews();
        AdBinder.bind(this);
        initData();

        // The listener is set before the delayed check below, so both results of checkUpdate reach
        // updateListener.
        updateManager = new PackageUpdate(getApplicationContext());
        updateManager.setUpdateListener(updateListener);
        // Because of subscribeOn, runDelayedTasks runs on an io thread as soon as this is
        // subscribed. Only the emitted item is held back two seconds by delay, then delivered on
        // the main thread. The source never calls onCompleted, so the subscriber acts only in
        // onNext.
        Observable.create(new Observable.OnSubscribe<Object>() {
            @Override
            public void call(Subscriber<? super Object> subscriber) {
                runDelayedTasks();
                subscriber.onNext("");
            }
        })
                .delay(2L, TimeUnit.SECONDS)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<Object>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                    }

                    @Override
                    public void onNext(Object o) {
                        // The field is null here if the activity was destroyed during the
                        // two-second delay.
                        if (updateManager != null) {
                            updateManager.checkUpdate();
                        }
                    }
                });

        // Push starts unless the user turned notifications off. The setting defaults to true when
        // it was never stored.
        if (PrefsUtils.getBoolean(App.getInstance().getApplicationContext(),
                "common_config", "notification", true)) {
            PushController.start(getApplicationContext());
        }

        // Written true here and false in onDestroy, so this preference reflects whether this
        // screen is currently open.
        PrefsUtils.putBoolean(this, "fenravo_prefs",
                "open_main_activity", true);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Only the fields are refreshed from the new intent. The visible tab is not switched here.
        if (intent != null) {
            enterMode = intent.getIntExtra("enter_mode", 0);
            enterTab = intent.getIntExtra("tab_id", 0);
            subTab = intent.getIntExtra("sub_tab_id", 0);
        }
        Logger.i("onNewIntent, enterMode:" + enterMode + ", enterTab:" + enterTab);
        // onNewIntent does not replace the intent returned by getIntent, so enter mode 4 is copied
        // into it for any code that reads getIntent later.
        if (enterMode == 4) {
            getIntent().putExtra("enter_mode", 4);
        }
    }

    private void runDelayedTasks() {
        uploadBaseInfoIfDue();
    }

    /**
     * Worked example: a last upload 80 hours ago leaves 80h minus 72h, about 28,800,000 ms, which
     * is not negative, so it uploads base info, flushes the queued events and stores the current
     * time. A stored 0, meaning never, always passes the check.
     */
    private void uploadBaseInfoIfDue() {
        long last = PrefsUtils.getLong(FenravoActivity.this, "center_file", "last_upload_base_info_time", 0L);
        // upload at most once every 72 hours
        long elapsedTime = System.currentTimeMillis() - last - 259200000L;
        if (elapsedTime >= 0) {
            EventStore.getInstance(this).uploadBaseInfo();
            EventStore.getInstance(this).flushEvents();
            PrefsUtils.putLong(FenravoActivity.this, "center_file", "last_upload_base_info_time", System.currentTimeMillis());
        }
    }

    /**
     * Overrides the BaseActivity hook that runs after a permission request is granted. Any request
     * code other than 2 or 3 is ignored.
     */
    @Override
    public void onPermissionGranted(int requestCode) {
        Logger.d((Object) ("permissionGrant requestCode:" + requestCode));
        // These codes come from captureMedia: 2 for type 0 (picture) and 3 for type 1 (video).
        switch (requestCode) {
            case 2:
                // camera permission granted for a picture
                launchCamera(0);
                break;
            case 3:
                // camera permission granted for a video
                launchCamera(1);
                break;
            default:
                break;
        }
    }

    /**
     * Sets the skin bars with "video_fullscreen" in the second slot in place of
     * "navigationbar_bg". applyDefaultBars restores the pair that initViews uses.
     */
    public void applyFullscreenBars() {
        setSkinBars("statusbar_bg", "video_fullscreen");
    }

    public void applyDefaultBars() {
        setSkinBars("statusbar_bg", "navigationbar_bg");
    }

    /**
     * Returns the root layout for the base class. It is null until initViews has run.
     */
    @Override
    public ViewGroup getContentView() {
        return contentRoot;
    }

    private void initViews() {
        setSkinBars("statusbar_bg", "navigationbar_bg");
        setViewPaddingForBars(findViewById(R.id.fenravo_home_root), true, false);

        // The same root also gets its bar padding recomputed on each tab switch in
        // getFragmentForTab.
        contentRoot = (ViewGroup) findViewById(R.id.fenravo_home_root);
        eventBadgeView = (TextView) findViewById(R.id.event_badge);
        eventImage = (ImageView) findViewById(R.id.event_image);
        tabHome = findViewById(R.id.tab_home);
        tabShow = findViewById(R.id.tab_show);
        tabExplore = findViewById(R.id.tab_explore);
        tabMe = findViewById(R.id.tab_me);
        // tab_add gets the same listener but has no field, because onClick only sends it to
        // ContributeActivity.
        for (View tab : new View[]{tabHome, tabShow, tabExplore, tabMe, findViewById(R.id.tab_add)}) {
            tab.setOnClickListener(this);
        }
        // add is used here because the container starts empty. Later tab switches use replace in
        // switchFragment.
        currentFragment = FenravoHomeFragment.newInstance();
        getSupportFragmentManager()
                .beginTransaction()
                .add(R.id.fragment_container, currentFragment)
                .commit();
        // The home tab is selected directly, and currentTab keeps its default of 0, which matches
        // it. No analytics event is logged for this first selection.
        tabHome.setSelected(true);
    }

    // Tabs: 0 home, 1 show, 2 explore, 3 me.
    private void updateTabSelection(int position) {
        switch (position) {
            case 0:
                tabHome.setSelected(true);
                tabShow.setSelected(false);
                tabExplore.setSelected(false);
                tabMe.setSelected(false);
                break;
            case 1:
                tabHome.setSelected(false);
                tabShow.setSelected(true);
                tabExplore.setSelected(false);
                tabMe.setSelected(false);
                break;
            case 2:
                tabHome.setSelected(false);
                tabShow.setSelected(false);
                tabExplore.setSelected(true);
                tabMe.setSelected(false);
                break;
            case 3:
                tabHome.setSelected(false);
                tabShow.setSelected(false);
                tabExplore.setSelected(false);
                tabMe.setSelected(true);
                break;
            default:
                break;
        }
        // currentTab is updated after the views change. The analytics content type is built from
        // the number, for example "tab_2" for explore.
        currentTab = position;
        logTabEvent(String.valueOf(position));
    }

    /**
     * Builds a new fragment instance each time the method is called and stores it in
     * currentFragment before it is shown. It also adjusts the root padding and the status bar
     * color to fit. A position outside 0 to 3 leaves currentFragment unchanged and applies the
     * default padding and skin color.
     */
    private Fragment getFragmentForTab(int position) {
        boolean withNavigationBar = true;
        // The default status bar color comes from the current skin, and only the me tab overrides
        // it.
        int color = com.zhy.changeskin.SkinManager.getInstance().getResourceManager().getColor("statusbar_bg");
        if (position == 0) {
            currentFragment = FenravoHomeFragment.newInstance();
        } else if (position == 2) {
            currentFragment = FenravoExploreFragment.newInstance();
            // Only explore hides the event badge. No branch here makes it visible again.
            eventBadgeView.setVisibility(View.GONE);
        } else if (position == 1) {
            currentFragment = FenravoShowFragment.newInstance();
        } else if (position == 3) {
            // The me tab shows the user's own page, built from the cached account fields, with the
            // navigation bar hidden. The root therefore gets no navigation-bar padding and a
            // status bar color of 0, which is fully transparent as an ARGB int.
            UserHomeFragment userHomeFragment = UserHomeFragment.newInstance(accountId, userName, userAvatar, true);
            userHomeFragment.setHideNavigation(true);
            currentFragment = userHomeFragment;
            withNavigationBar = false;
            color = 0;
        }

        setViewPaddingForBars(findViewById(R.id.fenravo_home_root), withNavigationBar, false);
        setStatusBarColor(color);
        return currentFragment;
    }

    /**
     * Any exception from the transaction, for example a commit after the state has been saved, is
     * logged and not rethrown.
     */
    private void switchFragment(Fragment fragment) {
        try {
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            ft.replace(R.id.fragment_container, fragment);
            ft.commit();
        } catch (Exception e) {
            Logger.e(e, "");
        }
    }

    /**
     * Public way to switch to explore. Unlike the tab click, it does not show a stored event badge
     * again.
     */
    public void showExploreTab() {
        switchFragment(getFragmentForTab(2));
        updateTabSelection(2);
    }

    @Override
    protected void onStart() {
        AppStartTrace.setLauncherActivityOnStartTime("in.fenravo.ui.home.FenravoActivity");
        super.onStart();
    }

    /**
     * Reads the login state, night mode and user fields, registers for login callbacks and saves
     * the account id. It then schedules the FCM sync to run two seconds later on the main thread.
     */
    private void initData() {
        SocialManager2.getInstance().init(this);
        isRegistered = SocialManager2.getInstance().isLoggedIn(this);
        darkModeOn = com.zhy.changeskin.SkinManager.getInstance().isNightMode();
        updateUserInfo(SocialManager2.getInstance().getUserInfo());
        SocialManager2.getInstance().registerCallback(this);
        saveLoginAccount(SocialManager2.getInstance().getUserInfo());

        Logger.i("initData, isUserRegistered:" + isRegistered);

        // Observable.just completes right after its single item, so the work sits in onCompleted
        // rather than onNext. Both callbacks arrive after the two-second delay.
        Observable.just("")
                .delay(2L, TimeUnit.SECONDS)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<String>() {
                    @Override
                    public void onNext(String s) {

                    }

                    @Override
                    public void onCompleted() {
                        delayedInitData();
                    }

                    @Override
                    public void onError(Throwable e) {

                    }
                });
    }

    private void delayedInitData() {
        Logger.i("delayInitData, isUserRegistered:" + isRegistered);
        // Skips the sync if the activity started finishing or was destroyed during the delay.
        if (isFinishing() || isDestroyed()) {
            return;
        }
        syncFcmToken();
    }

    /**
     * Initializes the social manager again when the user is not logged in and the network is up.
     * onClick calls this before handling any tab.
     */
    protected void ensureRegistered() {
        if (!isRegistered && AppUtils.isNetworkConnected(this)) {
            SocialManager2.getInstance().init(this);
            Logger.e("not register!");
        }
    }

    /**
     * Worked example: with nothing stored and token A, it sends A. With A stored and token B, it
     * sends both A and B as an update. With A stored and token A, nothing is sent. The token is
     * stored only after the server reports success, so a failed call is tried again on a later
     * start.
     */
    private void syncFcmToken() {
        final String token = FirebaseInstanceId.getInstance().getToken();
        String lastToken = PrefsUtils.getString(this, "fenravo_prefs",
                "fcm_token", "");

        Logger.d((Object) ("checkFCMToken:" + token));
        // A null or empty token, which FirebaseInstanceId can return before registration has
        // finished, skips the sync entirely.
        if (token != null && token.length() > 0) {
            if (TextUtils.isEmpty(lastToken)) {
                Logger.d((Object) ("sendFcmId Token, last:" + lastToken));
                App.getInstance().getDataStore().sendFcmToken(token)
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Subscriber<ServerResponse>() {
                            @Override
                            public void onCompleted() {
                            }

                            @Override
                            public void onError(Throwable e) {
                                Logger.e("onError:" + e);
                            }

                            @Override
                            public void onNext(ServerResponse s) {
                                Logger.d((Object) ("sendFcmId onNext:" + s));
                                if (s.getSuccess()) {
                                    // token is a final local because this callback runs after the
                                    // method has returned.
                                    PrefsUtils.putString(getApplicationContext(),
                                            "fenravo_prefs", "fcm_token",
                                            token);
                                }
                            }
                        });
            } else if (!token.equals(lastToken)) {
                Logger.d((Object) ("updateFcmId Token, last:" + lastToken));
                App.getInstance().getDataStore().updateFcmToken(lastToken, token)
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Subscriber<ServerResponse>() {
                            @Override
                            public void onCompleted() {
                            }

                            @Override
                            public void onError(Throwable e) {
                                Logger.e(e, "");
                            }

                            @Override
                            public void onNext(ServerResponse s) {
                                Logger.d((Object) ("onNext:" + s));
                                if (s.getSuccess()) {
                                    PrefsUtils.putString(getApplicationContext(),
                                            "fenravo_prefs",
                                            "fcm_token", token);
                                }
                            }
                        });
            }
        }
    }

    /**
     * ensureRegistered runs before every branch. Tapping home again refreshes it in place, and
     * other taps rebuild the tab's fragment. Show and me hide the event image first, while home
     * and explore check the stored event again against the new tab.
     */
    @Override
    public void onClick(View v) {
        ensureRegistered();
        switch (v.getId()) {
            case R.id.tab_home:
                if (currentFragment instanceof FenravoHomeFragment) {
                    ((FenravoHomeFragment) currentFragment).refreshData();
                } else {
                    switchFragment(getFragmentForTab(0));
                    updateTabSelection(0);
                }
                // currentTab is now 0, so showEventBadge decides whether the stored event belongs
                // on the home tab.
                if (event != null) {
                    showEventBadge(event, currentTab);
                }
                break;
            case R.id.tab_explore:
                switchFragment(getFragmentForTab(2));
                updateTabSelection(2);
                if (event != null) {
                    showEventBadge(event, currentTab);
                }
                break;
            case R.id.tab_show:
                setEventVisible(false);
                switchFragment(getFragmentForTab(1));
                updateTabSelection(1);
                break;
            case R.id.tab_me:
                setEventVisible(false);
                switchFragment(getFragmentForTab(3));
                updateTabSelection(3);
                break;
            case R.id.tab_add:
                logTabEvent("Add");
                Intent intent = new Intent(this, ContributeActivity.class);
                startActivity(intent);
                break;
            default:
        }
    }

    /**
     * Logs a "home_tab" event with the account id as the item name. A null accountId becomes the
     * text "null", because String.valueOf takes it as an Object.
     */
    void logTabEvent(String tabId) {
        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.ITEM_ID, "account");
        bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, String.valueOf(accountId));
        bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "tab_" + tabId);
        analytics.logEvent("home_tab", bundle);
    }

    public void openContribute() {
        startActivity(new Intent(this, ContributeActivity.class));
    }

    public void startUserCenter() {
        Logger.d((Object) ("startUserCenterActivity userName:" + userName + " accountID:" + accountId));
        // Passes the cached name, avatar and id as they are, including an empty name for a login
        // that is not third-party.
        UserCenterActivity.start(this, accountId, userName, userAvatar, true);
    }

    /**
     * Prefers the newer image field and falls back to the older one when the newer is null or
     * empty. The account id is copied whatever the login type.
     */
    private void updateUserInfo(UserInfo userInfo) {
        Logger.d((Object) ("updateUserInfo: " + userInfo));
        if (SocialManager2.getInstance().isThirdPartyLogin()) {
            userName = userInfo.getNickName();
        }
        if (!TextUtils.isEmpty(userInfo.getUserImageNew())) {
            userAvatar = userInfo.getUserImageNew();
        } else {
            userAvatar = userInfo.getUserImage();
        }
        accountId = userInfo.getAccountId();
    }

    /**
     * A non-null avatar, even an empty one, is returned without a fetch. Only null triggers
     * getUserInfoOrFetch.
     */
    public String getUserAvatar() {
        if (userAvatar == null) {
            UserInfo userInfo = SocialManager2.getInstance().getUserInfoOrFetch(this);
            updateUserInfo(userInfo);
        }
        return userAvatar;
    }

    /**
     * The return type is int, so the boxed field is unboxed when the method returns.
     */
    public int getAccountId() {
        if (accountId == null) {
            UserInfo userInfo = SocialManager2.getInstance().getUserInfoOrFetch(this);
            updateUserInfo(userInfo);
        }
        return accountId;
    }

    /**
     * Uses the multi-process put so other processes of the app can read the id. Only third-party
     * logins save it.
     */
    private void saveLoginAccount(UserInfo userInfo) {
        if (SocialManager2.getInstance().isThirdPartyLogin()) {
            int loginAccount = userInfo.getAccountId();
            Logger.d((Object) ("updateLoginAccount loginAccount:" + loginAccount));
            PrefsUtils.putIntMultiProcess(this,
                    "fenravo_prefs", "login_account_id", loginAccount);
        }
    }

    /**
     * Refreshes whichever of the four known fragment types is shown, then saves the account id. A
     * fragment of any other type is left as it is.
     */
    @Override
    public void onUserInfoChanged(UserInfo userInfo) {
        updateUserInfo(userInfo);
        if (currentFragment != null) {
            if (currentFragment instanceof FenravoHomeFragment) {
                ((FenravoHomeFragment) currentFragment).refreshUserIcon();
            } else if (currentFragment instanceof FenravoExploreFragment) {
                ((FenravoExploreFragment) currentFragment).refreshUserIcon();
            } else if (currentFragment instanceof FenravoMessageFragment) {
                ((FenravoMessageFragment) currentFragment).refreshAfterLogin();
            } else if (currentFragment instanceof UserHomeFragment) {
                ((UserHomeFragment) currentFragment).onSocialLoginSuccess(userInfo);
            }
        }

        saveLoginAccount(userInfo);
    }

    /**
     * Does the same fragment refresh as onUserInfoChanged. It also shows the first-login alert,
     * resets the "enter_app_day" counter to 0 and marks the user as registered.
     */
    @Override
    public void onLoginSuccess(UserInfo userInfo) {
        Logger.d((Object) ("onSocialSuccess: " + userInfo));
        FenravoUtils.showFirstLoginAlert(this, userInfo);
        updateUserInfo(userInfo);
        if (currentFragment != null) {
            if (currentFragment instanceof FenravoHomeFragment) {
                ((FenravoHomeFragment) currentFragment).refreshUserIcon();
            } else if (currentFragment instanceof FenravoExploreFragment) {
                ((FenravoExploreFragment) currentFragment).refreshUserIcon();
            } else if (currentFragment instanceof FenravoMessageFragment) {
                ((FenravoMessageFragment) currentFragment).refreshAfterLogin();
            } else if (currentFragment instanceof UserHomeFragment) {
                ((UserHomeFragment) currentFragment).onSocialLoginSuccess(userInfo);
            }
        }

        saveLoginAccount(userInfo);
        PrefsUtils.putInt(this, "fenravo_prefs",
                "enter_app_day", 0);
        isRegistered = true;
    }

    /**
     * Only the user home page is told about the failure. Other fragments keep their state.
     */
    @Override
    public void onLoginFailed(SocialError error) {
        Logger.d((Object) ("onSocialError: " + error));
        isRegistered = false;
        if (currentFragment instanceof UserHomeFragment) {
            ((UserHomeFragment) currentFragment).onSocialLoginFailed();
        }
    }

    /**
     * Request codes for onActivityResult: capture a picture, edit a picture and capture a video.
     * They are separate from the permission codes 2 and 3.
     */
    protected static final int REQUEST_CODE_GET_PICTURE = 101;
    protected static final int REQUEST_CODE_EDIT_PICTURE = 102;
    protected static final int REQUEST_CODE_GET_VIDEO = 103;
    /**
     * Uri of the file the camera writes to, used in
     * {@link #onActivityResult(int, int, Intent)} when the camera
     * result carries no data uri.
     */
    private Uri photoUri;

    /**
     * For a picture, it takes the result uri or photoUri, turns it into a path and opens the
     * editor. For an edit, it wraps the returned path in an ACTION_SEND to ContributeActivity. For
     * a video, it does the same path step and sends the result straight to ContributeActivity with
     * the label. Any other request code goes to the social manager.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Logger.d((Object) ("onActivityResult requestCode:" + requestCode));
        if (requestCode == REQUEST_CODE_GET_PICTURE && resultCode == RESULT_OK) {
            // A camera given EXTRA_OUTPUT may return no data, so the uri that launchCamera stored
            // is used instead.
            Uri uri = (data != null) ? data.getData() : null;
            if (uri == null) {
                uri = photoUri;
            }
            if (uri == null)
                return;
            String photoPath;
            // From API 24 the uri is a FileProvider content uri without a usable file path, so its
            // contents are copied to the cache. Below that it is a file uri whose path is the file
            // itself.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                photoPath = FenravoUtils.copyUriToCache(this, uri);
            } else {
                photoPath = uri.getPath();
            }
            Logger.d((Object) ("KEY_REQUEST_CAPTURE_IMAGE photoPath:" + photoPath));
            Intent editIntent = new Intent (this, PhotoEditActivity.class);
            editIntent.putExtra("photo_path", photoPath);
            startActivityForResult(editIntent, REQUEST_CODE_EDIT_PICTURE);
        } else if (requestCode == REQUEST_CODE_EDIT_PICTURE) {
            // An edit result is handled whenever data is present, whatever the result code.
            if (data != null) {
                String path = data.getStringExtra("photo_path");
                Logger.d((Object) ("KEY_REQUEST_EDIT_IMAGE path:" + path));
                Intent contributeIntent = new Intent(this, ContributeActivity.class);
                contributeIntent.setAction(android.content.Intent.ACTION_SEND);
                contributeIntent.setType("image/*");
                contributeIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse(path));
                // a video result gets the video show label by default
                int resolveMediaType = MediaFile.resolveMediaType(path, -1);
                if (resolveMediaType == 5){
                    contributeIntent.putExtra("fenravo_label", new Label(90001,
                                "VideoShow"));
                }
                startActivity(contributeIntent);
            }
        } else if (requestCode == REQUEST_CODE_GET_VIDEO && resultCode == RESULT_OK) {
            // Follows the same uri fallback and path rules as the picture branch above.
            Uri uri = (data != null) ? data.getData() : null;
            if (uri == null) {
                uri = photoUri;
            }
            if (uri == null)
                return;
            String photoPath;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                photoPath = FenravoUtils.copyUriToCache(this, uri);
            } else {
                photoPath = uri.getPath();
            }
            Logger.d((Object) ("KEY_REQUEST_CAPTURE_VIDEO photoPath:" + photoPath));
            Intent contributeIntent = new Intent(this, ContributeActivity.class);
            contributeIntent.setAction(android.content.Intent.ACTION_SEND);
            contributeIntent.setType("video/*");
            contributeIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse(photoPath));
            contributeIntent.putExtra("fenravo_label", new Label(90001,
                    "VideoShow"));
            startActivity(contributeIntent);
        } else {
            SocialManager2.getInstance().onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Creates the public app directory if needed and names the file after the current time in
     * milliseconds, with .mp4 for video and .jpg otherwise. It stores the file's uri in photoUri
     * for onActivityResult and asks the camera app to write there.
     */
    private void launchCamera(int type) {
        try {
            String cameraAction = (type == 1) ?
                        MediaStore.ACTION_VIDEO_CAPTURE : MediaStore.ACTION_IMAGE_CAPTURE;
            Intent camera = new Intent(cameraAction, null);
            String parent = StoragePaths.publicFenravoDir;
            File publicDir = new File(parent);
            if (!publicDir.exists()) {
                publicDir.mkdirs();
            }
            String suffix = (type == 1) ? ".mp4" : ".jpg";
            String path = System.currentTimeMillis() + suffix;
            File photoFile = new File(parent, path);
            // From API 24, passing file uris to other apps throws, so a FileProvider uri under the
            // package name plus ".fileProvider" authority is used.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                //for 7.0 or later
                photoUri = FileProvider.getUriForFile(this,
                        getPackageName() + ".fileProvider", photoFile);

            } else {
                photoUri = Uri.fromFile(photoFile);
            }
            Logger.d((Object) ("launchCamera photoUri:" + photoUri));
            camera.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
            // The grant flags let the camera app read and write the content uri.
            camera.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            if (type == 1)
                startActivityForResult(camera, REQUEST_CODE_GET_VIDEO);
            else
                startActivityForResult(camera, REQUEST_CODE_GET_PICTURE);
        } catch (Exception e) {
            // Any failure, such as no app able to handle the capture intent, is logged and no
            // camera starts.
            Logger.e("launchCamera Exception:" + e);
        }
    }

    @Override
    public void onBackPressed() {
        // the current fragment may consume the back press itself
        boolean consumed = false;
        // For the home fragment, closeYoutubeFullscreen decides. A true result from either fragment
        // stops all further handling.
        if (currentFragment instanceof UserHomeFragment) {
            consumed = ((UserHomeFragment) currentFragment).exitCurrentTabFullscreen();
        } else if (currentFragment instanceof FenravoHomeFragment) {
            consumed = ((FenravoHomeFragment) currentFragment).closeYoutubeFullscreen();
        }
        if (consumed) {
            return;
        }

        // A true result from JCVideoPlayer.backPress() also ends handling here.
        if (fm.jiecao.jcvideoplayer_lib.JCVideoPlayer.backPress()) {
            return;
        }

        // A first press is consumed here. Only a second press within two seconds falls through to
        // the exit path.
        if (handleBackPress()) {
            return;
        }

        // App usage time is counted before the default back handling finishes the activity.
        countAppUsedTime("exit");
        super.onBackPressed();
    }

    /**
     * Two-press exit, traced: a press at t=10000 ms with the last at 0 shows the toast and returns
     * true. A second press at t=11500 is within 2000 ms and returns false, so the caller exits. A
     * press at t=13000 would instead restart the window.
     */
    public boolean handleBackPress() {
        boolean consumed = true;
        if (System.currentTimeMillis() - lastBackPressTime > 2000) {
            lastBackPressTime = System.currentTimeMillis();
            Toast.makeText(getApplicationContext(), R.string.exit_app, Toast.LENGTH_SHORT).show();
            // The rate dialog is tried once per instance, and only when enterMode is 0.
            if (enterMode == 0
                    && !exitHintShown) {
                exitHintShown = true;
                RateHelper.showRateDialogIfDue(this);
            }
            // User action info is uploaded on each first press, not on the exit itself.
            upLoadUserActionInfo();
        } else {
            consumed = false;
        }
        return consumed;
    }

    @Override
    protected void onDestroy() {
        // Unregisters the login callback, releases the shared managers, the video player and the
        // update manager, clears the open flag and frees the decoder buffers.
        super.onDestroy();
        Logger.e("onDestroy");
        AppActions.trimCache();
        SocialManager2.getInstance().unregisterCallback(this);
        releaseResources();
        AdBinder.unbind();
        fm.jiecao.jcvideoplayer_lib.JCMediaManager.instance().releaseMediaPlayer();

        // Same teardown order as onUpdateNotFound, and the null check covers the case where that
        // already ran.
        if (updateManager != null) {
            updateManager.release();
            updateManager.setUpdateListener(null);
            updateManager = null;
        }

        PrefsUtils.putBoolean(this, "fenravo_prefs",
                "open_main_activity", false);
        BpgDecoder.getInstance().releaseAllBuffers();
    }

    private void releaseResources() {
        SocialManager2.release();
        AppUtils.clearInputMethodLeak(this);
        FenravoRepository.clearAll();
    }

    @Override
    protected void onResume() {
        AppStartTrace.setLauncherActivityOnResumeTime("in.fenravo.ui.home.FenravoActivity");
        super.onResume();
        // Bar colors are reapplied only when night mode changed since onPause, and the field is
        // flipped to match the new mode.
        if (darkModeOn != com.zhy.changeskin.SkinManager.getInstance().isNightMode()) {
            darkModeOn = !darkModeOn;
            setSkinBars("statusbar_bg", "navigationbar_bg");
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        darkModeOn = com.zhy.changeskin.SkinManager.getInstance().isNightMode();
    }

    /**
     * Stores the event, then shows it only when its show area fits the tab: area 2 on tab 0 (home)
     * or area 1 on tab 2 (explore). For example, tab 0 with area 1 hides the image. The image is
     * loaded first. On success the badge appears with its pulse, and on failure the event is
     * dropped.
     */
    public void showEventBadge(final Event event, final int tabId) {
        this.event = event;
        boolean valid = (tabId == 0 && event.getShowArea() == 2
                || tabId == 2 && event.getShowArea() == 1);
        if (valid) {
            ImageLoader.loadThumBitmap(
                    getApplicationContext(), eventImage, event.getImageUrl(),
                    new ImageLoader.ImageCallback() {
                        @Override
                        public void onImageReady(Rect r, Object fromCache) {
                            Logger.i("event loadSucessed");
                            // The field is read again because a failed load or a later call may
                            // have cleared it while the image was loading.
                            if (FenravoActivity.this.event != null) {
                                eventPending = true;
                                setEventVisible(true);
                                // Uses currentTab as it is when the load completes, which can
                                // differ from tabId if the user switched tabs in the meantime.
                                EventBadge.updateBadge(FenravoActivity.this,
                                        eventBadgeView, FenravoActivity.this.event, currentTab);
                            }
                        }

                        @Override
                        public void onImageFailed() {
                            Logger.i("event loadFail");
                            if (eventImage != null) {
                                setEventVisible(false);
                                FenravoActivity.this.event = null;
                            }
                        }
                    }, 0, 0, Priority.HIGH);
        } else {
            setEventVisible(false);
        }
    }

    /**
     * Showing starts a pulse only when eventPending is set: it scales from 1.0 to 1.2 around the
     * center over 1000 ms and back, without end. Hiding clears the animation before setting the
     * image to GONE.
     */
    public void setEventVisible(boolean visible) {
        Logger.d((Object) ("showEventAnimation " + eventPending));
        if (visible) {
            eventImage.setVisibility(View.VISIBLE);
            if (eventPending) {
                ScaleAnimation scaleAnimation = new ScaleAnimation(1.0f, 1.2f, 1.0f, 1.2f,
                        ScaleAnimation.RELATIVE_TO_SELF, 0.5f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f);
                scaleAnimation.setDuration(1000);
                scaleAnimation.setRepeatCount(Animation.INFINITE);
                scaleAnimation.setRepeatMode(Animation.REVERSE);
                eventImage.startAnimation(scaleAnimation);
                eventPending = false;
            }
        } else {
            eventImage.clearAnimation();
            eventImage.setVisibility(View.GONE);
        }
    }


    /**
     * Launches the camera directly when both camera and read-storage permissions are held.
     * Otherwise it requests both, or only the camera when the storage permissions listed in
     * AppConstants are already granted.
     */
    public void captureMedia(int type) {
        String[] perms = {Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE};
        if (EasyPermissions.hasPermissions(this, perms)) {
            launchCamera(type);
        } else {
            if (EasyPermissions.hasPermissions(this, AppConstants.storagePermissions)) {
                perms = new String[]{Manifest.permission.CAMERA};
            }
            // The request code matches onPermissionGranted: 3 for video (type 1), 2 otherwise.
            int req = (type == 1) ? 3 : 2;
            EasyPermissions.requestPermissions(this, getString(R.string.permisison_request_msg),
                    req, perms);
        }
    }
}
