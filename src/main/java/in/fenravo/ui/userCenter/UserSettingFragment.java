/*
 * Shows the user's profile (avatar, nickname, gender, signature, city) from a UserProfile set
 * through setAccount, and routes taps to edit or location fragments opened through the host
 * UserSettingActivity. Changing the avatar runs as a chain of activity results: an album pick
 * (request 1011) or a camera shot (1013) leads to cropImage, and the crop result (1012) is
 * uploaded. The upload sends the file, writes the returned image URLs into the same profile, asks
 * the server to update the profile and then pushes the profile to SocialManager2. cropUri and
 * cameraUri carry the target files from the moment an activity is launched until its result is
 * handled.
 */
package in.fenravo.ui.userCenter;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import in.fenravo.utils.AppConstants;
import in.fenravo.utils.ImageLoader;
import in.fenravo.utils.FenravoUtils;
import in.fenravo.utils.StoragePaths;
import in.fenravo.utils.UriUtils;
import in.fenravo.widget.CircleImageView;
import in.fenravo.widget.ProgressDialogHelper;

import pub.devrel.easypermissions.EasyPermissions;

import java.io.File;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;

public class UserSettingFragment extends BaseFragment implements View.OnClickListener {
    /**
     * Request codes matched in onActivityResult; the album pick uses the literal 1011 instead.
     */
    private static final int RESULT_CROP_CODE = 1012;
    private static final int KEY_REQUEST_CAPTURE_IMAGE = 1013;
    private TextView nameView, genderView, signatureView, cityView;
    private CircleImageView iconView;
    private View iconGroup, nameGroup, genderGroup, signatureGroup, locationGroup;
    /**
     * File the crop activity is asked to write to, kept so the result handler can fall back to it
     * when the returned Intent carries no URI.
     */
    private Uri cropUri = null;
    /**
     * Where the camera was told to save the photo, used the same way when the camera returns no
     * data.
     */
    private Uri cameraUri;
    /**
     * The profile shown and edited here; the same object goes to the edit and location fragments
     * and is the one changed after an upload.
     */
    private UserProfile account;
    private File iconFile;
    private Toolbar toolbar;
    private ProgressDialogHelper loadingDialog;
    /**
     * Kept so that onDestroy can cancel an upload still in progress.
     */
    private Subscription uploadSubscription;

    public static UserSettingFragment newInstance() {
        UserSettingFragment fragment = new UserSettingFragment();
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_user_setting, container, false);
        initViews(view);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        Logger.d("");
        // Refreshes the text fields when returning from an editor fragment, without reloading the
        // avatar that initViews already loaded.
        updateView(false);
    }

    @Override
    public void onDestroy() {
        // Unsubscribing stops the upload callbacks from touching views and the dialog after the
        // fragment is gone.
        if (uploadSubscription != null) {
            uploadSubscription.unsubscribe();
        }
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
        super.onDestroy();
    }

    private void initViews(View view) {
        toolbar = view.findViewById(R.id.fenravo_toolbar);
        toolbar.setTitle(R.string.user_center);
        BaseActivity.setFitsSystemWindowsCompat(toolbar);
        // The back arrow acts like the system Back key, popping any fragment pushed through
        // showFragment.
        toolbar.setNavigationOnClickListener(v -> getActivity().onBackPressed());
        iconView = view.findViewById(R.id.user_icon);
        iconGroup = view.findViewById(R.id.user_icon_group);
        iconGroup.setOnClickListener(this);
        nameView = view.findViewById(R.id.user_name);
        nameGroup = view.findViewById(R.id.user_name_group);
        nameGroup.setOnClickListener(this);
        genderView = view.findViewById(R.id.user_gender);
        genderGroup = view.findViewById(R.id.user_gender_group);
        genderGroup.setOnClickListener(this);
        signatureView = view.findViewById(R.id.user_signature);
        signatureGroup = view.findViewById(R.id.user_signature_group);
        signatureGroup.setOnClickListener(this);
        cityView = view.findViewById(R.id.user_city);
        locationGroup = view.findViewById(R.id.user_location_group);
        locationGroup.setOnClickListener(this);

        applyNightSkin(view);
        // Runs after every view has been looked up, because updateView writes into them.
        updateView(true);
    }

    private void applyNightSkin(View view) {
        // Only night mode changes colors; in day mode the layout's own backgrounds and text colors
        // stay.
        if (SkinManager.getInstance().isNightMode()) {
            toolbar.setBackgroundColor(
                    ContextCompat.getColor(getContext(), R.color.toolbar_bg_night));
            view.findViewById(R.id.fenravo_settings).setBackgroundColor(
                    ContextCompat.getColor(getContext(), R.color.base_page_bg_night));
            view.findViewById(R.id.user_name_divider).setBackgroundColor(
                    ContextCompat.getColor(getContext(), R.color.base_page_bg_night));
            iconGroup.setBackground(
                    ContextCompat.getDrawable(getContext(), R.drawable.base_list_item_bg_night));
            nameGroup.setBackground(
                    ContextCompat.getDrawable(getContext(), R.drawable.base_list_item_bg_night));
            genderGroup.setBackground(
                    ContextCompat.getDrawable(getContext(), R.drawable.base_list_item_bg_night));
            signatureGroup.setBackground(
                    ContextCompat.getDrawable(getContext(), R.drawable.base_list_item_bg_night));
            locationGroup.setBackground(
                    ContextCompat.getDrawable(getContext(), R.drawable.base_list_item_bg_night));


            ((TextView) view.findViewById(R.id.user_icon_text)).setTextColor(
                    ContextCompat.getColor(getContext(), R.color.navigation_text_night));
            ((TextView) view.findViewById(R.id.user_name_text)).setTextColor(
                    ContextCompat.getColor(getContext(), R.color.navigation_text_night));
            ((TextView) view.findViewById(R.id.user_gender_text)).setTextColor(
                    ContextCompat.getColor(getContext(), R.color.navigation_text_night));
            ((TextView) view.findViewById(R.id.user_signature_text)).setTextColor(
                    ContextCompat.getColor(getContext(), R.color.navigation_text_night));
            ((TextView) view.findViewById(R.id.user_location_text)).setTextColor(
                    ContextCompat.getColor(getContext(), R.color.navigation_text_night));
        }
    }

    private void updateView(boolean loadIcon) {
        Logger.d((Object) ("updateView account:" + account));
        // With no profile set, nothing is shown and an empty UserProfile is created, so that later
        // taps and uploads have an object to pass on and write to.
        if (account != null) {
            nameView.setText(account.getNickName());
            Integer gender = account.getGender();
            // A missing gender becomes -1, which setGender shows as unknown.
            if (gender == null) {
                gender = -1;
            }

            setGender(gender);
            // An empty signature leaves whatever text the view already holds.
            if (!TextUtils.isEmpty(account.getSignature())) {
                signatureView.setText(account.getSignature());
            }
            if (loadIcon) {
                ImageLoader.loadUserIcon(getContext(), iconView, account.getUserImage(), null);
            }

            Logger.d((Object) ("updateView getCity:" + account.getCity()));
            if (TextUtils.isEmpty(account.getCity())) {
                cityView.setText(R.string.unknown);
            } else {
                cityView.setText(account.getCity());
            }
        } else {
            account = new UserProfile();
        }
    }

    public void setAccount(UserProfile account) {
        this.account = account;
    }


    private void setGender(int gender) {
        // 1 maps to male, 0 to female and every other value to unknown.
        if (gender == 1) {
            genderView.setText(R.string.male);
        } else if (gender == 0) {
            genderView.setText(R.string.female);
        } else {
            genderView.setText(R.string.unknown);
        }
    }


    @Override
    public void onClick(View v) {
        // The icon row opens the image source dialog, and the name, gender and signature rows open
        // the editor with edit types 1, 2 and 3. The location row opens the location fragment.
        switch (v.getId()) {
            case R.id.user_icon_group:
                showIconDialog();
                break;
            case R.id.user_name_group: {
                openEditor(1);
                break;
            }
            case R.id.user_gender_group: {
                openEditor(2);
                break;
            }
            case R.id.user_signature_group: {
                openEditor(3);
                break;
            }
            case R.id.user_location_group: {
                // Navigation relies on the host being UserSettingActivity, because the fragment is
                // pushed through its showFragment.
                UserLocationFragment fragment = UserLocationFragment.newInstance();
                fragment.setUserInfo(account);
                ((UserSettingActivity) getActivity()).showFragment(fragment);
                break;
            }
        }
    }

    /**
     * Pushes an editor for the given field type, sharing the same profile object.
     */
    private void openEditor(int editType) {
        UserEditFragment fragment = UserEditFragment.newInstance(editType);
        fragment.setUserInfo(account);
        ((UserSettingActivity) getActivity()).showFragment(fragment);
    }


    private void showIconDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        View dialogView = View.inflate(getContext(), R.layout.user_icon_select_dialog, null);
        builder.setView(dialogView);
        //点击屏幕或物理返回键，dialog不消失
        builder.setCancelable(false);
        final AlertDialog dialog = builder.create();
        //点击屏幕,dialog消失
        dialog.setCanceledOnTouchOutside(true);
        // The dialog is shown before its buttons are wired; each choice starts its flow and then
        // dismisses the dialog.
        dialog.show();

        dialogView.findViewById(R.id.select_album).setOnClickListener(v -> {
            pickFromAlbum();
            dialog.dismiss();
        });
        dialogView.findViewById(R.id.select_camera).setOnClickListener(v -> {
            openCamera();
            dialog.dismiss();
        });
        dialogView.findViewById(R.id.cancel).setOnClickListener(v -> dialog.dismiss());

    }

    public void pickFromAlbum() {
        // Without storage permission, this call only requests it under code 106 and does not open
        // the picker.
        if (EasyPermissions.hasPermissions(getContext(),
                AppConstants.storagePermissions)) {
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_PICK);
            intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");

            try {
                // The result returns to onActivityResult with request code 1011; if no app handles
                // ACTION_PICK, the failure is only logged.
                startActivityForResult(intent, 1011);
            } catch (ActivityNotFoundException e) {
                Logger.e("ActivityNotFoundException, intent:" + intent.toString());
            }

        } else {
            EasyPermissions.requestPermissions(getActivity(),
                    getString(R.string.permisison_request_msg),
                    106,
                    AppConstants.storagePermissions);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // For any result other than RESULT_OK, super is notified and the switch below is skipped.
        if (resultCode != Activity.RESULT_OK) {
            super.onActivityResult(requestCode, resultCode, data);
            return;
        }

        Logger.d((Object) ("onActivityResult requestCode:" + requestCode + " data:" + data));
        switch (requestCode) {
            case 1011:
                // The picked content URI is turned into a filesystem path because cropImage builds
                // its input from a File; an empty path ends the flow with no message.
                if (data != null && data.getData() != null) {
                    Uri uri = data.getData();
                    if (uri != null) {
                        String path = UriUtils.getPath(getContext(),uri);
                        if (!TextUtils.isEmpty(path)) {
                            Logger.d((Object) path);
                            cropImage(path);
                        }
                    }
                }
                break;
            case RESULT_CROP_CODE: {
                Uri uri;
                // When the crop app returns no data and only writes to the output URI it was
                // given, cropUri is used instead.
                if (data != null && data.getData() != null) {
                    uri = data.getData();
                } else {
                    uri = cropUri;
                    Logger.e("onActivityResult, data.getData() null");
                }
                if (uri != null)
                {
                    // The cropped file's path goes straight to uploadIcon, which checks that the
                    // file exists.
                    String path = UriUtils.getPath(getContext(),uri);
                    Logger.d((Object) path);
                    uploadIcon(path);
                }
                break;
            }
            case KEY_REQUEST_CAPTURE_IMAGE: {
                Uri uri;
                if (data != null && data.getData() != null) {
                    uri = data.getData();
                } else {
                    uri = cameraUri;
                }
                if (uri!=null) {
                    String photoPath;
                    // From Android N the camera URI is a FileProvider content URI with no usable
                    // file path, so its content is first copied to a cache file; earlier versions
                    // use the file URI's path directly.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        photoPath = FenravoUtils.copyUriToCache(getContext(), uri);
                    } else {
                        photoPath = uri.getPath();
                    }
                    Logger.d((Object) ("KEY_REQUEST_CAPTURE_IMAGE photoPath:" + photoPath));
                    cropImage(photoPath);
                }
                break;
            }
            default:
                super.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }

    private void cropImage(String photoPath) {
        // Uses the system crop action, which not every device provides; if no app handles it, a
        // toast is shown.
        Intent intent = new Intent("com.android.camera.action.CROP");
        // From Android N a file URI cannot be shared with another app, so the input goes through
        // the app's FileProvider with read permission granted. getUriForFile throws
        // IllegalArgumentException when the file lies outside the provider's configured paths,
        // which ends the flow with a toast.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            try {
                intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                Uri inputUri = FileProvider.getUriForFile(getContext(), getContext().getPackageName() +
                        ".fileProvider", new File(photoPath));
                intent.setDataAndType(inputUri, "image/*");
            } catch (IllegalArgumentException e) {
                Toast.makeText(getActivity(), "No find image", Toast.LENGTH_SHORT).show();
                return;
            }
        } else {
            intent.setDataAndType(Uri.fromFile(new File(photoPath)), "image/*");
        }
        // Asks for a 1:1 crop scaled to 200 by 200 pixels and saved as JPEG.
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", 200);
        intent.putExtra("outputY", 200);
        intent.putExtra("scale", true);
        intent.putExtra("scaleUpIfNeeded", true);
        // A new cropUri is made for each crop, and the field lets onActivityResult find the
        // output.
        cropUri = createCropUri();
        intent.putExtra("output", cropUri);
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        try {
            startActivityForResult(intent, RESULT_CROP_CODE);
        } catch (ActivityNotFoundException e) {
            Logger.e("ActivityNotFoundException, intent:" + intent.toString());
            Toast.makeText(getActivity(), R.string.not_found_application, Toast.LENGTH_SHORT).show();
        }
    }

    private Uri createCropUri() {
        // Names the cache file by System.nanoTime() so successive crops get distinct names.
        return Uri.fromFile(StoragePaths.getCacheFile(System.nanoTime() + ".jpg"));
    }

    public void openCamera() {
        // The camera launches at once only when both the camera and read storage permissions are
        // held.
        String[] needPermissions = {Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE};
        if (EasyPermissions.hasPermissions(getContext(), needPermissions)) {
            launchCamera();
        } else {
            // Request only the permissions that are still missing
            if (EasyPermissions.hasPermissions(getContext(),
                    AppConstants.storagePermissions)) {
                // For example, with storage granted and camera denied, only CAMERA is requested;
                // with camera granted and storage denied, only the storage permissions are
                // requested; with neither, both original permissions are requested under code 107.
                needPermissions = new String[]{Manifest.permission.CAMERA};
            } else if (EasyPermissions.hasPermissions(getContext(),
                    new String[]{Manifest.permission.CAMERA})) {
                needPermissions = AppConstants.storagePermissions;
            }
            EasyPermissions.requestPermissions(getActivity(),
                    getString(R.string.permisison_request_msg),
                    107,
                    needPermissions);
        }
    }

    private void launchCamera() {
        // Any failure, including a missing camera app, is only logged.
        try {
            Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE, null);
            // Photos go in the app's public directory, which is created on first use.
            File direct = new File(StoragePaths.publicFenravoDir);
            if (!direct.exists()) {
                direct.mkdirs();
            }
            // Names the photo by the current time in milliseconds; cameraUri keeps this target for
            // onActivityResult.
            File mPhotoFile = new File(StoragePaths.publicFenravoDir, System.currentTimeMillis() + ".jpg");
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                cameraUri = FileProvider.getUriForFile(getContext(), getContext().getPackageName() +
                        ".fileProvider", mPhotoFile);
            } else {
                cameraUri = Uri.fromFile(mPhotoFile);
            }
            Logger.d((Object) ("launchCamera photoUri:" + cameraUri));

            takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, cameraUri);
            // Grants the camera app read and write access to the URI so it can save the photo
            // there.
            takePictureIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            startActivityForResult(takePictureIntent, KEY_REQUEST_CAPTURE_IMAGE);
        } catch (Exception e) {
            Logger.e("launchCamera Exception:" + e);
        }
    }


    private void uploadIcon(String userIconFilePath) {
        // A missing file is logged, iconFile is cleared and nothing is uploaded.
        iconFile = new File(userIconFilePath);
        if (iconFile.exists()) {
            // Shows the new image right away, before the upload finishes; on error the avatar is
            // reloaded from the profile's image URL.
            ImageLoader.loadFile(getContext(), iconView, iconFile);

            // The progress dialog is created once and reused for later uploads.
            if (loadingDialog == null) {
                loadingDialog = new ProgressDialogHelper(getContext());
            }
            loadingDialog.show();

            Logger.d((Object) ("uploadAndSaveIcon userIconFile:" + iconFile));
            if (iconFile != null) {
                RequestBody reqFile = RequestBody.create(MediaType.parse("image/*"), iconFile);
                // Sends the file as the multipart form field user_image under its own file name.
                MultipartBody.Part body = MultipartBody.Part.createFormData("user_image", iconFile.getName(), reqFile);

                uploadSubscription = App.getInstance().getDataStore().uploadUserIcon(body).flatMap(userIcon -> {
                    Logger.d(userIcon);
                    Observable<Account> observable;
                    // Only a returned urlFile writes the three image URLs into the profile and
                    // triggers a profile update. Otherwise an empty Account is emitted so the
                    // chain still completes and the dialog closes.
                    if (!TextUtils.isEmpty(userIcon.urlFile)) {
                        account.setUserImage(userIcon.urlFile);
                        account.setUserImageNew(userIcon.userImageNew);
                        account.setUserImageOriginal(userIcon.userImageOriginal);
                        String urlExt = "urlFile: " + userIcon.urlFile + " " +
                                "userImageOriginal:" + userIcon.userImageOriginal + " "
                                + "userImageNew:" + userIcon.userImageNew;
                        Logger.d((Object) urlExt);

                        observable = App.getInstance().getDataStore().updateUserProfile(account);
                    }
                    else
                    {
                        observable = Observable.just(new Account());
                    }

                    return observable;
                }).observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<Account>() {
                    @Override
                    public void onCompleted() {
                        if (loadingDialog != null)
                            loadingDialog.dismiss();
                    }

                    @Override
                    public void onError(Throwable e) {
                        if (loadingDialog != null)
                            loadingDialog.dismiss();
                        Logger.e("uploadIcon error:" + e);
                        // getContext() is null once the fragment is detached, and in that case the
                        // icon reload and the toast are skipped.
                        if (getContext() != null) {
                            ImageLoader.loadUserIcon(getContext(), iconView, account.getUserImage(), null);
                            Toast.makeText(getContext(), "Upload failed", Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onNext(Account account) {
                        // Passes the fragment's own updated profile, not the server's reply, whose
                        // parameter shares the field's name.
                        SocialManager2.getInstance().updateUserInfoByBaseAccount(getContext(), UserSettingFragment.this.account, true);
                    }
                });
            }
        } else {
            Logger.e("userIconFile not exists!");
            iconFile = null;
        }
    }
}
