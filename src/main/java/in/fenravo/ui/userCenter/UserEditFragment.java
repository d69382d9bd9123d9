/*
 * Edits one field of a user profile, chosen by the mode given to newInstance: nick name, gender or
 * signature. The host must pass the profile through setUserInfo before the view is created,
 * because initView reads it to fill the form. initView shows either the gender rows or the text
 * box for the mode, and onClick records a gender choice in the gender field. save copies the
 * current value into the profile and sends the whole profile to the data store. On success the
 * fragment shows a toast, updates SocialManager2 from the edited profile and pops itself with a
 * back press; on failure it stays open.
 */
package in.fenravo.ui.userCenter;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.orhanobut.logger.Logger;
import com.zhy.changeskin.SkinManager;

import in.fenravo.App;
import in.fenravo.R;
import in.fenravo.base.BaseActivity;
import in.fenravo.base.BaseFragment;
import in.fenravo.data.network.entity.Account;
import in.fenravo.data.network.entity.UserProfile;
import in.fenravo.social.SocialManager2;
import in.fenravo.utils.AppUtils;
import in.fenravo.widget.ProgressDialogHelper;

import rx.android.schedulers.AndroidSchedulers;

public class UserEditFragment extends BaseFragment implements View.OnClickListener
{
    // edit modes: 1 nick name, 2 gender, 3 signature
    private int editMode = 1;
    /**
     * Gender picked in the form; set by updateGenderSelection and copied into the profile only by
     * save in mode 2.
     */
    private int gender;

    private UserProfile userInfo;
    private ProgressDialogHelper loadingDialog;
    /**
     * Pending profile update, kept so onDestroyView can cancel it if the view goes away first.
     */
    private rx.Subscription saveSubscription;

    private Toolbar toolbar;
    private View saveButton;
    private View genderGroup, maleSelect, femaleSelect, unknownSelect;
    private View editGroup;
    private EditText editContent;
    private TextView editTips;

    /**
     * Stores the mode under "edit_mode", where onCreateView reads it back; without arguments the
     * mode stays at its default of 1.
     */
    public static UserEditFragment newInstance(int mode)
    {
        UserEditFragment fragment = new UserEditFragment();

        Bundle bundle =  new Bundle();
        bundle.putInt("edit_mode", mode);
        fragment.setArguments(bundle);

        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.fragment_user_edit, container, false);

        Bundle bundle = getArguments();
        if (bundle != null) {
            // getInt returns 0 when the key is missing, and the switches in initView and
            // updateTitle have no case for 0, so no layout branch runs and no title is set.
            editMode = bundle.getInt("edit_mode");
        }

        initView(view);

        return view;
    }

    private void initView(View view)
    {
        toolbar = (Toolbar) view.findViewById(R.id.fenravo_toolbar);
        BaseActivity.setFitsSystemWindowsCompat(toolbar);
        // Hides the keyboard first so it does not stay open after the fragment is popped.
        toolbar.setNavigationOnClickListener(v -> {
            hideKeyboard();
            getActivity().onBackPressed();
        });

        // Must come after toolbar is assigned above, since updateTitle sets the title on it.
        updateTitle();

        saveButton = view.findViewById(R.id.toolbar_save);
        saveButton.setOnClickListener(v -> {
            save();
        });

        genderGroup = view.findViewById(R.id.gender_group);
        maleSelect = view.findViewById(R.id.male_select);
        femaleSelect = view.findViewById(R.id.female_select);
        unknownSelect = view.findViewById(R.id.unknown_select);

        view.findViewById(R.id.male_item).setOnClickListener(this);
        view.findViewById(R.id.female_item).setOnClickListener(this);
        view.findViewById(R.id.unknown_item).setOnClickListener(this);

        editGroup = view.findViewById(R.id.edit_group);
        editContent = (EditText) view.findViewById(R.id.edit_content);
        editTips = (TextView) view.findViewById(R.id.edit_tips);

        // Runs after all views are looked up, because it recolors toolbar, genderGroup, editGroup
        // and editContent.
        applyNightTheme(view);

        switch (editMode) {
            case 1:
                genderGroup.setVisibility(View.GONE);
                editGroup.setVisibility(View.VISIBLE);
                editTips.setVisibility(View.VISIBLE);
                editContent.setText(userInfo.getNickName());
                break;

            case 2:
                genderGroup.setVisibility(View.VISIBLE);
                editGroup.setVisibility(View.GONE);
                editTips.setVisibility(View.GONE);

                // Example: a stored gender of 0 shows only the female check mark; a value outside
                // 0 to 2 hides all three marks but is still kept in gender, so saving without a
                // tap writes it back unchanged.
                updateGenderSelection(userInfo.getGender());
                break;

            case 3:
                genderGroup.setVisibility(View.GONE);
                editGroup.setVisibility(View.VISIBLE);
                editTips.setVisibility(View.VISIBLE);
                editTips.setText(R.string.signature_tips);

                editContent.setHint(R.string.signature_default);
                editContent.setText(userInfo.getSignature());

                // Changes the edit box's existing layout params in place to make the signature box
                // 80dp tall.
                ViewGroup.LayoutParams params = editContent.getLayoutParams();
                params.height = AppUtils.dpToPx(80.0F);
                break;
        }

    }

    /**
     * Returns early in day mode, leaving the layout's own colors; in night mode it swaps
     * backgrounds and text colors for their night resources.
     */
    private void applyNightTheme(View root)
    {
        boolean isNightMode = SkinManager.getInstance().isNightMode();
        if (!isNightMode) {
            return;
        }

        toolbar.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.toolbar_bg_night));
        root.findViewById(R.id.user_edit_layout).setBackgroundColor(
                ContextCompat.getColor(getContext(), R.color.base_page_bg_night));

        root.findViewById(R.id.user_divider1).setBackgroundColor(
                ContextCompat.getColor(getContext(), R.color.base_page_bg_night));
        root.findViewById(R.id.user_divider2).setBackgroundColor(
                ContextCompat.getColor(getContext(), R.color.base_page_bg_night));

        genderGroup.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.base_list_item_bg_night));
        editGroup.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.base_list_item_bg_night));
        editContent.setHintTextColor(ContextCompat.getColor(getContext(), R.color.base_edit_hint_night));
        editContent.setTextColor(ContextCompat.getColor(getContext(), R.color.base_text_night));
    }

    public void setUserInfo(UserProfile data)
    {
        Logger.d((Object) ("updateUserInfo account:" + data));
        userInfo = data;
    }

    /**
     * Needs toolbar from initView; for a mode outside 1 to 3 the title is left as it was.
     */
    public void updateTitle()
    {
        switch (editMode) {
            case 1:
                toolbar.setTitle(R.string.nick_name);
                break;
            case 2:
                toolbar.setTitle(R.string.gender);
                break;
            case 3:
                toolbar.setTitle(R.string.signature);
                break;
        }
    }

    // gender values: 1 male, 0 female, 2 unknown
    private void updateGenderSelection(int type)
    {
        maleSelect.setVisibility(type == 1 ? View.VISIBLE : View.INVISIBLE);
        femaleSelect.setVisibility(type == 0 ? View.VISIBLE : View.INVISIBLE);
        unknownSelect.setVisibility(type == 2 ? View.VISIBLE : View.INVISIBLE);

        // Stored so save can write the last tapped choice, since the check marks are only view
        // state.
        gender = type;
    }

    /**
     * Shows the progress dialog, writes the field for the current mode into userInfo, then sends
     * the whole profile; only that field changes and the rest goes as held. The dialog is created
     * once, reused on later calls and dismissed by onCompleted or onError.
     */
    public void save()
    {
        if (loadingDialog == null) {
            loadingDialog = new ProgressDialogHelper(getContext());
        }
        loadingDialog.show();

        switch (editMode) {
            case 1:
                String nickName = editContent.getText().toString();
                userInfo.setNickName(nickName);
                break;
            case 2:
                userInfo.setGender(gender);
                break;
            case 3:
                String signature = editContent.getText().toString();
                userInfo.setSignature(signature);
                break;
        }
        Logger.d((Object) ("getUserImage: " + userInfo.getUserImage() + " getUserImageNew:" +
                userInfo.getUserImageNew() + " getUserImageOriginal:" + userInfo.getUserImageOriginal()));

        // Results are delivered on the main thread so the callbacks can touch views and show
        // toasts.
        saveSubscription = App.getInstance().getDataStore().updateUserProfile(userInfo)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new rx.Subscriber() {
                    @Override
                    public void onNext(Object account) {
                        // Each emitted value leads to onSaveSuccess, which closes the fragment.
                        onSaveSuccess((Account) account);
                    }

                    @Override
                    public void onCompleted() {
                        loadingDialog.dismiss();
                    }

                    @Override
                    public void onError(Throwable e) {
                        Logger.e(e, "");
                        loadingDialog.dismiss();
                        // The fragment stays open after the failure toast, so the user can save
                        // again.
                        Toast.makeText(getContext(), R.string.photo_saved_fail, Toast.LENGTH_SHORT).show();
                    }
                });
    }

    private void onSaveSuccess(Account account)
    {
        Toast.makeText(getContext(), R.string.photo_saved_success, Toast.LENGTH_SHORT).show();

        hideKeyboard();
        // Updates SocialManager2 from the locally edited userInfo before the back press closes the
        // fragment.
        SocialManager2.getInstance().updateUserInfoByBaseAccount(getContext(), userInfo, true);

        getActivity().onBackPressed();
    }

    public void hideKeyboard() {
        // Acts only when the edit box's own visibility flag is VISIBLE; it then drops focus and
        // asks the input method manager to hide the soft keyboard for the box's window.
        if (editContent.getVisibility() == View.VISIBLE) {
            editContent.clearFocus();
            InputMethodManager imm = (InputMethodManager)
                    getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(editContent.getWindowToken(), 0);
        }
    }

    @Override
    public void onDestroyView() {
        // The dialog is dismissed here only while the request is still running; a finished request
        // has already dismissed it in its own callback.
        if (saveSubscription != null && !saveSubscription.isUnsubscribed()) {
            saveSubscription.unsubscribe();
            if (loadingDialog != null) {
                loadingDialog.dismiss();
            }
        }
        super.onDestroyView();
    }

    @Override
    public void onClick(View v) {
        // The rows map to the gender codes 1, 0 and 2, and each tap updates both the check marks
        // and gender.
        switch (v.getId()) {
            case R.id.male_item:
                updateGenderSelection(1);
                break;
            case R.id.female_item:
                updateGenderSelection(0);
                break;
            case R.id.unknown_item:
                updateGenderSelection(2);
                break;
        }
    }
}
