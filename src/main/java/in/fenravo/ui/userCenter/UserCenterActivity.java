/*
 * Hosts UserHomeFragment for one account and relays social login events to it. The starters pack
 * the account id, a name-and-icon string array and, for the user's own page only, "enter_mode" 0;
 * one adds a sub tab and one starts for a result from a fragment. onCreate unpacks these, also
 * treats the page as the user's own when the third-party login's account id matches, and creates
 * the fragment only if the container holds none. It registers with SocialManager2 in onCreate and
 * unregisters in onDestroy, passing login and user-info callbacks to the fragment.
 */
package in.fenravo.ui.userCenter;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.google.firebase.perf.metrics.AppStartTrace;

import in.fenravo.R;
import in.fenravo.base.BaseActivity;
import in.fenravo.social.SocialLoginCallback;
import in.fenravo.social.SocialManager2;
import in.fenravo.social.entities.SocialError;
import in.fenravo.utils.FenravoUtils;
import in.fenravo.utils.SoftKeyboardFixer;

import in.fenravo.bean.UserInfo;

public class UserCenterActivity extends BaseActivity implements SocialLoginCallback {

    private String userName = "";
    private String userIcon = "";
    private boolean isSelfEntry;
    private UserHomeFragment homeFragment;
    /**
     * Falls back to 0 when the extra is missing.
     */
    private int accountId;

    public static void start(Context context, int accountId, String userName, String userIcon,
                             boolean myEntry) {
        Intent intent = new Intent(context, UserCenterActivity.class);
        intent.putExtra("account_id", accountId);
        // Order matters: onCreate reads index 0 as the name and index 1 as the icon.
        String[] userDataArray = new String[]{userName, userIcon};
        intent.putExtra("user_data", userDataArray);
        // Left out otherwise, so onCreate reads the default -1 and the page is not the user's own
        // unless the login check matches.
        if (myEntry) {
            intent.putExtra("enter_mode", 0);
        }
        context.startActivity(intent);
    }

    public static void start(Context context, int accountId, String userName, String userIcon,
                             boolean myEntry, int subTabId) {
        Intent intent = new Intent(context, UserCenterActivity.class);
        intent.putExtra("account_id", accountId);
        String[] userDataArray = new String[]{userName, userIcon};
        intent.putExtra("user_data", userDataArray);
        if (myEntry) {
            intent.putExtra("enter_mode", 0);
        }
        // The other starters leave this out, so onCreate uses tab 0.
        intent.putExtra("sub_tab_id", subTabId);
        context.startActivity(intent);
    }

    public static void startForResult(Fragment fragment, int requestCode,
                                      int accountId, String userName, String userIcon,
                                      boolean myEntry) {
        Intent intent = new Intent(fragment.getActivity(), UserCenterActivity.class);
        intent.putExtra("account_id", accountId);
        String[] userDataArray = new String[]{userName, userIcon};
        intent.putExtra("user_data", userDataArray);
        if (myEntry) {
            intent.putExtra("enter_mode", 0);
        }
        // Started through the fragment, so the result comes back to that fragment's
        // onActivityResult.
        fragment.startActivityForResult(intent, requestCode);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        AppStartTrace.setLauncherActivityOnCreateTime(UserCenterActivity.class.getCanonicalName());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_center_fenravo);
        // The keyboard fix is attached only above KitKat, from API 20 up.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
            SoftKeyboardFixer.attachTo(this);
        }
        setSkinBars("statusbar_bg", "navigationbar_bg");
        setStatusBarColor(getResources().getColor(android.R.color.transparent));
        setViewPaddingForBars(findViewById(R.id.fenravo_user_root), false, true);
        isSelfEntry = getIntent().getIntExtra("enter_mode", -1) == 0;
        accountId = getIntent().getIntExtra("account_id", 0);
        // Example: opened with myEntry false for account 42 while the third-party login is account
        // 42, the page still counts as the user's own.
        if (SocialManager2.getInstance().isThirdPartyLogin()
                && SocialManager2.getInstance().getAccountId() == accountId) {
            isSelfEntry = true;
        }
        String[] userDataArray = getIntent().getStringArrayExtra("user_data");
        // A null or empty array keeps both "" defaults; a one-element array sets only the name.
        if (userDataArray != null && userDataArray.length > 0) {
            userName = userDataArray[0];
            if (userDataArray.length > 1) {
                userIcon = userDataArray[1];
            }
        }
        int subTabId = getIntent().getIntExtra("sub_tab_id", 0);
        // After a recreation the fragment manager restores the fragment into the container, so it
        // is reused and no second one is added; newInstance's arguments apply only on first
        // creation.
        homeFragment = (UserHomeFragment) getSupportFragmentManager().findFragmentById(R.id.fenravo_user_root);
        if (homeFragment == null) {
            homeFragment = UserHomeFragment.newInstance(accountId, userName, userIcon, isSelfEntry, subTabId);
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.fenravo_user_root, homeFragment)
                    .commit();
        }
        // The callback is registered after homeFragment is assigned, so the callbacks below can
        // call it; onDestroy unregisters it.
        SocialManager2.getInstance().init(this);
        SocialManager2.getInstance().registerCallback(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards every result to SocialManager2 so social login flows that return to this
        // activity can finish.
        SocialManager2.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        SocialManager2.getInstance().unregisterCallback(this);
    }

    @Override
    public void onUserInfoChanged(UserInfo userInfo) {
        homeFragment.onUserInfoUpdated(userInfo);
    }

    @Override
    public void onLoginSuccess(UserInfo userInfo) {
        // The first-login alert is shown before the fragment learns of the login.
        FenravoUtils.showFirstLoginAlert(this, userInfo);
        homeFragment.onSocialLoginSuccess(userInfo);
    }

    @Override
    public void onLoginFailed(SocialError error) {
        homeFragment.onSocialLoginFailed();
    }

    @Override
    public void onBackPressed() {
        // Back does nothing more when it has just taken the current tab's video out of fullscreen.
        if (!homeFragment.exitCurrentTabFullscreen()) {
            super.onBackPressed();
        }
    }

    @Override
    protected void onResume() {
        AppStartTrace.setLauncherActivityOnResumeTime(UserCenterActivity.class.getCanonicalName());
        super.onResume();
    }

    @Override
    protected void onStart() {
        AppStartTrace.setLauncherActivityOnStartTime(UserCenterActivity.class.getCanonicalName());
        super.onStart();
    }
}
