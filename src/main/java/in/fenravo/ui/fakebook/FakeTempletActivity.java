/*
 * Hosts FakeTempletFragment for one template, under a skinned toolbar titled with the template
 * name. start puts the template id and name into the intent, and this activity reads the name and
 * enter_mode. The soft keyboard starts hidden and, above KitKat, SoftKeyboardFixer is attached to
 * the activity. Bar padding is split between the root (true, false) and the fragment container
 * (false, true), while FakeCardActivity pads only its root with both flags set. As in
 * FakeCardActivity, back can reopen the home activity first.
 */
package in.fenravo.ui.fakebook;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.WindowManager;

import com.google.firebase.perf.metrics.AppStartTrace;

import in.fenravo.R;
import in.fenravo.base.BaseActivity;
import in.fenravo.ui.home.FenravoActivity;
import in.fenravo.utils.SoftKeyboardFixer;

public class FakeTempletActivity extends BaseActivity {

    private Toolbar toolbar;
    private String templetName;
    private int enterMode;// 1: go to the home screen on back

    public static void start(Context from, int templetId, String templetName) {
        Intent intent = new Intent(from, FakeTempletActivity.class);
        intent.putExtra("templet_id", templetId);
        intent.putExtra("templet_name", templetName);
        from.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        AppStartTrace.setLauncherActivityOnCreateTime("in.fenravo.ui.fakebook.FakeTempletActivity");
        super.onCreate(savedInstanceState);
        // The keyboard stays hidden when the window first appears, until the user taps into a
        // field.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        setContentView(R.layout.activity_base);
        // Applies only to API levels above 19.
        if(Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT){
            SoftKeyboardFixer.attachTo(this);
        }
        // Null when the extra is missing, and the toolbar then keeps its layout title.
        templetName = getIntent().getStringExtra("templet_name");
        // Defaults to 0, and start does not set it.
        enterMode = getIntent().getIntExtra("enter_mode", 0);
        initViews();
        // Adds the fragment only on a fresh start, so a restored fragment is not duplicated.
        if (savedInstanceState == null) {
            FakeTempletFragment mFragment = FakeTempletFragment.newInstance();
            getSupportFragmentManager().beginTransaction().add(R.id.fragment_container, mFragment).commit();
        }
    }

    private void initViews() {
        View root = findViewById(R.id.fenravo_root);
        setSkinBars("statusbar_bg", "navigationbar_bg");
        setFitsSystemWindowsCompat(root);
        setViewPaddingForBars(root, true, false);
        setViewPaddingForBars(findViewById(R.id.fragment_container), false, true);
        toolbar = (Toolbar) findViewById(R.id.fenravo_toolbar);
        if (templetName != null) {
            toolbar.setTitle(templetName);
        }
        setFitsSystemWindowsCompat(toolbar);
        toolbar.setNavigationOnClickListener(v->onBackPressed());
    }

    public void showTitle(String title){
        // Unlike FakeCardActivity.showTitle, a null title is passed straight to the toolbar.
        toolbar.setTitle(title);
    }

    @Override
    public void onBackPressed() {
        // Mode 1 opens the home activity before this one finishes.
        if (enterMode == 1) {
            startActivity(new Intent(this, FenravoActivity.class));
        }
        super.onBackPressed();
    }

    @Override
    protected void onResume() {
        AppStartTrace.setLauncherActivityOnResumeTime("in.fenravo.ui.fakebook.FakeTempletActivity");
        super.onResume();
    }

    @Override
    protected void onStart() {
        AppStartTrace.setLauncherActivityOnStartTime("in.fenravo.ui.fakebook.FakeTempletActivity");
        super.onStart();
    }

}
