/*
 * Feedback form fragment. It reuses the host activity's toolbar action view as the submit button.
 * On tap it checks the network, the message and the optional contact e-mail, then passes both
 * texts to AppActions.sendFeedback. A network failure shows a dialog and an input problem shows a
 * short toast; in both cases the entered text is kept.
 */
package in.fenravo.ui.setting;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import in.fenravo.R;
import in.fenravo.base.BaseFragment;
import in.fenravo.utils.AppActions;
import in.fenravo.utils.AppUtils;

public class FeedBackFragment extends BaseFragment implements View.OnClickListener {
    private TextView toolbarAction;
    private EditText contentInput, contactInput;

    public static FeedBackFragment newInstance() {
        return new FeedBackFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View root = inflater.inflate(R.layout.fragment_feed_back, container, false);
        initViews(root);
        return root;
    }

    private void initViews(View root) {


        // Looked up in the activity rather than in root, so the host layout must contain
        // toolbar_action; this fragment changes that shared view's text, visibility and click
        // listener.
        toolbarAction = (TextView) getActivity().findViewById(R.id.toolbar_action);
        toolbarAction.setText(R.string.setting_feedback_action);
        toolbarAction.setVisibility(View.VISIBLE);
        toolbarAction.setOnClickListener(this);


        contentInput =  (EditText) root.findViewById(R.id.feedback_content);
        contactInput =  (EditText) root.findViewById(R.id.feedback_contact);

    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.toolbar_action:
                submitFeedback();
                break;

            case R.id.toolbar_title:
                getActivity().finish();
                break;

        }
    }

    private void submitFeedback() {
        if(!AppUtils.isNetworkConnected(getActivity()))
        {
            showErrorDialog(getString(R.string.setting_feedback_network_error));
            return;
        }

        // The trim check rejects a whitespace-only message such as "   " as well as an empty one.
        if (contentInput.getText().toString().isEmpty() || contentInput.getText().toString().trim().isEmpty()) {
            Toast.makeText(getContext().getApplicationContext(), getString(R.string.setting_feedback_message_null), Toast.LENGTH_SHORT).show();
            return;
        }
        // Contact is optional: an empty field passes, but any non-empty text must satisfy
        // AppUtils.isEmail.
        if (!contactInput.getText().toString().isEmpty() && !AppUtils.isEmail(contactInput.getText().toString())) {
            Toast.makeText(getContext().getApplicationContext(), getString(R.string.setting_feedback_contacts_null), Toast.LENGTH_SHORT).show();
            return;
        }
        String feedbackContent = contentInput.getText().toString();
        String contact = contactInput.getText().toString();
        if (Build.VERSION.SDK_INT >= 19 && TextUtils.isEmpty(feedbackContent)) {
            Toast.makeText(getContext().getApplicationContext(), getString(R.string.setting_feedback_message_null), Toast.LENGTH_SHORT).show();
            return;
        }
        // Feedback is handed to AppActions.sendFeedback. The keyboard is hidden and both fields are
        // cleared only after that call.
        AppActions.sendFeedback(getActivity(), feedbackContent, contact);
        ((InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(contactInput.getWindowToken(), 0);
        Toast.makeText(getActivity().getApplicationContext(), getString(R.string.setting_feedback_dialog_thank), Toast.LENGTH_SHORT).show();
        contactInput.setText("");
        contentInput.setText("");
    }


    /**
     * Not cancelable by back or an outside tap; only OK closes it, and OK does nothing else.
     */
    private void showErrorDialog(String message) {
        new AlertDialog.Builder(getActivity())
                .setCancelable(false)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> {
                })
                .create().show();
    }
}
