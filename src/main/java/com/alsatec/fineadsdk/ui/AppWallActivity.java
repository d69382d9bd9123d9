/*
 * Hosts an ad wall for one ad id: launch puts the id in the intent, onCreate reads it back, asks
 * the AdManager singleton for its FineAdInfo and passes that to showWall, which places a fragment
 * in the activity_ad_wall container. The lifecycle overrides report create, start and resume times
 * to Firebase Performance's AppStartTrace before calling the superclass.
 */
package com.alsatec.fineadsdk.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.alsatec.fineadsdk.AdManager;
import com.alsatec.fineadsdk.R;
import com.alsatec.fineadsdk.f.FineAdInfo;
import com.google.firebase.perf.metrics.AppStartTrace;

/**
 * 显示应用墙
 */
public class AppWallActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        com.google.firebase.perf.metrics.AppStartTrace.setLauncherActivityOnCreateTime("com.alsatec.fineadsdk.ui.AppWallActivity");
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_ad_wall);

        Intent intent = getIntent();
        // This key must match the one launch writes; if the activity is started without it, adId
        // is null.
        String adId = intent.getStringExtra("fine_ad_id");
        AdManager mAdManager = AdManager.getInstance(this);
        FineAdInfo info = mAdManager.getAdConfig(adId);

        showWall(info);


    }

    /**
     * Returns without touching the layout when no config was found or the activity_ad_wall
     * container is absent, because the replace below targets that id.
     */
    private void showWall(FineAdInfo info) {
        if (info == null) {
            return;
        }
        View contentView = findViewById(R.id.activity_ad_wall);
        if (contentView == null) {
            return;
        }


        FragmentManager fm = getSupportFragmentManager();

        Fragment adFragment = null;

        switch (info.sdkType) {
            default:
                break;
        }

        if (adFragment != null) {
            fm.beginTransaction().replace(R.id.activity_ad_wall, adFragment).commit();
        }
    }


    /**
     * Static entry point, so callers need not know the extra key that onCreate reads.
     */
    public static void launch(Context context, String id) {
        Intent i = new Intent(context, AppWallActivity.class);
        i.putExtra("fine_ad_id", id);
        context.startActivity(i);
    }

    @Override
    protected void onResume() {
        AppStartTrace.setLauncherActivityOnResumeTime("com.alsatec.fineadsdk.ui.AppWallActivity");
        super.onResume();

    }

    @Override
    protected void onStart() {
        AppStartTrace.setLauncherActivityOnStartTime("com.alsatec.fineadsdk.ui.AppWallActivity");
        super.onStart();
    }
}
