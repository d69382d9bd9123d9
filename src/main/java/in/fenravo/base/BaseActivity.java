/*
 * Base activity that keeps system-bar colors in step with the skin, pauses and resumes the current
 * video player along with the activity and the screen, measures app usage sessions, routes
 * runtime-permission results, and looks up the user's location. Session state lives in the static
 * fields AppUtils.sessionStartSeconds and AppUtils.pauseTimeoutPending, which all BaseActivity
 * instances share. onResume opens a session and clears the pending flag, and onPause sets the flag
 * and checks it two seconds later. Screen-off, home-key and recent-apps broadcasts end the session
 * at once through countAppUsedTime. Permission results arrive through EasyPermissions and are
 * dispatched by request code, either to actions that read the object stored by setPermissionCache
 * or to matching attached fragments.
 */
package in.fenravo.base;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import com.alsatec.center.analytics.EventStore;
import com.orhanobut.logger.Logger;
import com.zhy.changeskin.SkinManager;

import fm.jiecao.jcvideoplayer_lib.JCVideoPlayer;

import in.fenravo.App;
import in.fenravo.R;
import in.fenravo.data.network.entity.ServerResponse;
import in.fenravo.social.entities.ShareInfo;
import in.fenravo.social.SocialManager2;
import in.fenravo.social.SocialUtil;
import in.fenravo.ui.contribute.ContributeFragment;
import in.fenravo.ui.fakebook.FakeTempletFragment;
import in.fenravo.ui.home.FenravoHomeFragment;
import in.fenravo.ui.label.FenravoShowFragment;
import in.fenravo.ui.userCenter.UserSettingFragment;
import in.fenravo.utils.AppActions;
import in.fenravo.utils.AppUtils;
import in.fenravo.utils.PrefsUtils;
import in.fenravo.utils.StatisticsHelper;
import in.fenravo.utils.StatusBarUtils;

import java.io.IOException;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import pub.devrel.easypermissions.AppSettingsDialog;
import pub.devrel.easypermissions.EasyPermissions;

import rx.Observable;
import rx.Subscriber;

/**
 * The screen receiver and the skin registration made in onCreate are undone only in onDestroy, so
 * subclasses that override either method must call super to keep them paired.
 */
public abstract class BaseActivity extends AppCompatActivity implements EasyPermissions.PermissionCallbacks {

    /**
     * Holds the item a permission was requested for. setPermissionCache must set it before codes
     * 100 or 101 are requested, and onPermissionsGranted acts on it only when it is a ShareInfo.
     */
    private Object permissionCacheObject;
    /**
     * Passed unchanged to SocialUtil.downloadAndShare when permission code 100 is granted.
     */
    private int shareMode;
    /**
     * applyBarSkinColors remembers the last keys here so that setLightStatusBars can resolve them
     * again after a mode change.
     */
    private String statusBarSkinKey = "statusbar_bg";
    private String navigationBarSkinKey = "navigationbar_bg";
    /**
     * Created with the activity, registered in onCreate and unregistered in onDestroy.
     */
    protected ScreenReceiver screenReceiver = new ScreenReceiver();
    /**
     * Set by onScreenOff, cleared by onDialogsClosed and by every onResume. When it is true at
     * onResume, the video that onPause paused is started again.
     */
    private boolean screenWasOff = false;
    /**
     * Non-null only while GPS updates are requested. getLocation replaces it and onDestroy removes
     * it.
     */
    private LocationListener locationListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registering with the skin manager lets the skin manager recolor this activity's tagged
        // views.
        SkinManager.getInstance().register(this);
        registerScreenReceiver();
    }

    @Override
    protected void onResume() {
        super.onResume();
        Logger.d("");
        // Only a return from screen-off restarts playback. For example, the screen goes off,
        // onPause pauses the video and onScreenOff sets the flag; when the screen comes on,
        // onResume clicks start on the paused player. A return from another screen leaves the
        // video paused.
        if(screenWasOff) {
            playVideo(getContentView());
        }
        // Reset so that a later resume after ordinary navigation does not restart playback.
        screenWasOff = false;

        // AppUtils.sessionStartSeconds is the session start in epoch seconds; 0 means no session is
        // open. A session opens only when none is open and an account id above 0 exists.
        if(AppUtils.sessionStartSeconds == 0 && SocialManager2.getInstance().getAccountId() > 0) {
            AppUtils.sessionStartSeconds = System.currentTimeMillis() / 1000;
            // Remember when this session started and report the app-open action
            Logger.d((Object) ("onResume sendAppOpenAction accountId:" + SocialManager2.getInstance().getAccountId()));
            // The response is only logged, and an error is only logged too. Either way the session
            // start just recorded stays in place.
            App.getInstance().getDataStore().sendAppOpenAction(SocialManager2.getInstance().getAccountId())
                    .subscribe(new Subscriber() {
                        @Override
                        public void onCompleted() {

                        }

                        @Override
                        public void onError(Throwable e) {
                            Logger.e("onError:" + e);
                        }

                        @Override
                        public void onNext(Object o) {
                            onAppOpenResponse((ServerResponse)o);
                        }

                        public void onAppOpenResponse(ServerResponse serverResponse) {
                            Logger.d((Object) ("sendAppOpenAction onNext:"+serverResponse.getSuccess()));
                        }
                    });
        }

        // Clearing pauseTimeoutPending cancels any timed count started by a preceding onPause.
        AppUtils.pauseTimeoutPending = false;
    }

    @Override
    protected void onPause() {
        super.onPause();
        Logger.d("");
        pauseVideo(getContentView());

        // The two-second step lets the next onResume clear pauseTimeoutPending first, so moving
        // between screens does not end the session. Time is counted only if nothing resumed in
        // that window.
        if(AppUtils.sessionStartSeconds > 0 ) {
            AppUtils.pauseTimeoutPending = true;
            // Emits one value after two seconds. A session already ended by a broadcast leaves
            // countAppUsedTime with nothing to report.
            Observable.just("").delay(2, TimeUnit.SECONDS).subscribeOn(rx.schedulers.Schedulers.io()).subscribe(new Subscriber() {
                @Override
                public void onCompleted() {

                }

                @Override
                public void onError(Throwable e) {

                }

                @Override
                public void onNext(Object o) {
                    onPauseTimeout((String)o);
                }

                public void onPauseTimeout(String o) {
                    // False here means some onResume ran during the two seconds, so the session
                    // continues. True means the app stayed in the background, so the session ends
                    // with reason "onPause".
                    if(AppUtils.pauseTimeoutPending) {
                        countAppUsedTime("onPause");
                    }
                }
            });
        }
    }

    @Override
    protected void onDestroy() {
        // The video player, skin registration, screen receiver and GPS listener are all released
        // here, so none outlives the activity.
        super.onDestroy();
        releaseVideoPlayer();
        SkinManager.getInstance().unregister(this);
        unregisterScreenReceiver();
        if (locationListener != null) {
            ((LocationManager) getSystemService(Context.LOCATION_SERVICE)).removeUpdates(locationListener);
            locationListener = null;
        }
    }

    /**
     * On Lollipop and up, the content is laid out behind both bars and the bars are colored from
     * the skin keys. On KitKat the bars only become translucent and the keys are ignored. Below
     * KitKat nothing changes.
     */
    protected void setSkinBars(String statusBarKey, String navigationBarKey) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                            | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            applyBarSkinColors(statusBarKey, navigationBarKey);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            Window w = getWindow();
            w.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
            w.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
    }

    /**
     * Bar colors can be set only on Lollipop and up, so on older versions this call does nothing.
     */
    protected void setStatusBarColorCompat(int statusBarColor, int navigationBarColor) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(statusBarColor);
            getWindow().setNavigationBarColor(navigationBarColor);
        }
    }

    protected void setStatusBarColor(int statusBarColor) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(statusBarColor);
        }
    }

    protected void setNavigationBarColor(int navigationBarColor) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setNavigationBarColor(navigationBarColor);
        }
    }

    /**
     * A null or empty key leaves its bar at color 0, which is fully transparent. For example,
     * ("statusbar_bg", "") takes the status bar color from the skin and makes the navigation bar
     * transparent. The keys are stored even when empty.
     */
    protected void applyBarSkinColors(String statusBarKey, String navigationBarKey) {
        statusBarSkinKey = statusBarKey;
        navigationBarSkinKey = navigationBarKey;
        int statusBarColor = 0;
        int navigationBarColor = 0;
        if(!TextUtils.isEmpty(statusBarKey)) {
            statusBarColor = getSkinColor(statusBarKey);
        }
        if(!TextUtils.isEmpty(navigationBarKey)) {
            navigationBarColor = getSkinColor(navigationBarKey);
        }
        setStatusBarColorCompat(statusBarColor, navigationBarColor);
    }

    protected int getSkinColor(String key) {
        // The color is resolved by name through the skin manager's current resources, so the same
        // key gives different colors under different skins.
        return SkinManager.getInstance().getResourceManager().getColor(key);
    }

    public void setLightStatusBars(boolean lightStatusBars) {
        // Both calls take the same flag. Afterwards the stored skin keys are resolved again, so
        // the bar colors reflect any change these calls made.
        AppActions.setNightMode(this, lightStatusBars);
        StatusBarUtils.setLightMode(this, lightStatusBars);
        applyBarSkinColors(statusBarSkinKey, navigationBarSkinKey);
    }

    public static void setFitsSystemWindowsCompat(View rootView) {
        // Applies only on API 19 and 20, where setSkinBars makes the bars translucent; fitting
        // system windows lets the root view pad itself clear of them.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            rootView.setFitsSystemWindows(true);
        }
    }

    /**
     * The toolbar becomes the action bar, so the menu built in onCreateOptionsMenu is shown on it.
     * A click listener set on the toolbar afterwards replaces the action bar's own.
     */
    protected void setupToolbar(Toolbar toolbar) {
        setSupportActionBar(toolbar);
    }

    /**
     * All four paddings are replaced, so left and right become 0 and any padding set in the layout
     * is lost. For example, (v, true, false) sets the top to the status-bar height and the bottom
     * to 0. Below KitKat the view is left untouched.
     */
    protected void setViewPaddingForBars(View v, boolean needStatusBarHeight, boolean needNavigationBarHeight) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            int top = needStatusBarHeight ? AppUtils.getStatusBarHeight() : 0;
            int bottom = needNavigationBarHeight ? AppUtils.getNavigationBarHeight() : 0;
            v.setPadding(0, top, 0, bottom);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // EasyPermissions uses this activity as its callback and turns the raw result into
        // onPermissionsGranted or onPermissionsDenied.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        // The hook runs for every granted code, including codes the switch does not handle.
        onPermissionGranted(requestCode);
        Logger.d((Object) ("onPermissionsGranted requestCode:" + requestCode));
        switch (requestCode) {
            // Code 1 comes from requestLocation, and the other codes are requested elsewhere with
            // the same numbers.
            case 1:
                getLocation();
                break;

            case 100:
                if (permissionCacheObject instanceof ShareInfo) {
                    SocialUtil.downloadAndShare(this, (ShareInfo) permissionCacheObject, shareMode);
                }
                break;

            case 101:
                if (permissionCacheObject instanceof ShareInfo) {
                    saveMedia((ShareInfo) permissionCacheObject);
                }
                break;

            case 103:
            case 104:
                // The request code is passed on so that chooseMedia can tell 103 from 104.
                chooseMedia(requestCode);
                break;

            case 105:
            case 106:
                choosePicture();
                break;

            case 107:
                startCamera();
                break;
        }
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        //若用户拒绝（并勾选“不再询问”）
        if (EasyPermissions.somePermissionPermanentlyDenied(this, perms)) {
            //弹出对话框告知用户需要到设置页重新打开权限
            new AppSettingsDialog.Builder(this).
                    setRationale(getString(R.string.permisison_settings_msg))
                    .setPositiveButton(getString(R.string.action_settings))
                    .setNegativeButton(getString(android.R.string.cancel))
                    .setRequestCode(100)
                    .build()
                    .show();
        }else {
            onPermissionDenied();
        }
    }

    /**
     * Empty hook for subclasses, called before the built-in action for the granted code.
     */
    public void onPermissionGranted(int requestCode) {

    }

    /**
     * Empty hook for subclasses. It is not called when the settings dialog is shown instead.
     */
    public void onPermissionDenied() {

    }

    /**
     * The values stay in place until the next call, so a later grant of code 100 or 101 acts on
     * whatever was stored last.
     */
    public void setPermissionCache(Object shareInfo, int shareMode) {
        Logger.d((Object) ("setPermissionCacheObject: " + shareInfo));
        this.permissionCacheObject = shareInfo;
        this.shareMode = shareMode;
    }

    /**
     * The action depends on getFenravoType. Type 1 copies the text content to the clipboard and
     * shows a toast. Types 2, 3 and 5 save a photo, a GIF or a video from getSaveImageUrl with the
     * content view as root. Any other type does nothing.
     */
    private void saveMedia(ShareInfo shareInfo) {
        ViewGroup root = getContentView();
        Logger.d((Object) ("saveMedia ===== shareInfo:" + shareInfo));
        switch (shareInfo.getFenravoType()) {
            case 1:
                ClipboardManager manager = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                ClipData clipData = ClipData.newPlainText(null, shareInfo.getContent());
                manager.setPrimaryClip(clipData);
                Toast.makeText(this, R.string.joke_copied, Toast.LENGTH_SHORT).show();
                break;

            case 2:
                AppUtils.savePhoto(root, shareInfo.getSaveImageUrl(), shareInfo.getFenravoID());
                break;

            case 3:
                AppUtils.saveGif(root, shareInfo.getSaveImageUrl(), shareInfo.getFenravoID());
                break;

            case 5:
                AppUtils.saveVideo(root, shareInfo.getSaveImageUrl(), shareInfo.getFenravoID());
                break;
        }
    }

    /**
     * Every attached fragment of a matching type is called, so two matching fragments both receive
     * the request. Code 103 maps to type 1011 for ContributeFragment and any other code maps to
     * 1012. The other two fragment types take no type.
     */
    private void chooseMedia(int requestCode) {
        List<Fragment> fragments = getSupportFragmentManager().getFragments();
        if (fragments != null && fragments.size() > 0) {
            for (Fragment fragment : fragments) {
                Logger.d((Object) ("chooseMedia fragment:" + fragment));
                if (fragment instanceof ContributeFragment) {
                    int type;
                    if (requestCode == 103) {
                        type = 1011;
                    }else {
                        type = 1012;
                    }
                    ((ContributeFragment) fragment).chooseMedia(type);
                }else if (fragment instanceof FenravoShowFragment) {
                    ((FenravoShowFragment) fragment).chooseMedia();
                }else if (fragment instanceof FenravoHomeFragment) {
                    ((FenravoHomeFragment) fragment).chooseMedia();
                }

            }
        }
    }

    /**
     * Attached FakeTempletFragment and UserSettingFragment instances are each asked to pick a
     * picture, each by its own method. Other fragments are skipped.
     */
    private void choosePicture() {
        List<Fragment> fragments = getSupportFragmentManager().getFragments();
        if (fragments != null && fragments.size() > 0) {
            for (Fragment fragment : fragments) {
                Logger.d((Object) ("choosePicture fragment:" + fragment));
                if (fragment instanceof FakeTempletFragment) {
                    ((FakeTempletFragment) fragment).choosePicture();
                }else if(fragment instanceof UserSettingFragment){
                    ((UserSettingFragment) fragment).pickFromAlbum();
                }
            }
        }
    }

    /**
     * Every attached UserSettingFragment opens the camera, and other fragments are ignored.
     */
    private void startCamera() {
        List<Fragment> fragments = getSupportFragmentManager().getFragments();
        if (fragments != null && fragments.size() > 0) {
            for (Fragment fragment : fragments) {
                Logger.d((Object) ("startCamera fragment:" + fragment));
                if (fragment instanceof UserSettingFragment) {
                    ((UserSettingFragment) fragment).openCamera();
                }
            }
        }
    }

    /**
     * Screen-on calls only the hook, while screen-off calls the hook and then ends the session. A
     * close of the system dialogs counts only with reason "homekey" or "recentapps": it clears
     * screenWasOff and ends the session, and for the home key it also uploads stored events.
     */
    private class ScreenReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if(action.equals(Intent.ACTION_SCREEN_ON)) {
                onScreenOn();
            }else if(action.equals(Intent.ACTION_SCREEN_OFF)) {
                onScreenOff();
                // Screen-off ends the session, so the onPause timer later finds no open session and
                // reports nothing twice.
                countAppUsedTime("screen_off");
            }else if(action.equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
                // A missing extra, or any other reason, leaves the broadcast with no effect.
                String reason = intent.getStringExtra("reason");
                if (reason != null && (reason.equals("homekey") || reason.equals("recentapps"))) {
                    onDialogsClosed();
                    // The reason is passed on as the tag that is recorded with the usage time.
                    countAppUsedTime(reason);
                    if(reason.equals("homekey")){
                        upLoadUserActionInfo();
                    }
                }
            }
        }
    }

    /**
     * One receiver covers all three actions. Registration must happen before
     * unregisterScreenReceiver, which onDestroy calls.
     */
    protected void registerScreenReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        filter.addAction(Intent.ACTION_SCREEN_ON);
        registerReceiver(screenReceiver, filter);
    }

    protected void unregisterScreenReceiver() {
        unregisterReceiver(screenReceiver);
    }

    protected void onScreenOn() {

    }

    /**
     * Subclasses that override this should call super, or the next onResume will not restart the
     * paused video.
     */
    protected void onScreenOff() {
        Logger.d("");
        screenWasOff = true;
    }

    /**
     * Leaving through the home key or recent apps clears the flag, so returning later does not
     * restart playback even if the screen went off meanwhile.
     */
    protected void onDialogsClosed() {
        Logger.d("");
        screenWasOff = false;
    }

    /**
     * Elapsed whole seconds since the session start are reported with the reason. For example, a
     * start of 1000000 and a current time of 1000300 give 300. With no open session, which is
     * start 0, nothing happens.
     */
    protected void countAppUsedTime(String reason) {
        if(AppUtils.sessionStartSeconds > 0 ) {
            long stayTime = System.currentTimeMillis() / 1000 - AppUtils.sessionStartSeconds;
            Logger.d((Object) ("countAppUsedTime stayTime:" + stayTime+" reason:"+reason));
            // Stays over 86400 seconds (one day) go unreported. Either way sessionStartSeconds
            // returns to 0, so one session is reported at most once.
            if(stayTime > 24 * 3600) {
                //异常，清除数据
                AppUtils.sessionStartSeconds = 0;
                return;
            }
            StatisticsHelper.trackAppUsedTime(BaseActivity.this, stayTime, reason);
            AppUtils.sessionStartSeconds = 0;
        }
    }

    public ViewGroup getContentView() {
        // This is the root of the layout given to setContentView. Before a layout is set,
        // getChildAt(0) returns null, and isViewInGroup then reports false.
        return (ViewGroup) ((ViewGroup) findViewById(android.R.id.content)).getChildAt(0);
    }

    /**
     * Walks up from t's parent, so the result is true only when v is a strict ancestor of t; t
     * equal to v gives false. For example, with t inside a FrameLayout inside v, the loop checks
     * the FrameLayout and then v, and returns true. A null argument gives false.
     */
    public static boolean isViewInGroup(ViewGroup v, View t) {
        if (v != null && t != null) {
            Logger.d("");
            if (t.getParent() instanceof ViewGroup) {
                ViewGroup ex = (ViewGroup)t.getParent();
                while(ex != null) {
                    if (v == ex) {
                        return true;
                    }

                    if (ex.getParent() instanceof ViewGroup) {
                        ex = (ViewGroup)ex.getParent();
                    } else {
                        ex = null;
                    }
                }
            }

            Logger.d((Object) "false");
            return false;
        } else {
            return false;
        }
    }

    public static void pauseVideo(ViewGroup root) {
        // The player is a single global one, so one owned by another activity is left alone by the
        // isViewInGroup check.
        if(fm.jiecao.jcvideoplayer_lib.JcPlayerManager.getCurrentPlayer() != null) {
            JCVideoPlayer player =  fm.jiecao.jcvideoplayer_lib.JcPlayerManager.getCurrentPlayer();
            if(!isViewInGroup(root, player)) {
                return;
            }
            // In the playing, preparing and buffering states, clicking the start button is what
            // pauses the player. Other states are left as they are.
            if(player.currentState == JCVideoPlayer.STATE_PLAYING || player.currentState == JCVideoPlayer.STATE_PREPARING || player.currentState == JCVideoPlayer.STATE_BUFFERING) {
                player.startButton.performClick();
                Logger.d((Object) "== pasue video");
            }
        }
    }

    public static void playVideo(ViewGroup root) {
        if(fm.jiecao.jcvideoplayer_lib.JcPlayerManager.getCurrentPlayer() != null) {
            JCVideoPlayer player =  fm.jiecao.jcvideoplayer_lib.JcPlayerManager.getCurrentPlayer();
            if(!isViewInGroup(root, player)) {
                return;
            }
            // Only a paused player is clicked, so a stopped or finished one is not restarted.
            if(player.currentState == JCVideoPlayer.STATE_PAUSE) {
                player.startButton.performClick();
                Logger.d((Object) "== play video");
            }
        }
    }

    public void releaseVideoPlayer() {
        // Unlike pauseVideo and playVideo, this releases the current player without checking
        // whether it belongs to this activity.
        if(fm.jiecao.jcvideoplayer_lib.JcPlayerManager.getCurrentPlayer() != null) {
            JCVideoPlayer player =  fm.jiecao.jcvideoplayer_lib.JcPlayerManager.getCurrentPlayer();
            Logger.d((Object) ("releaseVideoPlayer: "+player));
            player.release();
        }
    }

    public void upLoadUserActionInfo(){
        Logger.d((Object) "scheduleUserInfo ====== upLoadUserActionInfo");
        // Called from the receiver when the home key closes the system dialogs.
        EventStore.getInstance(this).upload();
    }

    /**
     * When coarse location is already granted, the lookup runs now. Otherwise it runs after
     * request code 1 is granted, through onPermissionsGranted. The preference is written to 2 in
     * both cases, before any grant.
     */
    public void requestLocation(){
        String []perm = new String[]{Manifest.permission.ACCESS_COARSE_LOCATION};
        if(EasyPermissions.hasPermissions(this, perm)) {
            getLocation();
        }else {
            EasyPermissions.requestPermissions(this, getString(R.string.permisison_request_msg), 1, perm);
        }
        PrefsUtils.putInt(this, "fenravo_prefs", "set_location_way", 2);
    }

    /**
     * Callers reach this only after the coarse-location check in requestLocation or the grant of
     * code 1. The last known fix is geocoded off the main thread and delivered on the main thread
     * after a three-second delay. When there is no fix, GPS updates are requested instead.
     */
    @SuppressLint("MissingPermission")
    private void getLocation() {
        //获取地理位置管理器
        LocationManager locationManager= (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        //获取所有可用的位置提供器
        List<String>providers=locationManager.getProviders(true);
        Location l = null;
        if(providers.contains(LocationManager.GPS_PROVIDER)) {
            //如果是GPS
            l = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
        }
        // The network provider is tried only when GPS is unavailable or has no last fix.
        if(l == null && providers.contains(LocationManager.NETWORK_PROVIDER)){
            //如果是Network
            l = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
        }
        Logger.e("getLocation: "+ l);

        if(l!=null) {
            // The coordinates are copied into finals so that the anonymous classes below can use
            // them.
            final double latitude = l.getLatitude();
            final double longitude = l.getLongitude();
            Observable.create(new Observable.OnSubscribe() {
                @Override
                public void call(Object o) {
                    geocode((Subscriber<? super Address>)o);

                }

                public void geocode(Subscriber<? super Address> subscriber) {
                    // The address stays null when geocoding throws an IOException or returns no
                    // result, and null is still emitted, so the stream always completes.
                    Address address = null;
                    try {
                        Geocoder geocoder = new Geocoder(getApplicationContext(), Locale.ENGLISH);
                        // Only the single best match is requested.
                        List<Address> adds = geocoder.getFromLocation(latitude, longitude, 1);
                        if(adds != null && adds.size() > 0) {
                            address = adds.get(0);
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    subscriber.onNext(address);
                    subscriber.onCompleted();
                }
            }).subscribeOn(rx.schedulers.Schedulers.io()).delay(3, TimeUnit.SECONDS)
                    .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread()).subscribe(new Subscriber() {
                @Override
                public void onCompleted() {

                }

                @Override
                public void onError(Throwable e) {
                    Logger.e(e, "");
                }

                @Override
                public void onNext(Object o) {
                    onAddress((Address) o);
                }

                public void onAddress(Address o) {
                    Logger.d((Object) ("getLocation onNext:" + o));
                    // A null address skips the update, so the user's address changes only when
                    // geocoding succeeded.
                    if(o != null) {
                        SocialManager2.getInstance().updateUserAddress(getApplicationContext(), latitude, longitude, o.getCountryName(), o.getLocality());
                    }
                }
            });
        }else {
            Logger.e("getLocation requestLocationUpdates: " );
            try {
                // Removing the earlier listener keeps at most one registration active, however
                // often getLocation runs.
                if (locationListener != null) {
                    locationManager.removeUpdates(locationListener);
                }
                locationListener = new LocationListener() {
                    @Override
                    public void onLocationChanged(Location location) {}

                    @Override
                    public void onStatusChanged(String provider, int status, Bundle extras) {}

                    @Override
                    public void onProviderEnabled(String provider) { }

                    @Override
                    public void onProviderDisabled(String provider) { }
                };
                // Updates come at most every 10000 ms and after 10 m of movement. The listener
                // stays registered until onDestroy or the next call, and a device without a GPS
                // provider throws the exception caught below.
                locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 10000, 10, locationListener);
            }catch (IllegalArgumentException e) {
                Logger.e("requestLocationUpdates IllegalArgumentException, not find GPS");
            }

        }
    }
}
