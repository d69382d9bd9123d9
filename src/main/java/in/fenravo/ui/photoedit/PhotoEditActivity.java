package in.fenravo.ui.photoedit;

import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.google.firebase.perf.metrics.AppStartTrace;

import in.fenravo.R;
import in.fenravo.base.BaseActivity;
import in.fenravo.utils.SoftKeyboardFixer;

public class PhotoEditActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Reports this activity's onCreate, onStart and onResume times to the Firebase Performance
        // app start trace, each call made before the super call.
        AppStartTrace.setLauncherActivityOnCreateTime(PhotoEditActivity.class.getName());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_base);
        // SoftKeyboardFixer is attached only on API levels above 19.
        if (Build.VERSION.SDK_INT > 19) {
            SoftKeyboardFixer.attachTo(this);
        }
        // Must come after setContentView because it looks up views in activity_base; it sets the
        // bar skins and paddings and hides the toolbar.
        initViews();
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(R.id.fragment_container,
                    PhotoEditFragment.newInstance()).commit();
        }
    }

    private void initViews() {
        View rootView = findViewById(R.id.fenravo_root);
        setSkinBars("statusbar_bg", "navigationbar_bg");
        setFitsSystemWindowsCompat(rootView);
        setViewPaddingForBars(rootView, true, false);
        View fragmentContainerView = findViewById(R.id.fragment_container);
        setViewPaddingForBars(fragmentContainerView, false, true);
        Toolbar toolbar = (Toolbar) findViewById(R.id.fenravo_toolbar);
        toolbar.setVisibility(View.GONE);
    }

    @Override
    protected void onResume() {
        AppStartTrace.setLauncherActivityOnResumeTime(PhotoEditActivity.class.getName());
        super.onResume();
    }

    @Override
    protected void onStart() {
        AppStartTrace.setLauncherActivityOnStartTime(PhotoEditActivity.class.getName());
        super.onStart();
    }
}
