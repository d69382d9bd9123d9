/*
 * Hosts a web page in a WebFragment under a toolbar, or hands the URL to an external browser.
 * Callers launch it through start or startWithBackHome, which put the URL, title and back-home
 * flag into Intent extras. onCreate reads them, then either opens the browser and finishes (event
 * type 2) or builds the toolbar and attaches the fragment. The event type also controls the share
 * button and browser menu. The activity registers as a SocialManager2 login callback so a
 * successful login reloads the page. It sends the back key to the fragment first and passes
 * activity results on to SocialManager2.
 */
package in.fenravo.ui.setting;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;

import com.google.firebase.perf.metrics.AppStartTrace;
import com.orhanobut.logger.Logger;

import in.fenravo.R;
import in.fenravo.base.BaseActivity;
import in.fenravo.bean.UserInfo;
import in.fenravo.social.SocialLoginCallback;
import in.fenravo.social.SocialManager2;
import in.fenravo.social.entities.ShareInfo;
import in.fenravo.social.entities.SocialError;
import in.fenravo.ui.home.FenravoActivity;

public class WebActivity extends BaseActivity implements Toolbar.OnMenuItemClickListener, View.OnClickListener, SocialLoginCallback {
    /**
     * Parameter for web url, string value
     */
    public static final String PARAM_URL = "content_url";
    /**
     * Parameter for toolbar title, string value
     */
    public static final String PARAM_TOOLBAR_TITLE = "toolbar_title";
    /**
     * Parameter for event type, int value
     */
    public static final String PARAM_EVENT_TYPE = "action_type";
    /**
     * Parameter for back home activity
     */
    public static final String PARAM_BACK_TO_HOME = "back_home";
    /**
     * Stays null when the URL is empty or the browser path was taken, so every use checks it.
     */
    private WebFragment webFragment;
    private String webUrl;
    private String toolbarTitle;
    /**
     * Neither start method sets this extra, so launches through them read 0.
     */
    private int eventType;
    /**
     * When true, leaving with back also starts FenravoActivity.
     */
    private boolean backHome = false;

    public static void start(Context context, String url, String title) {
        Intent intent = new Intent(context, WebActivity.class);
        intent.putExtra(PARAM_URL, url);
        intent.putExtra(PARAM_TOOLBAR_TITLE, title);
        context.startActivity(intent);
    }

    public static void startWithBackHome(Context context, String url, String title, boolean backHome) {
        Intent intent = new Intent(context, WebActivity.class);
        intent.putExtra(PARAM_URL, url);
        intent.putExtra(PARAM_TOOLBAR_TITLE, title);
        intent.putExtra(PARAM_BACK_TO_HOME, backHome);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Records this activity's onCreate time for Firebase Performance startup tracing, before
        // the superclass runs.
        AppStartTrace.setLauncherActivityOnCreateTime("in.fenravo.ui.setting.WebActivity");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web);
        webUrl = getIntent().getStringExtra(PARAM_URL);
        backHome = getIntent().getBooleanExtra(PARAM_BACK_TO_HOME, false);
        toolbarTitle = getIntent().getStringExtra(PARAM_TOOLBAR_TITLE);
        eventType = getIntent().getIntExtra(PARAM_EVENT_TYPE, 0);
        Logger.d(" webUrl:" + webUrl + " eventType:" + eventType);

        // Type 2 skips all view setup and callback registration, because the activity closes right
        // away.
        if (eventType == 2) {
            // Goto browser
            openInBrowser(webUrl);
            finish();
        } else {
            initViews();
            // The manager is initialized here only for a user who is already logged in, but the
            // callback below is registered either way.
            if (SocialManager2.getInstance().isLoggedIn(this)) {
                SocialManager2.getInstance().init(this);
            }
            SocialManager2.getInstance().registerCallback(this);

            // Load url if not empty
            if (!TextUtils.isEmpty(webUrl)) {
                webFragment = WebFragment.newInstance(webUrl);
                getSupportFragmentManager().beginTransaction().add(R.id.fragment_container, webFragment).commit();
            }
        }
    }

    private void initViews() {
        View rootView = findViewById(R.id.fenravo_root);
        setSkinBars("statusbar_bg", "navigationbar_bg");
        setFitsSystemWindowsCompat(rootView);
        setViewPaddingForBars(rootView, true, false);

        View fragmentContainer = findViewById(R.id.fragment_container);
        setViewPaddingForBars(fragmentContainer, false, true);

        // Set toolbar title
        Toolbar toolbar = (Toolbar) findViewById(R.id.fenravo_toolbar);
        // A null or empty title hides the whole toolbar rather than showing it blank.
        if (toolbarTitle != null && !toolbarTitle.isEmpty()) {
            toolbar.setTitle(toolbarTitle);
        } else {
            toolbar.setVisibility(View.GONE);
        }
        setFitsSystemWindowsCompat(toolbar);
        setupToolbar(toolbar);

        // Toolbar button
        toolbar.setNavigationOnClickListener((v) -> onBackPressed());
        toolbar.setOnMenuItemClickListener(this);

        ImageView share = (ImageView) findViewById(R.id.toolbar_share);
        share.setColorFilter(Color.WHITE);
        share.setOnClickListener(this);
        // Shown for event type 1 and for 4 and above; hidden for 0, negatives and 3. Type 2 never
        // reaches this point.
        if (eventType >= 1 && eventType != 3) {
            share.setVisibility(View.VISIBLE);
        }
    }

    void openInBrowser(String url) {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(url));
        startActivity(intent);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Same condition as the share button, so the browser menu and share button appear
        // together.
        if (eventType > 0 && eventType != 3) {
            getMenuInflater().inflate(R.menu.menu_event, menu);
        }
        return true;
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        switch (item.getItemId()) {
            // Opens the originally requested URL, not the page currently shown in the fragment.
            case R.id.menu_browser: {
                if (webUrl != null) {
                    openInBrowser(webUrl);
                }
            }
            break;
        }
        // Returns false even after handling the browser item.
        return false;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.toolbar_share: {
                ShareInfo info = new ShareInfo();
                info.setUrl(webUrl);
                // Platform code 6 is the same value WebFragment.doShare uses for unrecognized
                // share schemes.
                SocialManager2.getInstance().share(this, 6, info);
                break;
            }
            default:
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // The default back handling closes this activity first, and the home activity is started
        // afterwards if requested.
        super.onBackPressed();
        if (backHome) {
            Intent intent = new Intent(WebActivity.this, FenravoActivity.class);
            startActivity(intent);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        Logger.d("onKeyDown keyCode:" + keyCode);
        // Back goes to the fragment first. If the WebView stepped back in its history the key is
        // consumed; otherwise the default handling leads to onBackPressed.
        if (keyCode == KeyEvent.KEYCODE_BACK && webFragment != null) {
            if (webFragment.handleBackPressed()) {
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwarded so login flows started from this screen receive their results.
        SocialManager2.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onLoginSuccess(UserInfo userInfo) {
        Logger.d("onSocialSuccess:");
        if (webFragment != null) {
            // After login the original URL is loaded again so the page can pick up the new
            // session.
            webFragment.loadUrl(webUrl);
        }
    }

    @Override
    public void onLoginFailed(SocialError err) {
        // ignore
    }

    @Override
    public void onUserInfoChanged(UserInfo userInfo) {
        // ignore
    }

    @Override
    protected void onResume() {
        // Records the onResume time for the same startup trace as onCreate.
        AppStartTrace.setLauncherActivityOnResumeTime("in.fenravo.ui.setting.WebActivity");
        super.onResume();
    }

    @Override
    protected void onStart() {
        // Records the onStart time for the same startup trace.
        AppStartTrace.setLauncherActivityOnStartTime("in.fenravo.ui.setting.WebActivity");
        super.onStart();
    }
}
