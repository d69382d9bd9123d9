/*
 * Hosts FakeCardFragment for one template label, under a skinned toolbar. start puts the label's
 * name, id and custom flag into the intent. The activity reads only the title itself, while the
 * fragment reads label_id and is_custom from the same intent. The fragment is added only on a
 * fresh start, and the lifecycle methods report their times to Firebase Performance's start trace
 * before calling super.
 */
package in.fenravo.ui.fakebook;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.orhanobut.logger.Logger;
import com.google.firebase.perf.metrics.AppStartTrace;

import in.fenravo.R;
import in.fenravo.base.BaseActivity;
import in.fenravo.data.network.entity.TemplateLabel;
import in.fenravo.ui.home.FenravoActivity;

public class FakeCardActivity extends BaseActivity {

    private Toolbar toolbar;
    private String title;
    /**
     * Read from the enter_mode extra and defaults to 0; start does not set it, so it stays 0 when
     * the activity is opened through start.
     */
    private int enterMode;// 1: go to the home screen on back

    public static void start(Context from, TemplateLabel fakeLabel) {
        Intent intent = new Intent(from, FakeCardActivity.class);
        intent.putExtra("title", fakeLabel.getLabelName());
        // Passed as an int to match FakeCardFragment's getIntExtra("label_id", -1).
        intent.putExtra("label_id", fakeLabel.getLabelIdAsInt());
        intent.putExtra("is_custom", fakeLabel.getIsCustom());
        Logger.d("startFakeCardActivity label name:" + fakeLabel.getLabelName());
        from.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Records the onCreate time under this class name before super.onCreate runs.
        AppStartTrace.setLauncherActivityOnCreateTime("in.fenravo.ui.fakebook.FakeCardActivity");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_base);
        if (getIntent() != null) {
            title = getIntent().getStringExtra("title");
            enterMode = getIntent().getIntExtra("enter_mode", 0);
        }
        initViews();
        // After recreation the fragment manager restores the earlier fragment, so adding one only
        // when savedInstanceState is null avoids a duplicate.
        if (savedInstanceState == null) {
            FakeCardFragment mFragment = FakeCardFragment.newInstance();
            getSupportFragmentManager().beginTransaction().add(R.id.fragment_container, mFragment).commit();
        }
    }

    private void initViews() {
        View root = findViewById(R.id.fenravo_root);
        setSkinBars("statusbar_bg", "navigationbar_bg");
        setFitsSystemWindowsCompat(root);
        setViewPaddingForBars(root, true, true);
        toolbar = (Toolbar) findViewById(R.id.fenravo_toolbar);
        // Without a title extra, the toolbar keeps its layout title until showTitle is called.
        if (title != null) {
            toolbar.setTitle(title);
        }
        setFitsSystemWindowsCompat(toolbar);
        toolbar.setNavigationOnClickListener(v->onBackPressed());
    }

    /**
     * FakeCardFragment calls this once a label is loaded; a null title leaves the current one in
     * place.
     */
    public void showTitle(String title){
        if (title != null) {
            toolbar.setTitle(title);
        }
    }

    @Override
    public void onBackPressed() {
        // Mode 1 opens the home activity before the normal back handling finishes this one.
        if (enterMode == 1) {
            startActivity(new Intent(this, FenravoActivity.class));
        }
        super.onBackPressed();
    }

    @Override
    protected void onResume() {
        AppStartTrace.setLauncherActivityOnResumeTime("in.fenravo.ui.fakebook.FakeCardActivity");
        super.onResume();
    }

    @Override
    protected void onStart() {
        AppStartTrace.setLauncherActivityOnStartTime("in.fenravo.ui.fakebook.FakeCardActivity");
        super.onStart();
    }

}
