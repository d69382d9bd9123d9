/*
 * Hosts the user settings screen in a single container. It opens the location fragment when the
 * enter_fragment extra is "location", and the profile settings fragment otherwise. Either fragment
 * receives a profile built from the current user info. Child fragments navigate through
 * showFragment, which swaps the container's content and keeps the previous fragment on the back
 * stack. When the screen is started with login_enter set, it checks whether a location still needs
 * to be requested. The lifecycle overrides also report create, start and resume times to Firebase
 * performance tracing.
 */
package in.fenravo.ui.userCenter;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.orhanobut.logger.Logger;
import com.google.firebase.perf.metrics.AppStartTrace;

import in.fenravo.R;
import in.fenravo.base.BaseActivity;
import in.fenravo.base.BaseFragment;
import in.fenravo.bean.UserInfo;
import in.fenravo.data.network.entity.UserProfile;
import in.fenravo.social.SocialManager2;
import in.fenravo.utils.PrefsUtils;
import in.fenravo.utils.SoftKeyboardFixer;

public class UserSettingActivity extends BaseActivity
{
    /**
     * The caller chooses whether the screen counts as entered right after login; onCreate reads
     * this flag back.
     */
    public static void start(Context context, boolean loginEnter) {
        Intent intent = new Intent(context, UserSettingActivity.class);
        intent.putExtra("login_enter", loginEnter);
        context.startActivity(intent);
    }

    private UserProfile account;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        AppStartTrace.setLauncherActivityOnCreateTime("in.fenravo.ui.userCenter.UserSettingActivity");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_setting);
        // The keyboard fix is attached only above KitKat.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
            SoftKeyboardFixer.attachTo(this);
        }

        String enterFragment = null;
        if (getIntent() != null) {
            boolean loginEnter = getIntent().getBooleanExtra("login_enter", false);
            enterFragment = getIntent().getStringExtra("enter_fragment");
            if (loginEnter) {
                checkLocation();
            }
        }
        applyBars();

        // The profile is rebuilt on every creation because it is held only in a field, not in the
        // saved state.
        UserInfo userInfo = SocialManager2.getInstance().getUserInfoOrFetch(this);
        this.account = UserInfo.transferToAccount(userInfo);
        BaseFragment fragment;
        // Any other enter_fragment value, or none, opens the settings fragment.
        if (enterFragment != null && enterFragment.equals("location")) {
            fragment = UserLocationFragment.newInstance();
            ((UserLocationFragment) fragment).setUserInfo(account);
        } else {
            fragment = UserSettingFragment.newInstance();
            ((UserSettingFragment) fragment).setAccount(account);
        }

        // After recreation the fragment manager has already restored its fragments, so the
        // fragment built above is added only on first creation. Restored fragments instead get the
        // fresh profile through their setters, because the profile is not passed as a fragment
        // argument.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(R.id.user_root, fragment).commit();
        } else {
            for (Fragment restored : getSupportFragmentManager().getFragments()) {
                if (restored instanceof UserSettingFragment) {
                    ((UserSettingFragment) restored).setAccount(account);
                } else if (restored instanceof UserLocationFragment) {
                    ((UserLocationFragment) restored).setUserInfo(account);
                }
            }
        }
    }

    private void applyBars() {
        View root = findViewById(R.id.user_root);
        setSkinBars("statusbar_bg", "navigationbar_bg");
        setFitsSystemWindowsCompat(root);
        setViewPaddingForBars(root, true, false);
    }

    public void showFragment(Fragment fragment) {
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        // Tags the fragment with its class name and puts the transaction on the back stack, so
        // Back returns to the fragment it replaced.
        transaction.replace(R.id.user_root, fragment, fragment.getClass().getName());
        transaction.addToBackStack(null);
        transaction.commit();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }


    // Asks for the location when a logged-in user has not chosen a way to set it yet
    private void checkLocation() {
        SocialManager2 sm = SocialManager2.getInstance();
        if (sm.isThirdPartyLogin()) {
            // A missing preference reads as 0, which is the value that triggers the request.
            int way = PrefsUtils.getInt(this, "fenravo_prefs", "set_location_way", 0);

            Logger.d((Object) ("checkLocation by way:" + way));
            if (way == 0) {
                requestLocation();
            }
        }

    }

    @Override
    protected void onResume() {
        AppStartTrace.setLauncherActivityOnResumeTime("in.fenravo.ui.userCenter.UserSettingActivity");
        super.onResume();
    }

    @Override
    protected void onStart() {
        AppStartTrace.setLauncherActivityOnStartTime("in.fenravo.ui.userCenter.UserSettingActivity");
        super.onStart();
    }
}
