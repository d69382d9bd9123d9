/*
 * Screen for contributing a post, which may start from text, an image, a GIF or a video shared
 * into the app through a SEND intent. onCreate sets up the toolbar, initialises SocialManager2 if
 * needed and registers this activity as its login callback. It then reads the shared content and
 * creates or restores the ContributeFragment that holds it. Later intents reach the same fragment
 * through onNewIntent, and the menu switches the fragment between edit mode and submitting.
 * onLoginSuccess hands shared media to the fragment.
 */
package in.fenravo.ui.contribute;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.orhanobut.logger.Logger;
import com.google.firebase.perf.metrics.AppStartTrace;

import in.fenravo.R;
import in.fenravo.base.BaseActivity;
import in.fenravo.bean.MediaFile;
import in.fenravo.bean.UserInfo;
import in.fenravo.social.SocialLoginCallback;
import in.fenravo.social.SocialManager2;
import in.fenravo.social.entities.SocialError;
import in.fenravo.utils.FenravoUtils;

public class ContributeActivity extends BaseActivity implements Toolbar.OnMenuItemClickListener, SocialLoginCallback {

    /**
     * Set by handleIntent to a text body or a local path for shared media; stays null when nothing
     * usable was shared.
     */
    private String sharedContent;
    /**
     * Type code from handleIntent: 1 text, 2 still image, 3 GIF, 5 video, possibly replaced by
     * MediaFile.resolveMediaType. It is 0 until set.
     */
    private int contentType;
    private ContributeFragment fragment;
    private Menu menu;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        AppStartTrace.setLauncherActivityOnCreateTime(ContributeActivity.class.getName());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_base);
        initViews();
        Logger.d("ContributeActivity, oncreate");
        // Init happens only outside a third-party login, but the callback is registered either
        // way; onDestroy removes it.
        if (!SocialManager2.getInstance().isThirdPartyLogin()) {
            SocialManager2.getInstance().init(this);
        }
        SocialManager2.getInstance().registerCallback(this);
        // First check if there is shared content.
        handleIntent(getIntent());

        // After recreation the fragment manager already holds the fragment, and looking it up
        // keeps a second one from being added.
        if (savedInstanceState != null) {
            fragment = (ContributeFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        }
        if (fragment == null) {
            // handleIntent has already run, so newInstance receives the shared content and its
            // type.
            fragment = ContributeFragment.newInstance(sharedContent, contentType);
            getSupportFragmentManager().beginTransaction().add(R.id.fragment_container, fragment).commit();
        }
    }

    private void initViews() {
        View root = findViewById(R.id.fenravo_root);
        setSkinBars("statusbar_bg", "navigationbar_bg");
        setFitsSystemWindowsCompat(root);
        setViewPaddingForBars(root, true, false);
        setViewPaddingForBars(findViewById(R.id.fragment_container), false, true);

        Toolbar toolbar = (Toolbar) findViewById(R.id.fenravo_toolbar);
        toolbar.setTitle(R.string.contribute);
        setFitsSystemWindowsCompat(toolbar);
        setupToolbar(toolbar);
        toolbar.setNavigationOnClickListener(view -> onBackPressed());
        toolbar.setOnMenuItemClickListener(this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Logger.d("ContributeActivity, onNewIntent:" + intent);
        // Update current shared text.
        handleIntent(intent);
        // When the new intent is not a usable SEND, handleIntent leaves both fields unchanged and
        // the fragment gets the earlier values again.
        fragment.applyFenravoInfo(contentType, sharedContent);
    }

    /**
     * Reads the shared text or media of a SEND intent into the shared content and its type.
     */
    private void handleIntent(Intent intent) {
        if (intent == null)
            return;
        String action = intent.getAction();
        String type = intent.getType();
        Uri mediaUri= intent.getParcelableExtra(Intent.EXTRA_STREAM);

        // && binds tighter than ||, so this returns when action or type is missing, or when an
        // image/ or video/ type comes without an EXTRA_STREAM Uri. Text types need no stream.
        if (action == null || type == null
                || mediaUri == null && (type.startsWith("image/") || type.startsWith("video/")))
            return;

        Logger.i("handleIntent:" + intent);

        if (Intent.ACTION_SEND.equals(action)) {
            if (type.startsWith("image/") || type.startsWith("video/")) {
                sharedContent = FenravoUtils.getPathFromUri(this, mediaUri);
                if (sharedContent==null) {
                    sharedContent = mediaUri.getPath();
                }

                if (type.startsWith("image/")) {
                    // The first guess uses extension and MIME type: "a.gif" under image/ gives 3,
                    // other images give 2, any video/ type gives 5. resolveMediaType then receives
                    // the path with this guess.
                    if (sharedContent.endsWith(".gif")) {
                        contentType = 3;
                    } else {
                        contentType = 2;
                    }
                } else {
                    contentType = 5;
                }

                contentType = MediaFile.resolveMediaType(sharedContent, contentType);
            } else if (type.startsWith("text/")) {
                // Any text/ subtype is stored as is; this is null when EXTRA_TEXT is absent.
                sharedContent = intent.getStringExtra(Intent.EXTRA_TEXT);
                contentType = 1;
            }
        }

        Logger.i("handleIntent, fenravoInfo:" + sharedContent);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        this.menu = menu;
        getMenuInflater().inflate(R.menu.menu_contribute, menu);
        return true;
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menu_contribute:
                fragment.submit();
                break;
            case R.id.menu_edit:
                // Entering edit mode swaps the menu: contribute becomes visible and edit is
                // hidden, using the menu kept by onCreateOptionsMenu.
                fragment.enterEditMode();
                menu.findItem(R.id.menu_contribute).setVisible(true);
                menu.findItem(R.id.menu_edit).setVisible(false);
                break;
        }
        return false;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        SocialManager2.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onLoginSuccess(UserInfo user) {
        Logger.i("onSocialSuccess user:" + user);
        // Shared content goes to the fragment only after login, and only when isMediaType accepts
        // the type and the content is non-empty.
        if (fragment != null && fragment.isMediaType(contentType) &&
                !TextUtils.isEmpty(sharedContent)) {
            fragment.setSingleMedia(sharedContent);
        }
    }

    @Override
    public void onUserInfoChanged(UserInfo user) {

    }

    @Override
    public void onLoginFailed(SocialError error) {
        Logger.i("onSocialError: " + error);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with registerCallback in onCreate, so SocialManager2 stops reporting to this
        // activity once it is destroyed.
        SocialManager2.getInstance().unregisterCallback(this);
    }


    @Override
    protected void onResume() {
        AppStartTrace.setLauncherActivityOnResumeTime(ContributeActivity.class.getName());
        super.onResume();
    }

    @Override
    protected void onStart() {
        AppStartTrace.setLauncherActivityOnStartTime(ContributeActivity.class.getName());
        super.onStart();
    }
}
