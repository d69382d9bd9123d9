/*
 * Shows the outcome of a daily check-in: a success message with the streak length and points
 * earned when a result is given, or a failure message when it is null. Besides its close button,
 * the dialog closes by itself five seconds after it is built.
 */
package in.fenravo.social;

import android.app.Dialog;
import android.content.Context;
import android.widget.TextView;

import in.fenravo.R;
import in.fenravo.data.network.entity.PointInfo;

import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;

import com.orhanobut.logger.Logger;

public class CheckInDialog extends Dialog {

    private PointInfo checkInResult;

    public CheckInDialog(Context context, PointInfo checkInResult) {
        this(context, R.style.DialogTheme, checkInResult);
    }

    public CheckInDialog(Context context, int theme, PointInfo checkInResult) {
        super(context, theme);
        setContentView(R.layout.dialog_check_in);
        this.checkInResult = checkInResult;
        bindViews();

        // The timer starts when the dialog is built, not when show() is called. The single item is
        // delayed on RxJava's computation scheduler and then moved to the main thread, where the
        // dialog may be dismissed. If the dialog was never shown or is already closed, the tick
        // does nothing.
        Observable.just("")
                .delay(5, TimeUnit.SECONDS)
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
                        Logger.d("delay 5s, isShowing:" + CheckInDialog.this.isShowing());
                        if (CheckInDialog.this.isShowing()) {
                            CheckInDialog.this.dismiss();
                        }
                    }
                });
    }

    private void bindViews() {
        TextView contentView = (TextView) findViewById(R.id.dialog_content);
        TextView tipsView = (TextView) findViewById(R.id.check_in_tips);

        // A null result means the check-in failed, and the tips text then stays as the layout
        // defines it.
        if (checkInResult != null) {
            contentView.setText(R.string.check_in_success);
            tipsView.setText(getContext().getResources().getString(R.string.check_in_tips,
                    checkInResult.getSeriesDays(), checkInResult.getIntegralValue()));
        }else {
            contentView.setText(R.string.check_in_fail);
        }

        findViewById(R.id.dialog_btn_close).setOnClickListener(v -> dismiss());
    }
}
