/*
 * Settings screen activity. It wires its rows to share, rate, follow, feedback, about and logout
 * actions. It computes the cache size off the main thread, clears the cache on tap, and maps the
 * notification switch to starting or stopping push plus a stored preference. It registers as the
 * SocialManager2 login callback in onCreate and unregisters in onDestroy. Login success or failure
 * refreshes the login/logout label and closes the logout progress dialog.
 */
package in.fenravo.ui.setting;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.SwitchCompat;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.alsatec.center.push.PushController;
import com.google.firebase.perf.metrics.AppStartTrace;
import com.orhanobut.logger.Logger;

import in.fenravo.App;
import in.fenravo.R;
import in.fenravo.base.BaseActivity;
import in.fenravo.bean.UserInfo;
import in.fenravo.social.LoginDialog;
import in.fenravo.social.SocialLoginCallback;
import in.fenravo.social.SocialManager2;
import in.fenravo.social.entities.SocialError;
import in.fenravo.utils.AppActions;
import in.fenravo.utils.AppUtils;
import in.fenravo.utils.FenravoUtils;
import in.fenravo.utils.PrefsUtils;
import in.fenravo.utils.StatisticsHelper;

import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class FenravoSettingActivity extends BaseActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener, SocialLoginCallback {
    private Toolbar toolbar;
    private TextView cacheSizeText;
    private SwitchCompat notificationSwitch;
    private UpdateResultListener updateListener;
    private TextView logoutText;
    private Activity activity;
    private ProgressDialog progressDialog;
    /**
     * Held so that onDestroy can stop a pending clear; each new clear replaces the previous
     * handle.
     */
    private Subscription clearCacheSubscription;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Records performance-trace timestamps under this class name; onStart and onResume do the
        // same.
        AppStartTrace.setLauncherActivityOnCreateTime("in.fenravo.ui.setting.FenravoSettingActivity");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fenravo_setting);
        activity = this;
        initViews();
        loadCacheSize();

        // Registered only after initViews, because the callbacks write to logoutText.
        SocialManager2.getInstance().registerCallback(this);
    }

    private void initViews() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setNavigationOnClickListener(v -> this.finish());
        toolbar.setTitle(R.string.setting_title);

        setSkinBars("statusbar_bg", "navigationbar_bg");
        setFitsSystemWindowsCompat(findViewById(R.id.fenravo_settings));
        if (Build.VERSION.SDK_INT >= 21) {
            setViewPaddingForBars(toolbar, true, false);
        }

        cacheSizeText = (TextView) findViewById(R.id.setting_cache_size);
        cacheSizeText.setText(R.string.setting_cache_size_computing);
        cacheSizeText.setOnClickListener(this);

        notificationSwitch = (SwitchCompat) findViewById(R.id.notification_switch);
        // The listener is attached after the saved state is applied, so restoring the state does
        // not run onCheckedChanged.
        // A missing preference counts as notifications on.
        boolean onOff = PrefsUtils.getBoolean(App.getInstance().getApplicationContext(), "common_config", "notification", true);
        // toggle flips the layout's initial state, so the switch ends up checked only if it starts
        // unchecked in the layout.
        if (onOff) {
            notificationSwitch.toggle();
        }
        notificationSwitch.setOnCheckedChangeListener(this);

        findViewById(R.id.setting_share).setOnClickListener(this);
        findViewById(R.id.setting_rate_us).setOnClickListener(this);
        findViewById(R.id.setting_follow_us).setOnClickListener(this);
        findViewById(R.id.setting_about).setOnClickListener(this);
        findViewById(R.id.setting_feedback).setOnClickListener(this);
        findViewById(R.id.setting_logout).setOnClickListener(this);

        logoutText = (TextView) findViewById(R.id.logout_text);
        // Shows the login label for users without third-party login; otherwise the layout text is
        // left as it is.
        if (!SocialManager2.getInstance().isThirdPartyLogin())
            logoutText.setText(R.string.login);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.setting_cache_size:
                clearCache();
                break;
            case R.id.setting_share:
                AppActions.shareApp(this);
                StatisticsHelper.trackShareApp(this);
                break;
            case R.id.setting_feedback:
                AppActions.openNavSettings(this);
                StatisticsHelper.trackFeedback(this);
                break;
            case R.id.setting_rate_us:
                AppActions.rateApp(this);
                break;

            case R.id.setting_follow_us:
                AppActions.openFacebookPage(this);
                StatisticsHelper.trackFollowUs(this);
                break;
            case R.id.setting_about:
                AppActions.openNavSettingsAlt(this);
                break;
            case R.id.setting_logout:
                logout();
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Logger.d("onActivityResult");
        // Every result is passed to SocialManager2 without filtering on the request code.
        SocialManager2.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        switch (buttonView.getId()) {
            case R.id.notification_switch:
                if (isChecked) {
                    // Starting push also sets the status bar icon; stopping push does not touch
                    // it.
                    PushController.start(App.getInstance().getApplicationContext());
                    PushController.setStatusbarIcon(R.mipmap.ic_launcher_statusbar);
                } else {
                    PushController.stop(App.getInstance().getApplicationContext());
                }
                // Saved on both branches, so the next onCreate restores this state.
                PrefsUtils.putBoolean(App.getInstance().getApplicationContext(), "common_config", "notification", isChecked);
                StatisticsHelper.trackNotifications(buttonView.getContext());
                break;
        }
    }

    public void loadCacheSize() {
        // The emitted string is ignored; it only starts the chain, so the size is read on the io
        // scheduler and the formatted text is set on the main thread.
        Observable.just("getCacheSize").
                subscribeOn(Schedulers.io())
                .map(object -> {
                    return AppUtils.formatFileSize(AppActions.getCacheSize(FenravoSettingActivity.this));
                }).observeOn(AndroidSchedulers.mainThread())
                .subscribe(size -> {
                            cacheSizeText.setText(size.toString());
                        },
                        error -> {
                            error.printStackTrace();
                        });
    }

    private void clearCache() {
        cacheSizeText.setText(R.string.clearing);
        // The 2000 ms delay keeps the clearing label on screen at least that long. Because delay
        // emits on RxJava's computation scheduler, the maps below run there, not on io.
        clearCacheSubscription = Observable.just("clearCache").delay(2000, TimeUnit.MILLISECONDS).
                subscribeOn(Schedulers.io())
                .map(cache -> {
                    // When the cache is already empty, clearing is skipped and false is passed on.
                    if (AppActions.getCacheSize(FenravoSettingActivity.this) <= 0) {
                        return false;
                    } else {
                        return AppActions.clearAllCache(activity);
                    }
                }).map(cleared -> {
            // The cache directories are recreated whether or not clearing ran.
            AppActions.createCacheDirs();
            return cleared;
        }).observeOn(AndroidSchedulers.mainThread())
                .subscribe(cleared -> {
                            // Recomputing the size replaces the clearing label, whatever the
                            // result.
                            loadCacheSize();
                        },
                        error -> {
                            error.printStackTrace();
                        });
        // Counted as soon as the clear is scheduled, before it has finished.
        StatisticsHelper.trackClearCache(activity);
    }

    @Override
    public void setLightStatusBars(boolean lightStatusBars) {
        StatisticsHelper.trackThemeChange(activity, lightStatusBars);
        Logger.d("useNightMode isNight:" + lightStatusBars);
        super.setLightStatusBars(lightStatusBars);
    }

    private void logout() {
        UserInfo userInfo = SocialManager2.getInstance().getUserInfo();
        // No user, or no third-party account id, counts as logged out, so the row opens the login
        // dialog instead.
        if (userInfo == null || TextUtils.isEmpty(userInfo.getThirdAccountId())) {
            LoginDialog loginDialog = new LoginDialog(activity, false);
            loginDialog.show();
            return;
        }

        // The dialog is reused while it exists; refreshLoginState dismisses it and drops the
        // reference.
        if (progressDialog == null) {
            String message = getString(R.string.user_logging_out);
            progressDialog = new ProgressDialog(activity);
            progressDialog.setCancelable(false);
            progressDialog.setMessage(message);
        }
        progressDialog.show();

        // The progress dialog closes only in refreshLoginState, which runs from the login
        // callbacks or onDestroy.
        AppActions.logoutSocial(activity);
    }

    @Override
    public void onLoginSuccess(UserInfo userInfo) {
        FenravoUtils.showFirstLoginAlert(this, userInfo);
        refreshLoginState();
    }

    @Override
    public void onLoginFailed(SocialError socialError) {
        refreshLoginState();
    }

    @Override
    public void onUserInfoChanged(UserInfo userInfo) {
    }


    private void refreshLoginState() {
        // Nulling the dialog makes the next logout build a fresh one.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
            progressDialog = null;
        }

        if (SocialManager2.getInstance().isThirdPartyLogin())
            logoutText.setText(R.string.setting_logout);
        else
            logoutText.setText(R.string.login);

    }

    @Override
    public void onDestroy() {
        // Dismisses any open progress dialog before the window is destroyed.
        refreshLoginState();

        SocialManager2.getInstance().unregisterCallback(this);
        if (updateListener != null) {
            updateListener.release();
        }
        // Stops a pending clear so that its callbacks do not update views of a destroyed activity.
        if (clearCacheSubscription != null) {
            clearCacheSubscription.unsubscribe();
        }
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        AppStartTrace.setLauncherActivityOnResumeTime("in.fenravo.ui.setting.FenravoSettingActivity");
        super.onResume();
    }

    @Override
    protected void onStart() {
        AppStartTrace.setLauncherActivityOnStartTime("in.fenravo.ui.setting.FenravoSettingActivity");
        super.onStart();
    }
}
