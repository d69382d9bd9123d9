/*
 * Hosts the search screen: a toolbar text field and a tab strip over a view pager with author,
 * label and summary search tabs. A keyword comes from the keyboard's search action or the toolbar
 * search button. It goes to the fragment for the current page and is remembered, so switching tabs
 * runs the same keyword on the new page. Fragments report errors back through showSnackbar. The
 * keyboard is raised shortly after creation and hidden after each search.
 */
package in.fenravo.ui.search;

import android.content.Context;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.google.firebase.perf.metrics.AppStartTrace;
import com.orhanobut.logger.Logger;

import in.fenravo.R;
import in.fenravo.base.BaseActivity;
import in.fenravo.data.network.entity.Tab;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.Subscriber;

public class FenravoSearchActivity extends BaseActivity implements View.OnClickListener {

    private ViewPager viewPager;

    private TabLayout tabLayout;

    private SearchPagerAdapter pagerAdapter;

    private TextView searchInput;

    private View rootView;

    private String keyword;

    /**
     * Index of the selected pager page. It starts at 0, the first tab, and is updated only when
     * onPageSelected reports a different page.
     */
    private int currentPosition = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The start-trace marks wrap each lifecycle step, and each one is recorded before the
        // super call.
        AppStartTrace.setLauncherActivityOnCreateTime("in.fenravo.ui.search.FenravoSearchActivity");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fenravo_search);
        // initViews must run first because initTabs hands the tabs to the adapter that initViews
        // creates.
        initViews();
        initTabs();
    }

    private void initViews() {
        rootView = findViewById(R.id.fenravo_root);
        setSkinBars("statusbar_bg", "navigationbar_bg");
        setFitsSystemWindowsCompat(rootView);
        setViewPaddingForBars(rootView, true, false);

        Toolbar toolbar = (Toolbar) findViewById(R.id.fenravo_toolbar);
        toolbar.setNavigationOnClickListener(v -> onBackPressed());

        searchInput = (TextView) findViewById(R.id.toolbar_text);
        findViewById(R.id.toolbar_search).setOnClickListener(this);

        tabLayout = (TabLayout) rootView.findViewById(R.id.fenravo_tabs);
        viewPager = (ViewPager) rootView.findViewById(R.id.content_fenravo_pager);
        pagerAdapter = new SearchPagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {
            }

            @Override
            public void onPageSelected(int i) {
                BaseActivity.setFitsSystemWindowsCompat(getContentView());
                // Selecting a new page repeats the stored keyword there. Before any search the
                // keyword is null, so search returns at its empty check without doing anything.
                if (currentPosition != i) {
                    currentPosition = i;
                    // Refresh after switch
                    search(keyword);
                }
            }

            @Override
            public void onPageScrollStateChanged(int i) {
            }
        });

        // Set up the tab layout with the viewpager.
        tabLayout.setupWithViewPager(viewPager);

        searchInput.setOnEditorActionListener(
                new TextView.OnEditorActionListener() {
                    @Override
                    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                        boolean handled = false;
                        // Only the keyboard's search action is consumed; other editor actions
                        // return false and keep their default handling.
                        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                            search(searchInput.getText().toString());
                            handled = true;
                        }
                        return handled;
                    }
                });

        searchInput.requestFocus();
        // Show the keyboard after a short delay
        Observable.just("").delay(200L, TimeUnit.MILLISECONDS)
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new Subscriber() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                    }

                    @Override
                    public void onNext(Object text) {
                        showKeyboard((String) text);
                    }

                    public void showKeyboard(String text) {
                        InputMethodManager imm =
                                (InputMethodManager) getSystemService(
                                        Context.INPUT_METHOD_SERVICE);
                        // SHOW_FORCED raises the keyboard even though focus was requested
                        // programmatically rather than by a tap.
                        imm.showSoftInput(searchInput, InputMethodManager.SHOW_FORCED);
                    }
                });
    }

    private void initTabs() {
        // Initialize the adapter.
        List<Tab> tabs = new ArrayList<>();
        // Tabs are added in the order author, label, summary, so these become pager positions 0, 1
        // and 2.
        Tab tab = new Tab(-104, getResources().getString(R.string.tab_author));
        Tab tab1 = new Tab(-103, getResources().getString(R.string.tab_label));
        Tab tab2 = new Tab(-108, getResources().getString(R.string.tab_summary));
        tabs.add(tab);
        tabs.add(tab1);
        tabs.add(tab2);
        pagerAdapter.setTabs(tabs);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.toolbar_search) {
            search(searchInput.getText().toString());
        }
    }

    private void search(String keyWords) {
        // Empty or null text is rejected here, which guarantees the fragments' search receives a
        // non-null keyword.
        if (TextUtils.isEmpty(keyWords)) {
            Logger.i("bad search words!");
            return;
        }

        Logger.i("searchFenravo, keyWords:" + keyWords + ", currentPositon:" + currentPosition);
        // The page fragment is looked up by the current position and must be a
        // FenravoSearchFragment for the cast.
        Fragment fragment = pagerAdapter.getItem(currentPosition);
        if (fragment != null) {
            ((FenravoSearchFragment) fragment).search(keyWords);
        }
        // The keyword is stored even though the fragment ignores repeats, so a later tab switch
        // can reapply it.
        keyword = keyWords;
        // Clearing focus and hiding the keyboard uncovers the results once the search has been
        // sent.
        searchInput.clearFocus();
        InputMethodManager inputManager =
                (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        inputManager.hideSoftInputFromWindow(searchInput.getWindowToken(), 0);
    }

    public void showSnackbar(int message) {
        // The snackbar is anchored to the activity root, so messages from any tab fragment appear
        // in the same place.
        Snackbar.make(rootView, message, Snackbar.LENGTH_SHORT).show();
    }

    @Override
    protected void onResume() {
        AppStartTrace.setLauncherActivityOnResumeTime("in.fenravo.ui.search.FenravoSearchActivity");
        super.onResume();
    }

    @Override
    protected void onStart() {
        AppStartTrace.setLauncherActivityOnStartTime("in.fenravo.ui.search.FenravoSearchActivity");
        super.onStart();
    }
}
