/*
 * Chooses at launch between a scheduled ad and going straight to the main screen. onCreate lets
 * initSplashAd read the "fenravo_splash_table" preferences, which may show the ad and set
 * waitSeconds, and only then calls scheduleJump. That stream waits 800 ms, runs registerSocial on
 * delaySubscription's default computation scheduler, then hands one empty string to jumpSubscriber
 * on the main thread, which starts the one-second countdown or calls jumpToMain. The jumped flag
 * and the unsubscribe in jumpToMain and onDestroy are what keep pending ticks from jumping again.
 */
package in.fenravo.ui.splash;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alsatec.center.push.PushController;
import com.google.firebase.perf.metrics.AppStartTrace;
import com.orhanobut.logger.Logger;

import in.fenravo.R;
import in.fenravo.base.BaseActivity;
import in.fenravo.social.SocialManager2;
import in.fenravo.ui.home.FenravoActivity;
import in.fenravo.ui.setting.WebActivity;
import in.fenravo.utils.AppUtils;
import in.fenravo.utils.ImageLoader;
import in.fenravo.utils.PrefsUtils;
import in.fenravo.utils.StatisticsHelper;
import in.fenravo.utils.StoragePaths;

import java.io.File;
import java.net.URISyntaxException;
import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;

/**
 * Launch screen. Shows a locally stored ad with a skip countdown when one is scheduled; otherwise
 * it opens FenravoActivity as soon as the first emission arrives.
 */
public class SplashActivity extends BaseActivity {

    /**
     * Stays 0 unless initSplashAd shows an ad. countDownWaitTime's parameter shadows this field, so the
     * countdown never changes it.
     */
    private int waitSeconds;

    private TextView waitTimeText;
    private ImageView splashImage;
    /**
     * Becomes visible, in place of splashImage and logoGroup, only when initSplashAd finds an ad
     * file.
     */
    private ImageView adImage;
    private View logoGroup;

    /**
     * Set when the ad is clicked or the activity is destroyed; countDownWaitTime stops once it is true.
     */
    private boolean jumped;
    /**
     * One subscriber shared by scheduleJump, jumpToMain and onDestroy; unsubscribing it drops the
     * delayed emission if it has not arrived yet, so a skip tap before 800 ms does not open the
     * main screen a second time.
     */
    private Subscriber jumpSubscriber = new Subscriber() {
        @Override
        public void onCompleted() {
        }

        @Override
        public void onError(Throwable e) {
            // Errors, including any thrown by registerSocial, are only logged; onJumpTick is not
            // reached on this path.
            Logger.e(e, "");
        }

        @Override
        public void onNext(Object o) {
            // The cast matches scheduleJump's String stream; the value itself is unused.
            onJumpTick((String) o);
        }

        // With wait_time 3, the text first shows 3. This call then runs countDownWaitTime(2), which
        // shows 2, then 1, and at 0 opens the main screen. With no ad, waitSeconds is 0 and the
        // main screen opens straight away.
        public void onJumpTick(String time) {
            Logger.d((Object) ("jumpS onNext waitSeconds:" + waitSeconds));
            // Reads the field set by initSplashAd, not countDownWaitTime's parameter; a stored
            // wait_time of 0 or less also jumps at once.
            if (waitSeconds > 0) {
                countDownWaitTime(waitSeconds - 1);
            } else {
                jumpToMain();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Taken before super.onCreate so the Firebase Performance start-up trace records when
        // creation of this launcher activity began.
        AppStartTrace.setLauncherActivityOnCreateTime(SplashActivity.class.getCanonicalName());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        // set up the views and the splash ad
        initViews();
        // Resets this flag to false on every splash creation, before the main screen can open.
        PrefsUtils.putBoolean(this, "fenravo_prefs", "open_main_activity", false);
        PushController.notifyEnterApp(this);
        StatisticsHelper.trackAppOpen(this);
        // Must follow initViews: the jump reads waitSeconds, which initSplashAd has to have set
        // already.
        scheduleJump();
    }

    private void scheduleJump() {
        // Emits exactly one empty string and completes; delaySubscription holds off the
        // subscription, and so registerSocial, by 800 ms, and observeOn moves delivery to the main
        // thread for the view updates.
        Observable.create(new Observable.OnSubscribe<String>() {
            @Override
            public void call(Subscriber<? super String> subscriber) {
                // Runs before the emission, so SocialManager2 is initialised before the main
                // screen is opened.
                registerSocial();
                subscriber.onNext("");
                subscriber.onCompleted();
            }
        }).delaySubscription(800L, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(jumpSubscriber);
    }

    private void initViews() {
        setSkinBars("", "");
        setNavigationBarColor(getResources().getColor(android.R.color.transparent));
        splashImage = (ImageView) findViewById(R.id.splash_image);
        adImage = (ImageView) findViewById(R.id.splash_ad);
        waitTimeText = (TextView) findViewById(R.id.wait_time);
        logoGroup = findViewById(R.id.logo_group);
        initSplashAd();
    }

    /**
     * 初始化图片控件, 判断并设置启动页面广告
     */
    private void initSplashAd() {
        // The ad shows only when start_date < now < end_date; with no stored end_date the default
        // 0 fails the first test and the plain splash stays. A time equal to either bound also
        // fails.
        long endDate = PrefsUtils.getLong(this, "fenravo_splash_table",
                "end_date", 0L);
        Logger.d((Object) ("initSplashAd endDate:" + endDate
                + " current:" + System.currentTimeMillis()));
        if (System.currentTimeMillis() < endDate) {
            long startDate = PrefsUtils.getLong(this,
                    "fenravo_splash_table", "start_date", 0L);
            if (System.currentTimeMillis() > startDate) {
                String splashPicPath = PrefsUtils.getString(this,
                        "fenravo_splash_table", "splash_pic_path", "");
                // An empty path means no ad is configured, so neither display nor download
                // happens.
                if (!splashPicPath.isEmpty()) {
                    File file = new File(splashPicPath);
                    if (file.exists()) {
                        // Case-sensitive suffix test: a name ending in ".GIF" goes to loadFile.
                        if (splashPicPath.endsWith(".gif")) {
                            ImageLoader.loadLocalGif(this, adImage, file);
                        } else {
                            ImageLoader.loadFile(this, adImage, file);
                        }
                        // Defaults to 3 when wait_time is missing.
                        waitSeconds = PrefsUtils.getInt(this, "fenravo_splash_table",
                                "wait_time", 3);
                        waitTimeText.setText(getResources().getString(R.string.skip_time, waitSeconds));
                        // Skip opens the main screen at once; jumpToMain also cancels the pending
                        // 800 ms emission.
                        waitTimeText.setOnClickListener(v -> jumpToMain());
                        // Read once here and captured by the click lambda, so the click uses this
                        // value for the life of the screen.
                        String adUrl = PrefsUtils.getString(this,
                                "fenravo_splash_table", "ad_url", "");
                        adImage.setOnClickListener(v -> {
                            // Any "http" prefix, so "https" links too, goes to
                            // WebActivity.startWithBackHome.
                            if (adUrl.startsWith("http")) {
                                WebActivity.startWithBackHome(SplashActivity.this,
                                        adUrl, "", true);
                            } else if (adUrl.startsWith("#Intent") || adUrl.startsWith("intent:")) {
                                try {
                                    Intent intent = Intent.parseUri(adUrl, 0);
                                    // With the next three calls, the parsed intent resolves only
                                    // to activities that accept browsable intents, ignores any
                                    // explicit component or selector written in the URI, and drops
                                    // all URI permission grant flags.
                                    intent.addCategory(Intent.CATEGORY_BROWSABLE);
                                    intent.setComponent(null);
                                    intent.setSelector(null);
                                    intent.setFlags(intent.getFlags()
                                            & ~(Intent.FLAG_GRANT_READ_URI_PERMISSION
                                            | Intent.FLAG_GRANT_WRITE_URI_PERMISSION
                                            | Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION
                                            | Intent.FLAG_GRANT_PREFIX_URI_PERMISSION));
                                    startActivity(intent);
                                } catch (URISyntaxException e) {
                                } catch (ActivityNotFoundException e) {
                                    return;
                                }
                            } else {
                                // Other schemes leave the click without effect; the countdown
                                // continues.
                                return;
                            }
                            // After opening the ad target the splash finishes without starting
                            // FenravoActivity; jumped stops any countdown tick still queued.
                            StatisticsHelper.trackClick(SplashActivity.this);
                            jumped = true;
                            SplashActivity.this.finish();
                        });
                        StatisticsHelper.trackCollection(this);
                        adImage.setVisibility(View.VISIBLE);
                        waitTimeText.setVisibility(View.VISIBLE);
                        splashImage.setVisibility(View.GONE);
                        logoGroup.setVisibility(View.GONE);
                    } else {
                        // The file is missing, so nothing is shown this launch; media_url is
                        // downloaded into StoragePaths.iconDir under its last path segment.
                        String mediaUrl = PrefsUtils.getString(this, "fenravo_splash_table",
                                "media_url", "");
                        String filename = AppUtils.getLastPathSegment(mediaUrl);
                        AppUtils.downloadFileToSdcard(this, mediaUrl,
                                StoragePaths.iconDir, filename, null);
                    }
                }
            }
        }
    }

    /**
     * The Subscription returned by subscribe is not kept; the jumped check is what ends the chain.
     */
    @SuppressWarnings("ResultOfMethodCallIgnored")
    private void countDownWaitTime(int waitSeconds) {
        if (!jumped) {
            // Example: wait_time 1 makes onJumpTick call countDownWaitTime(0), so the text shows 1
            // during the 800 ms delay and the main screen opens with no one-second tick.
            if (waitSeconds > 0) {
                waitTimeText.setText(getResources().getString(R.string.skip_time, waitSeconds));
                Logger.d((Object) ("countDownWaitTime:" + waitSeconds));
                // Each tick re-enters countDownWaitTime with one less, until 0 opens the main screen.
                Observable.just("")
                        .subscribeOn(rx.schedulers.Schedulers.io())
                        .delay(1, TimeUnit.SECONDS)
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Subscriber() {
                            @Override
                            public void onCompleted() {
                            }

                            // Errors are dropped, which ends the countdown without a jump.
                            @Override
                            public void onError(Throwable e) {
                            }

                            @Override
                            public void onNext(Object o) {
                                onCountDownTick((String) o);
                            }

                            public void onCountDownTick(String mills) {
                                countDownWaitTime(waitSeconds - 1);
                            }
                        });
            } else {
                jumpToMain();
            }
        }
    }

    /**
     * Called by onJumpTick, the countdown and the skip text; finish takes the splash off the back
     * stack so Back does not return to it.
     */
    public void jumpToMain() {
        // Cancels the 800 ms emission if it is still pending, so onJumpTick cannot reach this
        // method again.
        jumpSubscriber.unsubscribe();
        Intent intent = new Intent(this, FenravoActivity.class);
        startActivity(intent);
        SplashActivity.this.finish();
    }


    /**
     * Runs on the scheduler of scheduleJump's delay, not the main thread.
     */
    private void registerSocial() {
        SocialManager2.getInstance().init(this);
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        Logger.d((Object) "onDestroy");
        // Stops countdown ticks that arrive after destroy; the unsubscribe drops a still-pending
        // jump.
        jumped = true;
        jumpSubscriber.unsubscribe();
    }

    @Override
    protected void onResume() {
        AppStartTrace.setLauncherActivityOnResumeTime(SplashActivity.class.getCanonicalName());
        super.onResume();
    }

    @Override
    protected void onStart() {
        AppStartTrace.setLauncherActivityOnStartTime(SplashActivity.class.getCanonicalName());
        super.onStart();
    }
}
