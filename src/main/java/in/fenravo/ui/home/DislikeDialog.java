/*
 * Shows a dialog where the user chooses to block the item's first label, its second label, its
 * author, or any mix of these. Each checkbox listener copies its state into a boolean field, and
 * each row click flips its checkbox through that field. On OK, the flags are turned into an author
 * id and a comma-separated label-id string. Tracking events are logged, a dislike request goes
 * through the app data store, and the dialog closes at once. The server's success flag later
 * reaches the listener set through setListener, on the main thread.
 */
package in.fenravo.ui.home;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.orhanobut.logger.Logger;

import in.fenravo.App;
import in.fenravo.R;
import in.fenravo.bean.FenravoItem;
import in.fenravo.data.network.entity.ServerResponse;
import in.fenravo.social.SocialManager2;
import in.fenravo.utils.EventTracker;
import in.fenravo.widget.SmoothCheckBox;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;

public class DislikeDialog extends Dialog implements View.OnClickListener {

    private Context context;
    private FenravoItem item;

    /**
     * Each checkbox has a matching flag. The flags change only inside the checkbox listeners, and
     * onClick reads the flags rather than the checkboxes.
     */
    private SmoothCheckBox label1Checkbox;

    private boolean label1Checked;
    private SmoothCheckBox label2Checkbox;
    private boolean label2Checked;
    private SmoothCheckBox authorCheckbox;
    private boolean authorChecked;
    private DislikeListener listener;
    private View label1Group;
    private View label2Group;
    private View authorGroup;

    public interface DislikeListener {
        void onDisliked(boolean isSuccess);
    }

    /**
     * Uses the Dialog_white theme.
     */
    public DislikeDialog(final Context context, final FenravoItem item) {
        this(context, R.style.Dialog_white, item);
    }

    public DislikeDialog(final Context context, int theme, final FenravoItem item) {
        super(context, theme);
        this.context = context;
        this.item = item;

        // The views are built during construction, so item and its labelList, authorName and
        // isAnonymous values must already be set when the dialog is created.
        initViews();
    }

    private void initViews() {
        setContentView(R.layout.dialog_fenravo_dislike);
        label1Group = findViewById(R.id.label1_group);
        label2Group = findViewById(R.id.label2_group);
        authorGroup = findViewById(R.id.author_group);
        // Label rows are made visible only when there are labels to show. Index 0 fills the first
        // row and index 1 fills the second row, and any later labels are not offered.
        if (item.labelList != null && item.labelList.size() > 0) {
            TextView label1 = (TextView) findViewById(R.id.label1);
            label1.setText(context.getResources().getString(R.string.label_format, item.labelList.get(0).getLabelName()));
            label1Checkbox = (SmoothCheckBox) findViewById(R.id.label1_checkbox);
            // Keeps label1Checked in step with the checkbox, so the toggle in onClick and the
            // check on OK both see the current state.
            label1Checkbox.setOnCheckedChangeListener((checkBox, isChecked) -> {
                Logger.d("label1CheckBox isChecked:" + isChecked);
                this.label1Checked = isChecked;
            });

            label1Group.setOnClickListener(this);

            label1Group.setVisibility(View.VISIBLE);

            if (item.labelList.size() > 1) {
                TextView label2 = (TextView) findViewById(R.id.label2);
                label2.setText(context.getResources().getString(R.string.label_format, item.labelList.get(1).getLabelName()));
                label2Checkbox = (SmoothCheckBox) findViewById(R.id.label2_checkbox);
                label2Checkbox.setOnCheckedChangeListener((checkBox, isChecked) -> {
                    this.label2Checked = isChecked;
                });

                label2Group.setOnClickListener(this);

                label2Group.setVisibility(View.VISIBLE);
            }
        }
        // For anonymous items the author row is hidden and authorCheckbox is left unassigned.
        if (item.isAnonymous) {
            authorGroup.setVisibility(View.GONE);
        } else {
            TextView authorTv = (TextView) findViewById(R.id.author);
            authorTv.setText(context.getResources().getString(R.string.author_format, item.authorName));
            authorCheckbox = (SmoothCheckBox) findViewById(R.id.author_checkbox);
            authorCheckbox.setOnCheckedChangeListener((checkBox, isChecked) -> {
                this.authorChecked = isChecked;
            });
        }

        findViewById(R.id.author_group).setOnClickListener(this);
        findViewById(R.id.btn_cancel).setOnClickListener(this);
        findViewById(R.id.btn_ok).setOnClickListener(this);

    }

    /**
     * The listener is read when the server response arrives, not when OK is pressed.
     */
    public void setListener(DislikeListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View view) {
        Logger.d("onClick view:" + view);
        // A row click calls setChecked with the opposite of the stored flag. The checkbox listener
        // then writes the new state back into the flag.
        switch (view.getId()) {
            case R.id.label1_group:
                label1Checkbox.setChecked(!label1Checked);
                break;
            case R.id.label2_group:
                label2Checkbox.setChecked(!label2Checked);
                break;
            case R.id.author_group:
                authorCheckbox.setChecked(!authorChecked);
                break;
            case R.id.btn_cancel:
                dismiss();
                break;
            case R.id.btn_ok:
                // At least one choice is required. With none, a toast is shown and the dialog
                // stays open.
                if (label1Checked || label2Checked || authorChecked) {
                    // authorId stays null when the author is not chosen, and labelIds stays empty
                    // when no label is chosen. For example, with label ids 12 and 34 both checked,
                    // labelIds becomes "12,34".
                    Integer authorId = null;
                    String labelIds = "";
                    if (authorChecked) {
                        authorId = item.authorId;
                        EventTracker.logBlockUser(item.authorName);
                    }
                    if (label1Checked && label2Checked) {
                        labelIds = item.labelList.get(0).getLabelId() + "," + item.labelList.get(1).getLabelId();
                        EventTracker.logBlockLabel(item.labelList.get(0).getLabelName() + "," + item.labelList.get(1).getLabelName());
                    } else if (label1Checked) {
                        labelIds = String.valueOf(item.labelList.get(0).getLabelId());
                        EventTracker.logBlockLabel(item.labelList.get(0).getLabelName());
                    } else if (label2Checked) {
                        labelIds = String.valueOf(item.labelList.get(1).getLabelId());
                        EventTracker.logBlockLabel(item.labelList.get(1).getLabelName());
                    }

                    // The post-block event is logged on every accepted submit, whichever boxes
                    // were checked.
                    EventTracker.logBlockPost(item.fenravoId);
                    // The request carries the signed-in account id. Results are observed on the
                    // main thread, so the listener can update the UI.
                    App.getInstance().getDataStore()
                            .dislike(SocialManager2.getInstance().getAccountId(), authorId, labelIds)
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(new Subscriber<ServerResponse>() {
                                @Override
                                public void onNext(ServerResponse serverResponse) {
                                    handleResponse(serverResponse);
                                }

                                @Override
                                public void onCompleted() {

                                }

                                @Override
                                public void onError(Throwable e) {
                                    // A failed request is only logged, and the listener is not
                                    // called.
                                    Logger.e(e, "");
                                }


                                public void handleResponse(ServerResponse serverResponse) {
                                    if (listener != null) {
                                        listener.onDisliked(serverResponse.getSuccess());
                                    }
                                }
                            });
                    // The dialog is dismissed right after subscribing, without waiting for the
                    // response.
                    dismiss();
                } else {
                    Toast.makeText(context, "Select one item first!", Toast.LENGTH_SHORT).show();
                }
                break;
            default:
        }
    }
}
