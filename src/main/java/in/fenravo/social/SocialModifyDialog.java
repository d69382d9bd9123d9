/*
 * A dialog fragment that cannot be cancelled, for editing the signed-in user's nickname, gender,
 * signature and avatar. It copies the current user from SocialManager2 into a UserProfile, which
 * the gender buttons and the save step write into. An avatar takes two activity results: a gallery
 * pick (request 1011), whose file path goes to a crop activity (request 1012), whose output file
 * becomes iconFile. Saving either uploads that file and then updates the profile with the new
 * image URL, or updates the profile alone. The returned Account goes to SocialManager2 before the
 * dialog closes, and on an error the form comes back for another try.
 */
package in.fenravo.social;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.DialogFragment;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.CardView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import in.fenravo.App;
import in.fenravo.R;
import in.fenravo.bean.UserIcon;
import in.fenravo.bean.UserInfo;
import in.fenravo.data.FenravoRepository;
import in.fenravo.data.network.entity.Account;
import in.fenravo.data.network.entity.UserProfile;
import in.fenravo.utils.ImageLoader;
import in.fenravo.utils.StoragePaths;
import in.fenravo.utils.UriUtils;
import in.fenravo.widget.CircleImageView;

import java.io.File;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import rx.Observable;
import rx.Subscriber;
import rx.functions.Func1;
import rx.android.schedulers.AndroidSchedulers;

import com.orhanobut.logger.Logger;

public class SocialModifyDialog extends DialogFragment implements View.OnClickListener {

    private CardView dialogView;
    private CircleImageView iconView;
    private EditText nameEdit;
    private ImageView closeView;
    private View genderMaleView, genderFemaleView, genderSecretView;
    private ProgressBar progressBar;
    private Button saveButton;
    private EditText signatureEdit;
    private View maleSelect, femaleSelect, secretSelect;

    /**
     * Working copy of the user that the edits and the save request read from; it is never null
     * after loadUserInfo.
     */
    private UserProfile account;
    /**
     * Set only when a cropped image file exists; a non-null value makes saving upload it first.
     */
    private File iconFile;

    /**
     * Output file handed to the crop activity, kept because the crop result may come back without
     * a data Uri.
     */
    private Uri cropOutputUri = null;

    public static SocialModifyDialog newInstance() {
        return new SocialModifyDialog();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        // Back presses and outside touches do not close it; the close button or a finished save
        // does.
        setCancelable(false);
        dialogView = (CardView) inflater.inflate(R.layout.dialog_modify_user_info, container, false);
        bindViews();
        // Views are bound first, because loading the user writes into them and updateGender
        // touches the selection markers.
        loadUserInfo();
        return dialogView;
    }

    private void bindViews() {
        closeView = (ImageView) dialogView.findViewById(R.id.modify_close);
        closeView.setOnClickListener(this);

        iconView = (CircleImageView) dialogView.findViewById(R.id.modify_user_icon);
        iconView.setOnClickListener(this);

        nameEdit = (EditText) dialogView.findViewById(R.id.modify_user_name);
        nameEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        signatureEdit = (EditText) dialogView.findViewById(R.id.modify_user_signature);
        // The signature field is shown only for third-party logins, and showContent applies the
        // same rule when the form comes back.
        if (SocialManager2.getInstance().isThirdPartyLogin()) {
            signatureEdit.setVisibility(View.VISIBLE);
        } else {
            signatureEdit.setVisibility(View.GONE);
        }

        genderMaleView = dialogView.findViewById(R.id.gender_male);
        genderMaleView.setOnClickListener(this);
        genderFemaleView = dialogView.findViewById(R.id.gender_female);
        genderFemaleView.setOnClickListener(this);
        genderSecretView = dialogView.findViewById(R.id.gender_secret);
        genderSecretView.setOnClickListener(this);
        maleSelect = dialogView.findViewById(R.id.male_select);
        femaleSelect = dialogView.findViewById(R.id.female_select);
        secretSelect = dialogView.findViewById(R.id.secret_select);

        progressBar = (ProgressBar) dialogView.findViewById(R.id.modify_progress);
        saveButton = (Button) dialogView.findViewById(R.id.modify_save);
        saveButton.setOnClickListener(this);
        showContent();
    }

    private void loadUserInfo() {
        UserInfo userInfo = SocialManager2.getInstance().getUserInfo();
        // With no current user, a blank profile is used so that later gender and save calls still
        // have an object to write to; the form then starts empty.
        account = UserInfo.transferToAccount(userInfo);
        Logger.d("updateUserInfo account:" + account);
        if (account != null) {
            nameEdit.setText(account.getNickName());
            // Puts the cursor at the end of the loaded name.
            nameEdit.setSelection(nameEdit.getText().length());
            updateGender(account.getGender());

            if (!TextUtils.isEmpty(account.getSignature())) {
                signatureEdit.setText(account.getSignature());
            }

            ImageLoader.loadUserIcon(getContext(), iconView, account.getUserImage(), null);
        } else {
            account = new UserProfile();
        }
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        switch (viewId) {
            case R.id.modify_close:
                dismiss();
                break;

            case R.id.modify_user_icon:
                pickImage();
                break;

            // gender codes: 1 male, 0 female, 2 secret
            case R.id.gender_male:
                updateGender(1);
                break;
            case R.id.gender_female:
                updateGender(0);
                break;
            case R.id.gender_secret:
                updateGender(2);
                break;

            case R.id.modify_save:
                saveUserInfo();
                break;
        }
    }

    private void updateGender(int gender) {
        // Exactly one marker is selected for codes 0, 1 and 2; any other code clears all three.
        account.setGender(gender);
        maleSelect.setSelected(gender == 1);
        femaleSelect.setSelected(gender == 0);
        secretSelect.setSelected(gender == 2);
    }

    private void pickImage() {
        Intent intent = new Intent();
        // Below KitKat the pick uses GET_CONTENT, and from KitKat on it uses PICK, both over the
        // shared external image collection.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            intent.setAction(Intent.ACTION_GET_CONTENT);
        } else {
            intent.setAction(Intent.ACTION_PICK);
        }
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        try {
            // Code 1011 routes the result to the pick branch of onActivityResult; with no gallery
            // app the failure is only logged.
            startActivityForResult(intent, 1011);
        } catch (ActivityNotFoundException e) {
            Logger.e("ActivityNotFoundException, intent:" + intent.toString());
        }
    }

    private boolean isValidName(String name) {
        // Blank or whitespace-only names fail; the name is saved as typed, without trimming.
        return !TextUtils.isEmpty(name) && name.trim().length() > 0;
    }

    private void saveUserInfo() {
        if (!isValidName(nameEdit.getText().toString())) {
            Toast.makeText(getContext().getApplicationContext(), "Please input valid name!", Toast.LENGTH_SHORT).show();
            return;
        }

        // The form stays hidden behind the progress bar until the subscriber either dismisses the
        // dialog or restores the form on an error.
        showSaving();

        account.setNickName(nameEdit.getText().toString());
        account.setSignature(signatureEdit.getText().toString());

        final FenravoRepository dataStore = App.getInstance().getDataStore();
        // A finished Subscriber cannot be subscribed again, so each save creates a new one and
        // stores it in the field that onCompleted unsubscribes.
        userSubscriber = createUserSubscriber();
        if (iconFile != null) {
            RequestBody requestFile = RequestBody.create(MediaType.parse("image/*"), iconFile);
            // The image is sent as a multipart part named user_image, carrying its file name.
            MultipartBody.Part body = MultipartBody.Part.createFormData("user_image", iconFile.getName(), requestFile);
            // The upload and the update are chained, and results move to the main thread because
            // the subscriber changes views and dismisses the dialog.
            dataStore.uploadUserIcon(body)
                    .flatMap(new Func1<UserIcon, Observable<Account>>() {
                        @Override
                        public Observable<Account> call(final UserIcon userIcon) {
                            Logger.d(userIcon);
                            // When the upload returns an image URL, the profile update carries it
                            // along with the name, signature and gender already set. With no URL,
                            // the update is skipped and a blank Account goes to onNext instead.
                            if (!TextUtils.isEmpty(userIcon.urlFile)) {
                                account.setUserImage(userIcon.urlFile);
                                account.setUserImageOriginal(userIcon.userImageOriginal);
                                Logger.d(account);
                                return dataStore.updateUserInfo(account);
                            }
                            return Observable.just(new Account());
                        }
                    })
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(userSubscriber);
        } else {
            Logger.d("saveUserInfo userAccount:" + account);
            dataStore.updateUserInfo(account)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(userSubscriber);
        }
    }

    private void showSaving() {
        hideKeyboard();
        iconView.setVisibility(View.GONE);
        nameEdit.setVisibility(View.GONE);
        signatureEdit.setVisibility(View.GONE);
        genderMaleView.setVisibility(View.GONE);
        genderFemaleView.setVisibility(View.GONE);
        genderSecretView.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);
        saveButton.setVisibility(View.GONE);
    }

    private void showContent() {
        iconView.setVisibility(View.VISIBLE);
        nameEdit.setVisibility(View.VISIBLE);

        if (SocialManager2.getInstance().isThirdPartyLogin()) {
            signatureEdit.setVisibility(View.VISIBLE);
        }
        genderMaleView.setVisibility(View.VISIBLE);
        genderFemaleView.setVisibility(View.VISIBLE);
        genderSecretView.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.GONE);
        saveButton.setVisibility(View.VISIBLE);
    }

    private void hideKeyboard() {
        nameEdit.clearFocus();
        InputMethodManager imm = (InputMethodManager) getContext()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(dialogView.getWindowToken(), 0);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != -1) {
            super.onActivityResult(requestCode, resultCode, data);
        }

        // A picked image is turned into a file path for cropping; if no path can be resolved, the
        // pick is dropped without feedback.
        if (requestCode == 1011) {
            if (data != null && data.getData() != null) {
                Uri uri = data.getData();
                if (uri != null) {
                    String path = UriUtils.getPath(getContext(), uri);
                    if (!TextUtils.isEmpty(path)) {
                        Logger.d(path);
                        cropImage(path);
                    }
                }
            }
        } else if (requestCode == 1012) {
            // Crop activities that write to EXTRA_OUTPUT may return no data Uri, so the output Uri
            // prepared in cropImage is used instead.
            Uri uri = null;
            if (data != null && data.getData() != null) {
                uri = data.getData();
            } else {
                uri = cropOutputUri;
                Logger.e("onActivityResult, data.getData() null");
            }

            if (uri != null) {
                String path = UriUtils.getPath(getContext(), uri);
                Logger.d(path);
                iconFile = new File(path);
                // iconFile is kept only if the file exists, so a failed crop leaves saving on the
                // profile-only path.
                if (iconFile.exists()) {
                    ImageLoader.loadUserIcon(getContext(), iconView, path, null);
                } else {
                    iconFile = null;
                    Logger.e("onActivityResult, userIconFile not exists! uri:" + uri);
                }
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    private void cropImage(String filePath) {
        Intent intent = new Intent("com.android.camera.action.CROP");
        // From Android N, a file Uri may not be shared with another app, so a FileProvider content
        // Uri with read permission is used. Its authority must match the provider declared for the
        // package. A path outside the provider's paths throws IllegalArgumentException, which ends
        // the crop with a toast.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            try {
                intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                Uri uriMedia = FileProvider.getUriForFile(getContext(), getContext().getPackageName()
                        + ".fileProvider", new File(filePath));
                intent.setDataAndType(uriMedia, "image/*");
            } catch (IllegalArgumentException e) {
                Toast.makeText(getActivity(), "No find image", Toast.LENGTH_SHORT).show();
                return;
            }
        } else {
            Uri uriMedia = Uri.fromFile(new File(filePath));
            intent.setDataAndType(uriMedia, "image/*");
        }
        // The crop is square, 200 by 200 pixels, and is saved as JPEG to the prepared output Uri.
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", 200);
        intent.putExtra("outputY", 200);
        intent.putExtra("scale", true);
        intent.putExtra("scaleUpIfNeeded", true);
        cropOutputUri = createCropOutputUri();
        intent.putExtra(MediaStore.EXTRA_OUTPUT, cropOutputUri);
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        try {
            startActivityForResult(intent, 1012);
        } catch (ActivityNotFoundException e) {
            Logger.e("ActivityNotFoundException, intent:" + intent.toString());
            Toast.makeText(getActivity(), R.string.not_found_application, Toast.LENGTH_SHORT).show();
        }
    }

    private Uri createCropOutputUri() {
        // A nanosecond timestamp names each output file, so each crop gets its own cache file.
        return Uri.fromFile(StoragePaths.getCacheFile(System.nanoTime() + ".jpg"));
    }

    /**
     * Used by both save paths; a new one is created for each save. It unsubscribes itself on
     * completion and restores the form on error.
     */
    private Subscriber<Account> userSubscriber = createUserSubscriber();

    private Subscriber<Account> createUserSubscriber() {
        return new Subscriber<Account>() {
            @Override
            public void onCompleted() {
                // Unsubscribes the subscriber held in the field, which is this one after
                // saveUserInfo. It dismisses only while the fragment is still attached, since the
                // request can outlive it.
                userSubscriber.unsubscribe();
                if (isAdded()) {
                    dismiss();
                }
            }

            @Override
            public void onError(Throwable e) {
                Logger.e("onError:" + e);
                // The form returns with iconFile unchanged, so pressing save again repeats the
                // upload; no message is shown.
                showContent();
            }

            @Override
            public void onNext(Account account) {
                Logger.d("onNext: " + account);
                // An id of -1 is treated as a failed update. RxJava routes an exception thrown in
                // onNext to onError, which restores the form, and onCompleted then does not run.
                if (account.getAccountId() == -1) {
                    throw new IllegalStateException("null userinfo");
                } else {
                    // Otherwise SocialManager2 takes the returned account as the new user data.
                    SocialManager2.getInstance().updateUserInfoByAccount(getContext(), account, true);
                }
            }
        };
    }
}
