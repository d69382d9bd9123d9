/*
 * Splash screen that asks the ad SDK for the "home" ad config, loads it with itself as the
 * AdCallback, and closes after a fixed delay that depends on the outcome. Both callbacks lead into
 * finishAfterAd: a loaded entity gives a 2-second wait and an error gives a 4-second one. The wait
 * runs on an RxJava timer observed on the Android main thread, and when it fires AdManager.recycle
 * is called before finish.
 */
package com.alsatec.fineadsdk.ui;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.alsatec.fineadsdk.AdManager;
import com.alsatec.fineadsdk.R;
import com.alsatec.fineadsdk.callback.AdCallback;
import com.alsatec.fineadsdk.f.FineAdEntity;
import com.alsatec.fineadsdk.f.FineAdError;
import com.alsatec.fineadsdk.f.FineAdInfo;
import com.google.firebase.perf.metrics.AppStartTrace;

import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.Subscriber;

/**
 * 闪屏页
 */
public class SplashADActivity extends AppCompatActivity implements AdCallback {
    /**
     * Config key looked up on every load; it is static, so a change affects all later instances.
     */
    private static String splashAdId = "home";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        com.google.firebase.perf.metrics.AppStartTrace.setLauncherActivityOnCreateTime("com.alsatec.fineadsdk.ui.SplashADActivity");
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_splash_ad);

        initViews();
        loadSplashAd();

    }

    private void initViews() {

    }

    private void loadSplashAd() {
        AdManager mAdManager = AdManager.getInstance(this);
        FineAdInfo info = mAdManager.getAdConfig(splashAdId);

        // The application context is passed rather than the activity; this activity gets the
        // result through onAdLoaded or onAdError.
        mAdManager.loadAd(getApplicationContext(), info, this);
    }

    private void finishAfterAd(FineAdEntity item) {
        if (item != null) {
            // ad load successfully, show ad for 2 secs
            delayAndFinish(2);

        } else {
            // no config found or no ad loaded, show for 4 secs
            delayAndFinish(4);

        }

    }


    private void delayAndFinish(int seconds) {
        // Observable.timer emits a single 0L after the delay on RxJava's computation scheduler;
        // observeOn moves delivery to the main thread so finish runs on the UI thread.
        Observable.timer(seconds, TimeUnit.SECONDS)
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new Subscriber() {

                    @Override
                    public void onNext(Object t) {
                        finishSplash((Long) t);
                    }

                    @Override
                    public void onCompleted() {
                        unsubscribe();
                    }

                    @Override
                    public void onError(Throwable e) {
                        unsubscribe();
                    }

                    public void finishSplash(Long t) {
                        AdManager.recycle();
                        finish();
                    }
                });

    }

    @Override
    public void onAdError(FineAdEntity item, FineAdError error) {
        // The error and the entity are ignored; passing a null item selects the 4-second path.
        finishAfterAd(null);
    }

    @Override
    public void onAdLoaded(FineAdEntity adEntity) {
        // This callback delivers the loaded ad: a non-null entity takes the 2-second path.
        finishAfterAd(adEntity);
    }


    @Override
    protected void onResume() {
        AppStartTrace.setLauncherActivityOnResumeTime("com.alsatec.fineadsdk.ui.SplashADActivity");
        super.onResume();

    }

    @Override
    protected void onStart() {
        AppStartTrace.setLauncherActivityOnStartTime("com.alsatec.fineadsdk.ui.SplashADActivity");
        super.onStart();
    }


}
