/*
 * Hosts a label list fragment under a toolbar that has a back button and a search field, and
 * passes each edit of the search text to the fragment's filterLabels. On first creation it builds
 * the fragment from a tab with id 103 titled with the select_label string. When the activity is
 * recreated, it reuses the fragment the fragment manager has already restored into the container.
 * The create, start and resume callbacks also report their times to Firebase Performance's
 * AppStartTrace.
 */
package in.fenravo.ui.label;

import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import com.google.firebase.perf.metrics.AppStartTrace;

import in.fenravo.R;
import in.fenravo.base.BaseActivity;
import in.fenravo.bean.FenravoHomeTab;
import in.fenravo.data.network.entity.Tab;
import in.fenravo.ui.explore.FenravoLabelListFragment;
import in.fenravo.utils.SoftKeyboardFixer;

public class FenravoLabelListActivity extends BaseActivity {

    private EditText searchInput;
    private FenravoLabelListFragment labelFragment;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The create time is recorded before super.onCreate, so it comes before any base-class
        // setup.
        AppStartTrace.setLauncherActivityOnCreateTime("in.fenravo.ui.label.FenravoLabelListActivity");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fenravo_label_list);

        // The keyboard fixer is attached only on API levels above KitKat (19).
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
            SoftKeyboardFixer.attachTo(this);
        }

        // The watcher installed here reads labelFragment only when text changes, so it can be
        // registered before the field is assigned below.
        initViews();

        // After a configuration change the fragment manager has already re-added the fragment, so
        // it is looked up first; adding one unconditionally would stack a second fragment in the
        // same container.
        labelFragment = (FenravoLabelListFragment) getSupportFragmentManager()
                .findFragmentById(R.id.fragment_container);
        if (labelFragment == null) {
            labelFragment = FenravoLabelListFragment.newInstance(FenravoHomeTab.fromEntity(new Tab(103,
                    getString(R.string.select_label))));
            getSupportFragmentManager().beginTransaction().add(R.id.fragment_container, labelFragment).commit();
        }
    }

    private void initViews() {
        View fenravoRoot = findViewById(R.id.fenravo_root);
        setSkinBars("statusbar_bg", "navigationbar_bg");
        setFitsSystemWindowsCompat(fenravoRoot);
        setViewPaddingForBars(fenravoRoot, true, false);

        findViewById(R.id.toolbar_back).setOnClickListener(v -> onBackPressed());

        searchInput = (EditText) findViewById(R.id.toolbar_search_edit);
        searchInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Every edit sends the whole current text as the filter, including an empty string
                // after the field is cleared.
                labelFragment.filterLabels(s.toString());
            }
        });
        setViewPaddingForBars(findViewById(R.id.fragment_container), false, true);
    }

    @Override
    protected void onResume() {
        AppStartTrace.setLauncherActivityOnResumeTime("in.fenravo.ui.label.FenravoLabelListActivity");
        super.onResume();
    }

    @Override
    protected void onStart() {
        AppStartTrace.setLauncherActivityOnStartTime("in.fenravo.ui.label.FenravoLabelListActivity");
        super.onStart();
    }
}
