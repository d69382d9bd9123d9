/*
 * Collects a report in the form of six option views that act as a single-choice list, whose number
 * is kept in reportType, plus two text fields for free text and contact details. The hosting
 * activity calls sendReport with the item id. That method refuses when no option is chosen.
 * Otherwise it posts the report through FenravoRepository for the account held by SocialManager2
 * and closes the activity when the request completes. Results are observed on the main thread, so
 * the toasts and the finish call run there.
 */
package in.fenravo.ui.report;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.orhanobut.logger.Logger;

import in.fenravo.R;
import in.fenravo.base.BaseFragment;
import in.fenravo.data.FenravoRepository;
import in.fenravo.data.network.entity.ServerResponse;
import in.fenravo.social.SocialManager2;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;

public class FenravoReportFragment extends BaseFragment implements View.OnClickListener {
    private TextView copyrightOption;
    private TextView spamOption;
    private TextView adOption;
    private TextView offensiveOption;
    private TextView pornOption;
    private TextView otherOption;
    private EditText reportEditText;
    private EditText reportContactEdit;

    /**
     * Captured in onCreateView and used for the toasts and the finish call in the async callbacks,
     * so sendReport relies on onCreateView having already run.
     */
    private Activity activity;

    // 0 means no reason selected yet; 1..6 match the options
    private int reportType = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_fenravo_report, container, false);
        activity = getActivity();

        copyrightOption = (TextView) rootView.findViewById(R.id.report_copyright);
        spamOption = (TextView) rootView.findViewById(R.id.report_spam);
        adOption = (TextView) rootView.findViewById(R.id.report_ad);
        offensiveOption = (TextView) rootView.findViewById(R.id.report_offensive);
        pornOption = (TextView) rootView.findViewById(R.id.report_porn);
        otherOption = (TextView) rootView.findViewById(R.id.report_other);
        copyrightOption.setOnClickListener(this);
        spamOption.setOnClickListener(this);
        adOption.setOnClickListener(this);
        offensiveOption.setOnClickListener(this);
        pornOption.setOnClickListener(this);
        otherOption.setOnClickListener(this);

        reportEditText = (EditText) rootView.findViewById(R.id.report_edit_text);
        reportContactEdit = (EditText) rootView.findViewById(R.id.report_edit_contact);
        return rootView;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.report_copyright:
                copyrightOption.setSelected(true);
                spamOption.setSelected(false);
                adOption.setSelected(false);
                offensiveOption.setSelected(false);
                pornOption.setSelected(false);
                otherOption.setSelected(false);
                reportType = 1;
                break;
            case R.id.report_spam:
                copyrightOption.setSelected(false);
                spamOption.setSelected(true);
                adOption.setSelected(false);
                offensiveOption.setSelected(false);
                pornOption.setSelected(false);
                otherOption.setSelected(false);
                reportType = 2;
                break;
            case R.id.report_ad:
                copyrightOption.setSelected(false);
                spamOption.setSelected(false);
                adOption.setSelected(true);
                offensiveOption.setSelected(false);
                pornOption.setSelected(false);
                otherOption.setSelected(false);
                reportType = 3;
                break;
            case R.id.report_offensive:
                copyrightOption.setSelected(false);
                spamOption.setSelected(false);
                adOption.setSelected(false);
                offensiveOption.setSelected(true);
                pornOption.setSelected(false);
                otherOption.setSelected(false);
                reportType = 4;
                break;
            case R.id.report_porn:
                copyrightOption.setSelected(false);
                spamOption.setSelected(false);
                adOption.setSelected(false);
                offensiveOption.setSelected(false);
                pornOption.setSelected(true);
                otherOption.setSelected(false);
                reportType = 5;
                break;
            case R.id.report_other:
                copyrightOption.setSelected(false);
                spamOption.setSelected(false);
                adOption.setSelected(false);
                offensiveOption.setSelected(false);
                pornOption.setSelected(false);
                otherOption.setSelected(true);
                reportType = 6;
                break;
        }
    }

    /**
     * Called from the activity's send menu item. It reads both text fields as they are at that
     * moment, and they may be empty because only the reason is required.
     */
    public void sendReport(int fenravoId) {
        // reportType stays 0 until one of the options is tapped, so this branch rejects a send
        // that has no reason.
        if (reportType < 1) {
            Toast.makeText(activity, R.string.report_check_fail, Toast.LENGTH_SHORT).show();
        } else {
            // The reporting account is taken from the user info held by SocialManager2 at send
            // time.
            int accountId = SocialManager2.getInstance().getUserInfo().getAccountId();
            String reportContent = reportEditText.getText().toString();
            String reportContact = reportContactEdit.getText().toString();

            Logger.d("sendUserReport fenravoId:" + fenravoId + " reportId:" + reportType);
            // Callbacks are moved to the main thread so the toasts and finish can touch the UI.
            // The thread the request itself runs on is left to the repository.
            FenravoRepository.getInstance().sendUserReport(accountId, fenravoId, reportType, reportContent, reportContact)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Subscriber<ServerResponse>() {
                        @Override
                        public void onCompleted() {
                            // Success is judged by completion alone; the ServerResponse body is
                            // never inspected, because onNext below ignores it.
                            Toast.makeText(activity, R.string.report_success, Toast.LENGTH_SHORT).show();
                            // Finishing returns the user to the screen that opened the report, for
                            // example the review screen.
                            activity.finish();
                        }

                        @Override
                        public void onError(Throwable e) {
                            // Errors are logged and briefly shown. The screen stays open with its
                            // input, so the user can press send again.
                            Logger.d("onError e:" + e);
                            Toast.makeText(activity, "Report could not be sent, please try again", Toast.LENGTH_SHORT).show();
                        }

                        @Override
                        public void onNext(ServerResponse response) {
                        }
                    });
        }
    }
}
