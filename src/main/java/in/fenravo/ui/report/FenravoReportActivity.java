/*
 * Hosts a single FenravoReportFragment in the layout's fragment container and reads the reported
 * item's id from the launching intent. When the toolbar's send item is tapped, it passes that id
 * to the fragment. The fragment holds the chosen reason and the typed text, so the activity
 * supplies only the id.
 */
package in.fenravo.ui.report;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import in.fenravo.R;
import in.fenravo.base.BaseActivity;

/**
 * Hosts FenravoReportFragment and forwards the toolbar's send action to it, along with the id of the
 * item being reported.
 */
public class FenravoReportActivity extends BaseActivity implements Toolbar.OnMenuItemClickListener {
    private FenravoReportFragment reportFragment;
    /**
     * Stays 0 when the intent has no "fenravo_id" extra. The review screen fills this extra from
     * the item shown on the current page.
     */
    private int fenravoId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_base);
        if (getIntent() != null) {
            fenravoId = getIntent().getIntExtra("fenravo_id", 0);
        }

        initViews();

        // Looking the fragment up by tag first reuses the one the fragment manager restored after
        // recreation, such as a rotation. Without this, a second copy would be added on top of it.
        reportFragment = (FenravoReportFragment) getSupportFragmentManager().findFragmentByTag("reportFrag");
        if (reportFragment == null) {
            reportFragment = new FenravoReportFragment();
            getSupportFragmentManager().beginTransaction().add(R.id.fragment_container,
                    reportFragment, "reportFrag").commit();
        }
    }

    private void initViews() {
        View rootView = findViewById(R.id.fenravo_root);
        setSkinBars("statusbar_bg", "navigationbar_bg");
        setFitsSystemWindowsCompat(rootView);
        setViewPaddingForBars(rootView, true, false);

        Toolbar toolbar = (Toolbar) findViewById(R.id.fenravo_toolbar);
        toolbar.setTitle(R.string.report);
        setupToolbar(toolbar);
        toolbar.setNavigationOnClickListener(v -> onBackPressed());
        toolbar.setOnMenuItemClickListener(this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The inflated menu supplies the menu_send item that onMenuItemClick handles.
        getMenuInflater().inflate(R.menu.menu_report, menu);
        return true;
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menu_send:
                // sendReport checks on its own that a reason was chosen, so a tap with nothing
                // selected only shows a toast.
                reportFragment.sendReport(fenravoId);
                break;
        }
        // Returning false reports the click as unhandled, even though the send has already been
        // started above.
        return false;
    }
}
