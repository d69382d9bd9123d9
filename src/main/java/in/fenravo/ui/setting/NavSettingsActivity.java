/*
 * Hosts a single settings page. The int extra nav_settings_enter_mode chooses the fragment and the
 * toolbar title, and the chosen fragment replaces the content container. An unrecognised mode
 * finishes the activity straight away. The mode is kept in a field so that back handling can check
 * it.
 */
package in.fenravo.ui.setting;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.Toolbar;

import com.google.firebase.perf.metrics.AppStartTrace;

import in.fenravo.R;
import in.fenravo.base.BaseActivity;
import in.fenravo.base.BaseFragment;
import in.fenravo.ui.home.FenravoActivity;
import in.fenravo.utils.PrefsUtils;

public class NavSettingsActivity extends BaseActivity {

    /**
     * Intent extra key read by createFragment.
     */
    private static final String NAV_SETTINGS_ENTER_MODE = "nav_settings_enter_mode";
    private Toolbar toolbar;
    private int enterMode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        AppStartTrace.setLauncherActivityOnCreateTime("in.fenravo.ui.setting.NavSettingsActivity");
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_nav_settings);


        toolbar = (Toolbar) findViewById(R.id.toolbar);

        setSkinBars("statusbar_bg", "navigationbar_bg");
        setFitsSystemWindowsCompat(findViewById(R.id.activity_nav_settings));
        if (Build.VERSION.SDK_INT >= 21) {
            setViewPaddingForBars(toolbar, true, false);
        }

        // Must run after the toolbar lookup, since createFragment sets the toolbar title.
        Fragment fragment = createFragment();
        if (fragment == null) {
            // Any mode other than 1001 or 1003, including a missing extra, ends here without
            // showing a page.
            finish();
            return;
        }
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.nav_setting_content, fragment);
        transaction.commit();

        toolbar.setNavigationOnClickListener(v -> this.finish());
    }

    //根据不同的进入方式，加载不同的标题和布局
    private Fragment createFragment() {
        BaseFragment fragment=null;
        Bundle arguments = new Bundle();

        // A missing extra gives 0, which matches neither case.
        enterMode = getIntent().getIntExtra(NAV_SETTINGS_ENTER_MODE, 0);
        switch (enterMode) {

            case 1001:

                toolbar.setTitle(R.string.setting_feedback_title);

                fragment = FeedBackFragment.newInstance();
                break;

            case 1003:
                toolbar.setTitle(R.string.setting_about_us);
                fragment = AboutFragment.newInstance();
                break;
        }
        // Called for every mode, including those that return null.
        pauseVideo(toolbar);
        return fragment;
    }

    @Override
    public void onBackPressed() {
        // With enter mode 1 and open_main_activity unset in fenravo_prefs (default false), back
        // starts FenravoActivity before this activity closes.
        if (enterMode == 1 &&
                !PrefsUtils.getBoolean(this, "fenravo_prefs", "open_main_activity", false)) {
            Intent intent = new Intent();
            intent.setClass(this, FenravoActivity.class);
            startActivity(intent);
        }
        super.onBackPressed();
    }

    @Override
    protected void onResume() {
        AppStartTrace.setLauncherActivityOnResumeTime("in.fenravo.ui.setting.NavSettingsActivity");
        super.onResume();
    }

    @Override
    protected void onStart() {
        AppStartTrace.setLauncherActivityOnStartTime("in.fenravo.ui.setting.NavSettingsActivity");
        super.onStart();
    }
}
