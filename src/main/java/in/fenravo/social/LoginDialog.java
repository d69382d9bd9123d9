/*
 * A login dialog with visitor, Facebook, Google and close entries, built only from an Activity.
 * While attached to a window it is registered as a login callback with the SocialManager2
 * singleton, and it is unregistered on detach, so it hears results only while shown. A provider
 * button plays a reveal animation from the button over the progress bar, and the provider login
 * starts only when that animation ends. Success shows the first-login alert, may open user
 * settings, and dismisses the dialog. Failure only dismisses it.
 */
package in.fenravo.social;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.View;

import in.fenravo.R;
import in.fenravo.base.BaseActivity;
import in.fenravo.bean.UserInfo;
import in.fenravo.social.entities.SocialError;
import in.fenravo.ui.userCenter.UserSettingActivity;
import in.fenravo.utils.FenravoUtils;

public class LoginDialog extends Dialog implements View.OnClickListener, SocialLoginCallback {
    private View progressBar;
    private View visitorButton;
    private View facebookButton;
    private View googleButton;
    private View closeButton;

    /**
     * Defaults to true. It must be set before a login succeeds to have any effect.
     */
    private boolean openSettingsOnLogin = true;

    private Activity activity;

    public LoginDialog(Context context) {
        this(context, R.style.DialogTheme, true);
    }

    public LoginDialog(Context context, boolean visitorEnabled) {
        this(context, R.style.DialogTheme, visitorEnabled);
    }

    public LoginDialog(Context context, int themeResId, boolean visitorEnabled) {
        super(context, themeResId);
        if (context instanceof Activity) {
            activity = (Activity) context;
        } else {
            throw new RuntimeException("param context must be a activity, otherwise login callback do not work");
        }
        setupViews(visitorEnabled);
    }

    private void setupViews(boolean visitorEnabled) {
        setContentView(R.layout.dialog_login);

        progressBar = findViewById(R.id.login_dialog_progressbar);
        visitorButton = findViewById(R.id.login_dialog_btn_vistor);
        facebookButton = findViewById(R.id.login_dialog_btn_facebook);
        googleButton = findViewById(R.id.login_dialog_btn_google);
        closeButton = findViewById(R.id.login_dialog_btn_close);

        visitorButton.setOnClickListener(this);
        facebookButton.setOnClickListener(this);
        googleButton.setOnClickListener(this);
        closeButton.setOnClickListener(this);

        // Hide the visitor entry when it is not enabled
        if (!visitorEnabled) {
            // With visitorEnabled false the visitor entry is removed from the layout, so only the
            // provider and close buttons remain.
            visitorButton.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.login_dialog_btn_vistor:
                showSocialModifyDialog();
                break;
            case R.id.login_dialog_btn_facebook:
                // Facebook login is off for the google_test channel
                if (!"Xender_in".equals("google_test")) {
                    loginWithProvider(view, 1);
                }
                break;
            case R.id.login_dialog_btn_google:
                loginWithProvider(view, 2);
                break;
            case R.id.login_dialog_btn_close:
                dismiss();
                break;
        }
    }

    /**
     * The type is passed straight to SocialManager2.loginWithType, where 1 starts Facebook login
     * and 2 starts Google login.
     */
    private void loginWithProvider(View button, final int type) {
        if (activity != null) {
            // animate login progress
            RevealAnimation.create(progressBar, button)
                    .setBackground(button.getBackground())
                    .setDuration(500L)
                    .start(() -> {
                        // The activity is checked again because the login runs only after the 500
                        // ms animation has finished.
                        if (activity != null) {
                            SocialManager2.getInstance().loginWithType(activity, type);
                        }
                    });
        }
    }

    private void showSocialModifyDialog() {
        // Only a BaseActivity can host the fragment dialog. From any other activity the click does
        // nothing and this dialog stays open.
        if (activity instanceof BaseActivity) {
            BaseActivity act = (BaseActivity) this.activity;
            SocialModifyDialog dlg = SocialModifyDialog.newInstance();
            dlg.show(act.getSupportFragmentManager(), SocialModifyDialog.class.getName());
            dismiss();
        }
    }

    public void setOpenSettingsOnLogin(boolean openSettingsOnLogin) {
        this.openSettingsOnLogin = openSettingsOnLogin;
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // If SocialManager2's callback wrapper doesn't exist yet, registration is only logged, and
        // this dialog will never receive login results.
        SocialManager2.getInstance().registerCallback(this);
    }

    @Override
    public void onDetachedFromWindow() {
        // Unregistering before the super call keeps the singleton from calling back into a dialog
        // that is leaving the window.
        SocialManager2.getInstance().unregisterCallback(this);
        super.onDetachedFromWindow();
    }

    /**
     * Profile changes are ignored because the dialog shows no user data.
     */
    @Override
    public void onUserInfoChanged(UserInfo userInfo) {

    }

    @Override
    public void onLoginSuccess(UserInfo userInfo) {
        // The alert is shown before settings may open, and the dialog is dismissed last.
        FenravoUtils.showFirstLoginAlert(activity, userInfo);
        if (openSettingsOnLogin) {
            UserSettingActivity.start(getContext(), true);
        }
        dismiss();
    }

    @Override
    public void onLoginFailed(SocialError error) {
        dismiss();
    }
}
