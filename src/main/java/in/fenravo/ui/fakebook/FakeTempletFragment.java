/*
 * Builds an editable picture from an image template fetched by id, then saves it as a JPEG and
 * offers sharing. onCreate wires a presenter to the data source, and onCreateView asks it for the
 * template; the presenter answers through showTempletDetail, which calls renderTemplet.
 * renderTemplet scales each text and image rectangle from template pixels to the screen and adds
 * an edit bar per editable slot. An image slot's picture runs through pick (1001), crop (1002) and
 * an optional 3D rotation before it is shown in the slot. Saving draws previewGroup into a file,
 * and the share buttons then read the path stored in picturePath.
 */
package in.fenravo.ui.fakebook;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Camera;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.StyleSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Priority;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.orhanobut.logger.Logger;

import in.fenravo.R;
import in.fenravo.base.BaseFragment;
import in.fenravo.data.network.entity.ImageTemplate;
import in.fenravo.data.network.entity.FontInfo;
import in.fenravo.data.network.entity.TemplateLabel;
import in.fenravo.social.SocialManager2;
import in.fenravo.social.SocialUtil;
import in.fenravo.ui.contribute.ContributeActivity;
import in.fenravo.utils.AppConstants;
import in.fenravo.utils.AppUtils;
import in.fenravo.utils.ImageLoader;
import in.fenravo.utils.StoragePaths;
import in.fenravo.utils.UriUtils;
import in.fenravo.widget.TempletEditBar;
import in.fenravo.widget.ProgressDialogHelper;
import in.fenravo.widget.RotatedTextView;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import pub.devrel.easypermissions.EasyPermissions;

/**
 * Acts as the view side of the Fakebook contract: the presenter pushes template data into it, and
 * it reports user actions back through postUserAction.
 */
public class FakeTempletFragment extends BaseFragment implements View.OnClickListener, FakebookContract.FakebookView {
    private FrameLayout previewGroup;
    private FrameLayout previewBottomLayer;
    private ImageView previewImage;
    private LinearLayout templetEditGroup;

    private View templetDoButton;
    /**
     * Read from the host activity's intent extra "templet_id" and 0 when absent; used for loading,
     * user actions and analytics.
     */
    private int templetId;

    private ProgressDialogHelper loadingDialog;

    private FakebookContract.FakebookPresenter presenter;

    private View previewLayout;
    private View doneLayout;
    private ImageView savePictureView;

    private TextView inviteFriendsView;
    private TextView watermarkView;

    /**
     * Holds one view per image item, in the order addImageSlot was called; a slot's index is its
     * position in this list.
     */
    private List<ImageView> imageViews = new ArrayList<>();
    /**
     * editingSlot, editingView and editItem are set when an image edit bar is tapped and read
     * later by requestCrop and loadEditPicture, after the picker and crop activities return.
     */
    private int editingSlot;
    private ImageView editingView;
    private ImageTemplate.ImageItem editItem;

    private File tempFile;
    /**
     * Created in requestCrop before the crop activity starts, so a crop result without a data URI
     * can still be found here.
     */
    private Uri cropOutputUri = null;

    /**
     * Each entry pairs a text view on the preview with the edit bar index that drives it; linked
     * texts share the index of the item they follow.
     */
    private List<TextSlot> textSlots = new ArrayList<>();
    /**
     * Stays null until saveTempletPicture writes a file; the share handlers pass it on unchecked.
     */
    private String picturePath;

    /**
     * Makes showLoadState post action 15 only the first time it is called.
     */
    private boolean dataLoaded;

    public static FakeTempletFragment newInstance() {
        return new FakeTempletFragment();
    }


    private FirebaseAnalytics analytics;
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        Intent intent = getActivity().getIntent();
        templetId = intent.getIntExtra("templet_id", 0);
        analytics = FirebaseAnalytics.getInstance(getContext());

        // Releases the callbacks of any earlier presenter before a fresh one replaces it.
        if (presenter != null) {
            presenter.clearCallbacks();
        }
        presenter = new FakebookPresenterImpl();
        presenter.addListener(this);
        presenter.addTask(FakebookDataSourceImpl.getInstance());
    }

    @Override
    public void onDestroy() {
        // Pairs with addListener in onCreate, so the presenter no longer calls into this fragment.
        presenter.clearCallbacks();
        super.onDestroy();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_fake_templet, container, false);
        initViews(view);

        // Runs after initViews, because the answer ends in renderTemplet, which adds children to
        // the views found there.
        presenter.loadTempletDetail(templetId);

        logEnterEvent();
        return view;
    }

    private void initViews(View view) {
        previewGroup = (FrameLayout)view.findViewById(R.id.preview_group);
        previewBottomLayer = (FrameLayout)view.findViewById(R.id.preview_bottom_layer);
        previewImage = (ImageView)view.findViewById(R.id.preview_image);
        watermarkView = (TextView)view.findViewById(R.id.watermark);
        templetEditGroup = (LinearLayout)view.findViewById(R.id.templet_edit_group);

        templetDoButton = view.findViewById(R.id.templet_do);
        templetDoButton.setOnClickListener(this);

        previewLayout = view.findViewById(R.id.preview_layout);
        doneLayout = view.findViewById(R.id.done_layout);

        savePictureView = (ImageView)view.findViewById(R.id.save_picture);
        view.findViewById(R.id.share_facebook).setOnClickListener(this);
        view.findViewById(R.id.share_whatsapp).setOnClickListener(this);
        view.findViewById(R.id.share_fenravo).setOnClickListener(this);

        inviteFriendsView = (TextView)view.findViewById(R.id.invite_friends);
        inviteFriendsView.setOnClickListener(this);
    }

    @Override
    public void showLoading() {
        // Builds the dialog lazily, and later calls reuse it.
        if (loadingDialog == null) {
            loadingDialog = new ProgressDialogHelper(getContext());
        }
        loadingDialog.show();
    }

    @Override
    public void showLoadState(boolean success) {
        // The success flag is ignored; whether or not the load succeeded, only the first call
        // posts the action.
        if (!dataLoaded) {
            presenter.postUserAction(templetId, 15);
            dataLoaded = true;
        }
    }

    private void hideLoading() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }

    private void renderTemplet(final ImageTemplate imageTemplate) {
        Logger.d("updateTempletView picUrl:" + imageTemplate.getPictureUrl());
        templetEditGroup.setVisibility(View.VISIBLE);
        templetDoButton.setVisibility(View.VISIBLE);

        // Loads the background picture; on success the loading dialog closes and the text views,
        // which addTextView creates hidden, become visible; on failure they stay hidden and a
        // toast is shown.
        ImageLoader.loadBitmap(getContext(), previewImage, imageTemplate.getPictureUrl(), new ImageLoader.ImageCallback() {
            @Override
            public void onImageFailed() {
                Logger.d("loadFail ");
                hideLoading();
                Toast.makeText(getContext(), "Load failed!", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onImageReady(Rect rect, Object data) {
                Logger.d("loadSucessed ");
                hideLoading();

                for (int i = 0; i < textSlots.size(); ++i) {
                    textSlots.get(i).view.setVisibility(View.VISIBLE);
                }

            }
        }, 0);

        final List<ImageTemplate.TextItem> textInfos = imageTemplate.getTextItems();
        // Maps template pixels to screen pixels so the template fills the screen width less 20dp.
        // Example: a 1080px screen at density 3 gives (1080 - 60) / 510 = 2.0 for a template 510
        // wide.
        final double widthScale = (double) (AppUtils.getScreenWidth() - AppUtils.dpToPx(20.0F)) / imageTemplate.getWidth();

        if (textInfos != null) {
            for (int i = 0; i < textInfos.size(); ++i) {
                addTextView(textInfos, widthScale, i);
            }
        }

        // Image views go into previewGroup after the text views, so FrameLayout draws them above
        // the texts; layer 1 images go to previewBottomLayer instead.
        final List<ImageTemplate.ImageItem> imageInfos = imageTemplate.getImageItems();
        if (imageInfos != null && imageInfos.size() > 0) {

            for (final ImageTemplate.ImageItem imageInfo : imageInfos) {
                addImageSlot(imageInfo, widthScale);
            }
        }

    }

    private void addTextView(List<ImageTemplate.TextItem> textInfos, double widthScale, int index) {
        final ImageTemplate.TextItem textItem = textInfos.get(index);
        TextView textView = null;
        // An angle of 0 uses a plain TextView, and any other angle uses a RotatedTextView set to
        // that angle.
        if (textItem.angle == 0) {
            textView = new TextView(getActivity());
        } else {
            textView = new RotatedTextView(getContext());
            ((RotatedTextView)textView).setAngle(textItem.angle);
        }
        final List<Integer> posInfo = textItem.getPositionList();
        if (posInfo != null && posInfo.size() >= 4) {
            // Positions are left, top, right, bottom in template pixels. With scale 2.0, [10, 20,
            // 110, 60] gives margins 20 and 40 and a size of 200 by 80.
            final int left = (int) (posInfo.get(0) * widthScale);
            final int top = (int) (posInfo.get(1) * widthScale);
            final int right = (int) (posInfo.get(2) * widthScale);
            final int bottom = (int) (posInfo.get(3) * widthScale);

            int width = right - left;
            int height = bottom - top;
            textView.setWidth(width);
            textView.setHeight(height);
            // set text info
            textView.setTextSize(textItem.textSize);
            textView.setText(textItem.text);
            // An unparsable colour is only logged, and the view keeps its default text colour.
            try {
                textView.setTextColor(Color.parseColor(textItem.textColor));
            } catch (IllegalArgumentException e) {
                Logger.e(e, "");
            }
            if (textItem.maxLines > 0) {
                textView.setMaxLines(textItem.maxLines);
            }

            applyTextStyle(textItem, textView);

            // 0 keeps the horizontal start, 1 centres both ways, 2 aligns right and 3 fills
            // horizontally; every case is vertically centred, and other values leave the default
            // gravity.
            switch (textItem.align) {
                case 0:
                    textView.setGravity(Gravity.CENTER_VERTICAL);
                    break;

                case 2:
                    textView.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
                    break;

                case 1:
                    textView.setGravity(Gravity.CENTER);
                    break;
                case 3:
                    textView.setGravity(Gravity.CENTER_VERTICAL | Gravity.FILL_HORIZONTAL);
                    break;

            }
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(width, height);
            params.setMargins(left, top, 0, 0);
            previewGroup.addView(textView, params);

            if (textItem.linkIndex > 0) {
                // a linked text shows the text of the item it refers to (1-based) and follows its edits
                index = textItem.linkIndex - 1;
                if (index >= 0 && index < textInfos.size()) {
                    textView.setText(textInfos.get(index).text);
                }
            } else {
                addTextEditBar(textItem, index);
            }

            // Hidden here and revealed by renderTemplet's image callback once the background has
            // loaded.
            textView.setVisibility(View.GONE);
            TextSlot textSlot = new TextSlot();
            textSlot.index = index;
            textSlot.view = textView;
            textSlots.add(textSlot);
        } else {
            // Without a valid position the item gets no view and no edit bar.
            Logger.e("position is invalid!");
        }
    }

    /**
     * Several slots can share one index when texts are linked, and an edit updates every slot that
     * matches.
     */
    public class TextSlot {
        int index;
        TextView view;
    }

    private void addTextEditBar(final ImageTemplate.TextItem textItem, int index) {
        TempletEditBar templetEditBar = new TempletEditBar(getActivity());
        templetEditBar.setTextName(textItem.name);
        templetEditBar.configureEditText(textItem.hint, textItem.maxLength, textItem.inputType);
        // The id is the text item's position in the template list, and the listener gets it back
        // as slotIndex.
        templetEditBar.setTextEditId(index);
        templetEditBar.setEditBarListener(new TempletEditBar.EditBarListener() {

            @Override
            public void onTextEdited(String content, int slotIndex) {
                // Clearing the field restores the template's default text instead of leaving the
                // slot blank.
                if (content.equals("")) {
                    content = textItem.text;
                }

                // Other styles wrap the whole string in a StyleSpan, so textStyle is used as a
                // Typeface style constant; linked slots take the style of the item being edited.
                if (textItem.textStyle == Typeface.NORMAL) {
                    for (TextSlot textSlot : textSlots) {
                        if (textSlot.index == (slotIndex)) {
                            textSlot.view.setText(content);
                        }
                    }

                } else {
                    SpannableString ss = new SpannableString(content);
                    ss.setSpan(new StyleSpan(textItem.textStyle), 0, content.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);

                    for (TextSlot textSlot : textSlots) {
                        if (textSlot.index == (slotIndex)) {
                            textSlot.view.setText(ss);
                        }
                    }
                }
            }



            @Override
            public void onAddPictureClick(ImageView imageView) {

            }
        });

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.setMargins(0, AppUtils.dpToPx(5.0F), 0, 0);
        templetEditGroup.addView(templetEditBar, params);
    }

    private void applyTextStyle(ImageTemplate.TextItem textInfo, TextView textview) {
        // Values 0 to 4 pick built-in typefaces. A negative value also enters this branch but
        // matches no case, so the view keeps its default typeface.
        if (textInfo.fontType <= 4) {
            switch (textInfo.fontType) {
                case 0:
                    textview.setTypeface(Typeface.DEFAULT);
                    break;

                case 1:
                    textview.setTypeface(Typeface.DEFAULT_BOLD);
                    break;

                case 2:
                    textview.setTypeface(Typeface.SANS_SERIF);
                    break;

                case 3:
                    textview.setTypeface(Typeface.SERIF);
                    break;

                case 4:
                    textview.setTypeface(Typeface.MONOSPACE);
                    break;
            }

        } else {
            // Custom fonts are cached in fontDir under the last path segment of fontUrl, for
            // example a URL ending in "/abc.ttf" maps to fontDir + "/abc.ttf".
            String ttfFileName = textInfo.fontUrl;
            int index = ttfFileName.lastIndexOf("/");
            String fontName = ttfFileName.substring(index + 1);
            File file = new File(StoragePaths.fontDir + "/" + fontName);
            Logger.d("setTextFontType fontName:" + fontName);
            // When the font file is missing, a download starts and this view keeps its current
            // typeface; the cached file is applied only on a later render.
            if (!file.exists()) {
                // download font
                AppUtils.downloadFileToSdcard(getContext(), textInfo.fontUrl, StoragePaths.fontDir, fontName, null);
            } else {
                textview.setTypeface(Typeface.createFromFile(file));
            }
        }
    }

    private void addImageSlot(final ImageTemplate.ImageItem imageItem, double widthScale) {
        ImageView imageView = new ImageView(getContext());
        // Taken before the add, so the third image item gets slot 2 and matches its place in
        // imageViews.
        final int slotIndex = imageViews.size();
        imageViews.add(imageView);

        List<Integer> posInfo = imageItem.getPositionList();
        if (posInfo == null || posInfo.size() < 4) {
            Logger.e("position is invalid!");
            return;
        }
        int left = (int) (posInfo.get(0) * widthScale);
        int top = (int) (posInfo.get(1) * widthScale);
        int right = (int) (posInfo.get(2) * widthScale);
        int bottom = (int) (posInfo.get(3) * widthScale);
        int width = right - left;
        int height = bottom - top;
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(width, height);
        params.setMargins(left, top, 0, 0);
        // Layer 1 puts the picture in the bottom frame, while other layers share previewGroup with
        // the texts.
        if (imageItem.layer == 1){
            previewBottomLayer.addView(imageView, params);
        } else {
            previewGroup.addView(imageView, params);
        }

        TempletEditBar templetEditBar = new TempletEditBar(getContext());
        templetEditBar.setImageName(imageItem.name);
        templetEditBar.setEditBarListener(new TempletEditBar.EditBarListener() {
            @Override
            public void onTextEdited(String content, int index) {

            }

            @Override
            public void onAddPictureClick(ImageView imageView) {
                // Records which slot, template item and bar thumbnail are being edited, because
                // the results arrive later in onActivityResult.
                editingSlot = slotIndex;
                editItem = imageItem;
                editingView = imageView;
                choosePicture();
            }
        });

        LinearLayout.LayoutParams linearLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        linearLayoutParams.setMargins(0, AppUtils.dpToPx(5.0F), 0, 0);
        templetEditGroup.addView(templetEditBar, linearLayoutParams);
    }


    public void choosePicture() {
        Logger.d("choosePicture");
        // With storage permission the gallery picker opens under request code 1001, which
        // onActivityResult matches. Without it, permission is requested under code 105 and this
        // call does not retry, so the user taps again.
        if (EasyPermissions.hasPermissions(getContext(), AppConstants.storagePermissions)) {
            Intent intent = new Intent();

            intent.setAction(Intent.ACTION_PICK);
            intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
            try {
                startActivityForResult(intent, 1001);
            } catch (ActivityNotFoundException ex) {
                Logger.e("ActivityNotFoundException, intent:" + intent.toString());
                Toast.makeText(getActivity(), R.string.not_found_application, Toast.LENGTH_SHORT).show();
            }
        } else {
            EasyPermissions.requestPermissions(getActivity(), getString(R.string.permisison_request_msg), 105, AppConstants.storagePermissions);
        }
    }

    @Override
    public void showTempletDetail(ImageTemplate templetInfo) {
        // The cast means the fragment must be hosted by FakeTempletActivity; an empty title leaves
        // the current one shown.
        if (!TextUtils.isEmpty(templetInfo.getTitle())) {
            ((FakeTempletActivity) getActivity()).showTitle(templetInfo.getTitle());
        }
        renderTemplet(templetInfo);
    }

    @Override
    public void showFakeCardList(List<TemplateLabel> templetInfos) {

    }

    @Override
    public void showFakeCard(TemplateLabel templetInfo) {

    }

    @Override
    public void showFonts(List<FontInfo> fonts) {

    }


    @Override
    public void showNetworkUnavailable() {

    }

    @Override
    public boolean isReady() {
        // Tells the presenter whether it may proceed, based only on network connectivity.
        return AppUtils.isNetworkConnected(getContext());
    }

    @Override
    public void onCallbacksCleared() {

    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Posts action 16, then captures the preview and logs the event.
            case R.id.templet_do:
                presenter.postUserAction(templetId, 16);
                saveTempletPicture();
                logDoEvent();
                break;

            // Facebook and WhatsApp sharing pass picturePath with types 1 and 4 to SocialUtil and
            // post actions 20 and 21.
            case R.id.share_facebook:
                SocialUtil.shareFile(getContext(), picturePath, null, 1);
                presenter.postUserAction(templetId, 20);
                logShareEvent();
                break;

            case R.id.share_whatsapp:
                SocialUtil.shareFile(getContext(), picturePath, null, 4);
                presenter.postUserAction(templetId, 21);
                logShareEvent();
                break;
                
            // Opens ContributeActivity with the saved file as a SEND stream.
            case R.id.share_fenravo:
                shareToContribute();
                presenter.postUserAction(templetId, 22);
                break;

            case R.id.invite_friends:
                showInviteFriends();
                break;
        }
    }


    private void shareToContribute() {
        Intent shareIntent = new Intent(getContext(), ContributeActivity.class);
        shareIntent.setAction(Intent.ACTION_SEND);
        shareIntent.setType("image/*");
        shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(picturePath)));
        startActivity(shareIntent);
    }

    private void showInviteFriends() {

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled picker or crop ends here, and the editing state stays as it was.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }

        Logger.d("onActivityResult requestCode:" + requestCode);
        // 判断是否是 Pictures 选取返回
        if(requestCode == 1001) {
            //when the user chooses the image from Pictures, the result Intent contains a content: URI.
            //To query the location where the image is stored, (a file: URI,) the app can use the DATA column with a ContentResolver query
            if (data == null || data.getData() == null) return;

            Uri imageUri=data.getData();
            if(imageUri==null) return;

            // The content URI from the picker is turned into a file path, because requestCrop
            // builds its input from a File.
            String path = UriUtils.getPath(getContext(), imageUri);
            if (TextUtils.isEmpty(path)) return;

            Logger.d(path);
            // load image
            requestCrop(path);
        } else if(requestCode == 1002) {
            // When the crop result carries no data URI, this falls back to the output URI that
            // requestCrop supplied.
            Uri outputUri = null;
            if (data == null || data.getData() == null) {
                outputUri = cropOutputUri;
                Logger.e("onActivityResult, data.getData() null");
            } else {
                outputUri = data.getData();
            }

            if (outputUri != null) {
                loadEditPicture(outputUri);
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    private void requestCrop(String path) {
        // request crop
        Intent intent = new Intent("com.android.camera.action.CROP");
        // set crop size
        if (editItem != null) {
            List<Integer> positions = editItem.getPositionList();
            if (positions != null && positions.size() >= 4) {
                // Aspect and output size come from the slot's template-pixel rectangle, not the
                // screen one. Example: [0, 0, 300, 200] asks for a 300 by 200 crop.
                int width = positions.get(2) - positions.get(0);
                int height = positions.get(3) - positions.get(1);
                intent.putExtra("aspectX", width);
                intent.putExtra("aspectY", height);
                intent.putExtra("outputX", width);
                intent.putExtra("outputY", height);
            }
        }
        intent.putExtra("scale", true);

        intent.putExtra("scaleUpIfNeeded",true);

        // set output
        cropOutputUri = createCropOutputUri();
        // A new output file is used for each crop, so earlier results are not overwritten.
        Logger.d("requestCropImage cropOutUrl:" + cropOutputUri);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, cropOutputUri);
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        try {
            // Below Android N the source is passed as a file URI. From N on, a FileProvider
            // content URI with a read grant is used, and its authority, package name plus
            // ".fileProvider", must match a provider in the manifest.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                intent.setDataAndType(Uri.fromFile(new File(path)),"image/*");
            } else {
                intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                Uri contentUri = FileProvider.getUriForFile(getContext(), getContext().getPackageName() + ".fileProvider", new File(path));
                intent.setDataAndType(contentUri,"image/*");
            }

            startActivityForResult(intent, 1002);
        }  catch (ActivityNotFoundException ex) {
            Logger.e("ActivityNotFoundException, intent:" + intent.toString());
            Toast.makeText(getActivity(), R.string.not_found_application, Toast.LENGTH_SHORT).show();
        } catch (Exception ex) {
            // If the intent cannot be built or started for another reason, whatever already sits
            // at the output URI is loaded in place of a crop.
            Logger.e("requestCropImage Exception:" + ex);
            if (cropOutputUri != null) {
                loadEditPicture(cropOutputUri);
            }
        }
    }

    private Uri createCropOutputUri() {
        // nanoTime makes each call produce a distinct file name in the cache directory.
        File file = StoragePaths.getCacheFile(System.nanoTime() +".jpg");
        return Uri.fromFile(file);
    }

    private void saveTempletPicture() {
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        // The keyboard is closed before capture, and the watermark is shown so that it is part of
        // the saved picture.
        imm.hideSoftInputFromWindow(previewGroup.getWindowToken(), 0);
        watermarkView.setVisibility(View.VISIBLE);

        // short delay so the watermark is laid out before the view is captured
        Observable.<String>just("").delay(50L, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<String>() {
                    @Override
                    public void onNext(String s) {
                        // The name uses whole seconds; for example 5000 ms gives "Fakebook_5.jpg",
                        // so two saves within one second share a name.
                        String fileName = "Fakebook_"+ String.valueOf(System.currentTimeMillis()/1000) + ".jpg";
                        boolean saveResult = saveViewToFile(previewGroup, fileName);
                        if (saveResult) {
                            // Built from the same directory and name that saveViewToFile wrote to,
                            // so the share actions point at the saved file.
                            picturePath = StoragePaths.publicFenravoDir + "/" + fileName;
                            File file = new File(StoragePaths.publicFenravoDir, fileName);
                            ImageLoader.loadFile(getContext(), savePictureView, file);
                            ((FakeTempletActivity) getActivity()).showTitle("Done");
                            // Swaps the preview for the done screen that shows the saved picture.
                            previewLayout.setVisibility(View.GONE);
                            doneLayout.setVisibility(View.VISIBLE);
                        } else {
                            Toast.makeText(getContext(), "Save templet picture failed!", Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onCompleted() {

                    }
                    @Override
                    public void onError(Throwable e) {

                    }
                });



    }

    public boolean saveViewToFile(View v, String fileName) {
        // Returns false when the directory cannot be created, no bitmap is produced or writing
        // throws; it returns true only after the JPEG is compressed and the stream closed.
        boolean saveSucessed = false;
        v.setDrawingCacheEnabled(true);
        v.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
        v.setDrawingCacheBackgroundColor(Color.WHITE);

        File root = new File(StoragePaths.publicFenravoDir);
        if (!root.exists()) {
            if (!root.mkdirs()) {
                Logger.e("create file failed:" + StoragePaths.publicFenravoDir);
                return false;
            }
        }
        // The view is drawn into a new bitmap instead of read from the drawing cache; both paths
        // below recycle it and destroy the cache.
        Bitmap bitmap = renderViewToBitmap(v);
        if (bitmap != null) {
            FileOutputStream out = null;
            try {

                final File file = new File(root, fileName);
                out = new FileOutputStream(file);
                // JPEG at quality 90; the white fill from renderViewToBitmap stands in for any
                // transparency, which JPEG cannot store.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
                out.flush();
                out.close();
            } catch (Exception ex) {
                ex.printStackTrace();
                if (out != null) {
                    try {
                        out.close();
                    } catch (Exception ignored) {
                    }
                }
                bitmap.recycle();
                v.destroyDrawingCache();
                return saveSucessed;
            }
            bitmap.recycle();
            v.destroyDrawingCache();
            saveSucessed = true;
        }
        return saveSucessed;
    }

    private Bitmap renderViewToBitmap(View v) {
        // The bitmap takes the view's current size, and Bitmap.createBitmap throws on a width or
        // height of 0, so the view must already be laid out.
        int w = v.getWidth();
        int h = v.getHeight();

        Bitmap bitmap = Bitmap.createBitmap(w, h, AppConstants.bitmapConfig);
        if (bitmap != null) {
            Canvas canvas = new Canvas(bitmap);
            canvas.drawColor(Color.WHITE);
            // Lays the view out at the origin with its own size, so drawing starts at the bitmap's
            // top-left corner.
            v.layout(0, 0, w, h);
            v.draw(canvas);
        }
        return bitmap;
    }

    private void loadEditPicture(Uri imgUri) {
        String path = UriUtils.getPath(getContext(), imgUri);

        Logger.d("loadEditPicture: " + path);

        tempFile = new File(path);
        if (!tempFile.exists()) {
            return;
        } else if (editingSlot >= imageViews.size() || editItem == null) {
            return;
        }

        // Angles are read as x, y and z rotations; the list needs at least three entries, and any
        // non-zero one, for example [0, 30, 0], sends the picture through rotateEditPicture.
        final List<Integer> angles = editItem.getAngleList();
        boolean isRotated = false;
        if (angles != null && angles.size() >= 3) {
            if (angles.get(0) != 0 || angles.get(1) != 0  || angles.get(2) != 0) {
                isRotated = true;
            }
        }

        // The rotated path decodes the source bitmap first; rotateEditPicture then sets it into
        // the slot from the callback.
        if (isRotated) {
            ImageLoader.preloadSourceBitmap(getContext(), path, new ImageLoader.ImageCallback() {
                @Override
                public void onImageFailed() {
                }

                @Override
                public void onImageReady(Rect rect, Object data) {
                    if (data instanceof Bitmap) {
                        rotateEditPicture((Bitmap)data, angles.get(0), angles.get(1), angles.get(2));
                    }
                }
            }, Priority.NORMAL);
        } else {
            ImageLoader.loadBitmap(getContext(), imageViews.get(editingSlot), path, null, 0);
        }

        // The edit bar's thumbnail always gets the unrotated picture, whichever path the slot
        // took.
        if (editingView != null) {
            ImageLoader.loadBitmap(getContext(), editingView, path, null, 0);
        }
    }

    private void rotateEditPicture(Bitmap sourceBitmap, int angleX, int angleY, int angleZ) {
        // Camera composes the x, y and z rotations into a single Matrix; save and restore keep its
        // state local to this call.
        Matrix matrix3D = new Matrix();
        Camera mCamera = new Camera();
        mCamera.save();
        mCamera.rotateX(angleX);
        mCamera.rotateY(angleY);
        mCamera.rotateZ(angleZ);
        mCamera.getMatrix(matrix3D);
        mCamera.restore();

        Logger.d("rotateEditPicture x: " + angleX + " y:" + angleY + " z:" + angleZ);
        // Moving the centre to the origin before the rotation and back after it makes the bitmap
        // turn about its centre; for 400 by 300 that is a shift of -200, -150 and then +200, +150.
        matrix3D.preTranslate(-sourceBitmap.getWidth() / 2.0f, -sourceBitmap.getHeight() / 2.0f);
        matrix3D.postTranslate(sourceBitmap.getWidth() / 2.0f, sourceBitmap.getHeight() / 2.0f);
        // The transformed bitmap can differ in size from the source, and filtering is on to smooth
        // the resampled edges.
        Bitmap rotateBitmap = Bitmap.createBitmap(sourceBitmap, 0, 0, sourceBitmap.getWidth(), sourceBitmap.getHeight(), matrix3D, true);
        imageViews.get(editingSlot).setImageBitmap(rotateBitmap);
    }

    void logEnterEvent() {
        Bundle bundle = new Bundle();
        // All three events share this bundle: "account" as the item id, the account id as the name
        // and "templet <id>" as the content type.
        bundle.putString(FirebaseAnalytics.Param.ITEM_ID, "account");
        bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, String.valueOf(SocialManager2.getInstance().getAccountId()));
        bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "templet " + templetId);
        // Logged from onCreateView each time the view is created.
        analytics.logEvent("enter_fake_templet", bundle);
    }



    void logDoEvent() {
        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.ITEM_ID, "account");
        bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, String.valueOf(SocialManager2.getInstance().getAccountId()));
        bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "templet " + templetId);
        // Logged when the user taps the button that saves the picture.
        analytics.logEvent("do_fake_templet", bundle);
    }

    void logShareEvent() {
        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.ITEM_ID, "account");
        bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, String.valueOf(SocialManager2.getInstance().getAccountId()));
        bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "templet " + templetId);
        // Logged for the Facebook and WhatsApp shares, but not for the in-app contribute share.
        analytics.logEvent("share_fake_templet", bundle);
    }
}
