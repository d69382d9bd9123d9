/*
 * Tells the user how many points they hold or earned, and picks its wording from two flags:
 * whether this is a welcome popup and whether it is the first login. All the constructors funnel
 * into the five-argument one, which sets the flags, fills the views once and starts a timer. That
 * timer closes the dialog after five seconds for welcome popups and after three otherwise. A
 * welcome for a returning user also offers an underlined link that opens the points page in the
 * app's web screen.
 */
package in.fenravo.social;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Paint;
import android.view.View;
import android.widget.TextView;

import in.fenravo.R;
import in.fenravo.ui.setting.WebActivity;

import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;

import com.orhanobut.logger.Logger;

public class IntegralDialog extends Dialog implements View.OnClickListener {
    private TextView contentView, integralView, detailView;
    private View closeButton;
    private int integral;
    private boolean isFirstLogin, isWelcome;
    private Context context;

    public IntegralDialog(Context context, int integral, boolean isFirstLogin) {
        this(context, R.style.DialogTheme, integral, isFirstLogin, false);
    }

    /**
     * The two-argument form means a first-login welcome: both flags are true, so the first-login
     * text is shown and the detail line is hidden.
     */
    public IntegralDialog(Context context, int integral) {
        this(context, R.style.DialogTheme, integral, true, true);
    }

    public IntegralDialog(Context context, int integral, boolean isFirstLogin, boolean isWelcome) {
        this(context, R.style.DialogTheme, integral, isFirstLogin, isWelcome);
    }

    public IntegralDialog(Context context, int theme, int integral, boolean isFirstLogin, boolean isWelcome) {
        super(context, theme);
        setContentView(R.layout.dialog_integral);
        this.context = context;
        this.integral = integral;
        this.isFirstLogin = isFirstLogin;
        this.isWelcome = isWelcome;
        bindViews();

        // As in the check-in dialog, the countdown begins when the dialog is built, and on the
        // main thread the tick dismisses the dialog only if it is still showing.
        int delayTicks = isWelcome ? 5 : 3;
        Observable.just("")
                .delay(delayTicks, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<String>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onNext(String s) {
                        dismissIfShowing(s);
                    }

                    public void dismissIfShowing(String s) {
                        Logger.d("SocialIntegralDialog isShowing:" + IntegralDialog.this.isShowing());
                        if (IntegralDialog.this.isShowing()) {
                            IntegralDialog.this.dismiss();
                        }
                    }
                });
    }

    private void bindViews() {
        contentView = (TextView) findViewById(R.id.dialog_content);
        // Text choice: a welcome on first login gives the first-login tips; a welcome for a
        // returning user gives the welcome text and the link; no welcome, not first login and
        // exactly 1 point gives the thank-you text; any other mix keeps the layout's default.
        if (isWelcome) {
            if (isFirstLogin) {
                contentView.setText(R.string.first_login_tips);
            }else {
                contentView.setText(R.string.welcome);
                TextView aboutPoint = (TextView) findViewById(R.id.about_points);
                aboutPoint.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
                aboutPoint.setVisibility(View.VISIBLE);
                aboutPoint.setOnClickListener(v -> openPointsPage());
            }
        }else if (!isFirstLogin && integral == 1){
            contentView.setText(R.string.thank_you);
        }

        detailView = (TextView) findViewById(R.id.integral_detail);
        // The detail line is hidden only on first login.
        detailView.setVisibility(isFirstLogin ? View.GONE : View.VISIBLE);
        integralView = (TextView) findViewById(R.id.integral_tips);
        integralView.setText(context.getResources().getString(R.string.credit_tips, integral));

        closeButton = findViewById(R.id.dialog_btn_close);
        closeButton.setOnClickListener(this);
    }

    private void openPointsPage() {
        WebActivity.start(getContext(), "http://www.points-site.example/points.html", getContext().getResources().getString(R.string.credits));
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        switch (viewId) {
            case R.id.dialog_btn_close:
                dismiss();
                break;
        }
    }
}
