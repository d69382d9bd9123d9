/*
 * Runs the post-composition screen, where the user writes a summary and can attach images or a
 * video from the system picker, or paste a short youtu.be link that is turned into a thumbnail
 * preview. Picked files go into mediaAdapter through setSingleMedia or setMultipleMedia; non-GIF
 * images pass through PhotoEditActivity first. submit checks network, login and agreement, then
 * checkFileSizeAndUpload starts a chain of uploadMediaAt calls, one file at a time, each adding
 * its server result to uploadFileInfos. The last successful upload calls commitJoke, which builds
 * the post from the first result and hands it to the data store. The fields fenravoType,
 * uploadFileInfos and label are shared by all of these steps, and upload progress reaches the
 * dialog through onProgress, fed by ProgressInterceptor.
 */
package in.fenravo.ui.contribute;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Paint;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.orhanobut.logger.Logger;
import com.google.api.services.youtube.model.Thumbnail;
import com.google.api.services.youtube.model.VideoSnippet;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import in.fenravo.App;
import in.fenravo.R;
import in.fenravo.base.BaseActivity;
import in.fenravo.base.BaseFragment;
import in.fenravo.bean.FenravoItem;
import in.fenravo.bean.FenravoItemVo;
import in.fenravo.bean.MediaFile;
import in.fenravo.bean.UserInfo;
import in.fenravo.data.network.entity.Joke;
import in.fenravo.data.network.entity.Label;
import in.fenravo.data.network.entity.Label2;
import in.fenravo.social.LoginDialog;
import in.fenravo.social.SocialManager2;
import in.fenravo.social.entities.ShareInfo;
import in.fenravo.ui.home.FenravoActivity;
import in.fenravo.ui.photoedit.PhotoEditActivity;
import in.fenravo.ui.setting.WebActivity;
import in.fenravo.ui.userSave.ShowMediaActivity;
import in.fenravo.ui.youtube.VideoSnippetFetcher;
import in.fenravo.utils.AppConstants;
import in.fenravo.utils.AppUtils;
import in.fenravo.utils.ImageLoader;
import in.fenravo.utils.FenravoUtils;
import in.fenravo.utils.PrefsUtils;
import in.fenravo.utils.UriUtils;
import in.fenravo.widget.HorizontalProgressDialog;
import in.fenravo.widget.ItemSpacingDecoration;
import in.fenravo.widget.ProgressDialogHelper;
import in.fenravo.widget.SmoothCheckBox;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.RequestBody;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

import pub.devrel.easypermissions.EasyPermissions;

/**
 * Serves as the click listener for its own buttons, as a dismiss listener that finishes the host
 * activity, and as the progress listener that createUploadApi passes to ProgressInterceptor.
 */
public class ContributeFragment extends BaseFragment implements DialogInterface.OnDismissListener, View.OnClickListener, ProgressRequestBody.ProgressListener {

    /**
     * Request codes for startActivityForResult, matched again in onActivityResult; a
     * REQUEST_SELECT_MULTI result carries a "select_result" list of paths.
     */
    private static final int REQUEST_SELECT_MULTI = 1002;
    private static final int REQUEST_SELECT_PICTURE = 1011;
    private static final int REQUEST_SELECT_VIDEO = 1012;
    private static final int REQUEST_PHOTO_EDIT = 1013;


    /**
     * Created on first use in showYoutubeThumbnail and reused; it stays open until the snippet or
     * thumbnail callbacks dismiss it.
     */
    private ProgressDialogHelper loadingDialog;

    /**
     * Both are cleared at the start of each upload run in checkFileSizeAndUpload and set in
     * uploadMediaAt only when more files follow.
     */
    private boolean typeTwoUploaded;
    private boolean typeThreeUploaded;
    /**
     * Built lazily by uploadMediaAt and kept, so later files and later runs share one OkHttp
     * client and Retrofit instance.
     */
    private FileUploadApi fileUploadApi;


    /**
     * Created once and reused for every file; each successful file dismisses it and the next
     * uploadMediaAt shows it again.
     */
    private HorizontalProgressDialog uploadDialog;
    private RecyclerView mediaRecycler;
    private MediaAdapter mediaAdapter;
    private ImageView youtubePreview;
    private EditText summaryEdit;
    private View uploadActionGroup;
    private TextView fenravoLabelText;
    private View contributeLayout;
    private TextView contributeSummary;
    private ImageView contributePreview;
    private SmoothCheckBox contributeCheckbox;
    private RecyclerView contributeRecycler;
    private View fenravoItemLayout;

    private View anonymousLayout;
    private SmoothCheckBox anonymousCheckbox;
    private View agreementLayout;
    private SmoothCheckBox agreementCheckbox;
    private TextView agreementPolicy;
    private View shareTip;
    private View facebookButton;
    private View whatsappButton;


    /**
     * The 11 characters after the youtu.be prefix, taken from a link that has passed the check in
     * the summary watcher.
     */
    private String youtubeVideoId;
    /**
     * Server results in upload order, plus the YouTube entry when a link was pasted;
     * buildFenravoItemVo reads only index 0. onUploadFailed and showInitView clear it.
     */
    private List<UploadFileInfo> uploadFileInfos = new ArrayList<>();
    private FenravoItem fenravoItem;

    /**
     * Starts at 1, which buildFenravoItemVo also uses when there is no media. A pasted link sets
     * it to 9, each upload sets it from the file path, and a failed upload resets it to 1.
     */
    private int fenravoType = 1;

    /**
     * The last value given to the upload dialog, so that repeated values from onProgress and
     * updateProgress do not call setProgress again.
     */
    private int lastProgress = 0;
    private int photoEditStatus = 0; // 0-no action, >0 editStatus
    private boolean agreedAnnouncement;
    /**
     * Taken from the host activity's intent in initViews and replaced by the result of request
     * 100. Its id picks the hints, the forced anonymity, the location check in submit and the
     * label attached to the post.
     */
    private Label label;
    /**
     * Makes sure submit asks for location at most once per fragment; after that, submit goes on
     * whether or not permission was granted.
     */
    private boolean locationRequested;



    /**
     * Arguments are attached only when fenravo is non-empty, so a null or empty string leaves no
     * bundle and loadData skips applyFenravoInfo.
     */
    public static ContributeFragment newInstance(String fenravo, int fenravoType) {
        ContributeFragment fragment = new ContributeFragment();
        if (!TextUtils.isEmpty(fenravo)){
            Bundle bundle = new Bundle();
            bundle.putString("fenravo_info", fenravo);
            bundle.putInt("fenravo_type", fenravoType);
            fragment.setArguments(bundle);
        }
        Logger.d("newInstance fenravoInfo:" + fenravo);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.contribute_container_layout, container, false);
        // initViews must run before loadData, because applyFenravoInfo writes into summaryEdit and
        // mediaAdapter, which initViews creates.
        initViews(view);
        loadData();
        return view;
    }

    /**
     * Finds and wires every view once. The agreement row appears only while the
     * "agree_announcement" preference is false, and commitJoke sets that preference once a post is
     * sent.
     */
    private void initViews(View view) {
        view.findViewById(R.id.upload_image).setOnClickListener(this);
        view.findViewById(R.id.upload_video).setOnClickListener(this);
        uploadActionGroup = view.findViewById(R.id.upload_action_group);
        mediaRecycler = (RecyclerView) view.findViewById(R.id.poster_recycler);
        mediaRecycler.setLayoutManager(new GridLayoutManager(getContext(), 3));
        mediaAdapter = new MediaAdapter(getContext());
        // Adding media is handled by the buttons, so onAddMediaRequested does nothing; tapping a
        // thumbnail opens a single-media viewer, and clearing the grid brings the upload buttons
        // back.
        mediaAdapter.setListener(new MediaAdapter.MediaListener() {
            @Override
            public void onAddMediaRequested(int type) {
            }

            @Override
            public void onMediaClicked(String path) {
                ShowMediaActivity.startSingle(getContext(), path);
            }

            @Override
            public void onMediaCleared() {
                setMediaVisible(false);
            }
        });
        mediaRecycler.setAdapter(mediaAdapter);
        mediaRecycler.addItemDecoration(new ItemSpacingDecoration(AppUtils.dpToPx(8.0F), 0, AppUtils.dpToPx(8.0F), AppUtils.dpToPx(10.0F)));
        youtubePreview = (ImageView) view.findViewById(R.id.youtube_preview);
        summaryEdit = (EditText) view.findViewById(R.id.injoyitem_summary);
        summaryEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                String input = s.toString();
                // start is 17, so only input of exactly 28 characters can match, for example the
                // prefix followed by "abcdefghijk". Any extra text, including a trailing space,
                // makes the length differ and the link is ignored.
                int start = "https://youtu.be/".length();
                // a short youtu.be link followed by an 11 character video id
                if (input.length() == start + 11 && input.startsWith("https://youtu.be/")
                        && !input.substring(start, start + 11).contains(" ")) {
                    // Fires on every edit that meets the check, so retyping or pasting the same
                    // link again fetches the snippet again.
                    showYoutubeThumbnail(input);
                }
            }
        });
        fenravoLabelText = (TextView) view.findViewById(R.id.injoyitem_label);
        fenravoItemLayout = view.findViewById(R.id.injoyitem_layout);

        contributeLayout = view.findViewById(R.id.contribute_layout);
        contributeSummary = (TextView) view.findViewById(R.id.contribute_summary);
        contributePreview = (ImageView) view.findViewById(R.id.contribute_preview);
        contributeRecycler = (RecyclerView) view.findViewById(R.id.contribute_recycler);
        contributeCheckbox = (SmoothCheckBox) view.findViewById(R.id.contribute_checkbox);
        shareTip = view.findViewById(R.id.share_tip);
        facebookButton = view.findViewById(R.id.share_dialog_btn_facebook);
        facebookButton.setOnClickListener(this);
        whatsappButton = view.findViewById(R.id.share_dialog_btn_whatsapp);
        whatsappButton.setOnClickListener(this);

        contributeCheckbox.setChecked(false);
        contributeLayout.setVisibility(View.GONE);

        anonymousLayout = view.findViewById(R.id.anonymous_layout);
        anonymousCheckbox = (SmoothCheckBox) view.findViewById(R.id.anonymous_checkbox);
        agreementLayout = view.findViewById(R.id.agreement_layout);
        agreementCheckbox = (SmoothCheckBox) view.findViewById(R.id.agreement_checkbox);
        agreementPolicy = (TextView) view.findViewById(R.id.agreement_policy);
        // Read once here; the checkbox starts checked, so submit is blocked only if the user
        // unchecks it.
        agreedAnnouncement = PrefsUtils.getBoolean(getContext(), "fenravo_prefs", "agree_announcement", false);
        if (!agreedAnnouncement){
            agreementLayout.setVisibility(View.VISIBLE);
            agreementCheckbox.setChecked(true);
            agreementPolicy.setPaintFlags(agreementPolicy.getPaintFlags()| Paint.UNDERLINE_TEXT_FLAG);
            agreementPolicy.setOnClickListener(this);
        }

        // The label comes from the host activity's intent rather than the fragment arguments,
        // under the extra "fenravo_label".
        Intent intent = getActivity().getIntent();
        label = intent.getParcelableExtra("fenravo_label");
        // A null label or one with an id of 0 or less is treated as no label; later checks in the
        // file repeat the same test.
        if (label != null && label.getLabelId() > 0){
            // This label id hides the upload buttons and the anonymity row and checks anonymity,
            // so posts under it are text-only and anonymous.
            if (label.getLabelId() == 12015){
                summaryEdit.setHint(R.string.contribute_secret_hint);
                uploadActionGroup.setVisibility(View.GONE);
                anonymousLayout.setVisibility(View.GONE);
                anonymousCheckbox.setChecked(true);
            }
            fenravoLabelText.setText(label.getLabelName());
            fenravoLabelText.setTag(label.getLabelId());
        }
    }

    /**
     * Applies any content passed through newInstance, then asks the data store for the current
     * account's labels; the result is only logged.
     */
    private void loadData() {
        Bundle bundle = getArguments();
        if (bundle != null) {
            String fenravoInfo = bundle.getString("fenravo_info");
            int fenravoType = bundle.getInt("fenravo_type", 2);
            Logger.d("onCreateView fenravoInfo:" + fenravoInfo);
            applyFenravoInfo(fenravoType, fenravoInfo);
        }

        App.getInstance().getDataStore().loadLabels(SocialManager2.getInstance().getAccountId())
                .observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<Object>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                Logger.e(e, "");
            }

            @Override
            public void onNext(Object o) {
                // The observable emits Object, so the list is cast here; an emission of any other
                // type would throw ClassCastException inside onNext.
                onLabelsLoaded((List<Label>)o);
            }

            public void onLabelsLoaded(List<Label> data) {
                Logger.d("onNext:" + data.size());

            }
        });
    }

    /**
     * Types 2, 3 and 5 (see isMediaType) put the string into the grid as a file path, type 1 puts
     * it into the summary, and any other type is ignored. Every "/raw//" is collapsed to "/", so
     * "/raw//sdcard/a.jpg" becomes "/sdcard/a.jpg".
     */
    public void applyFenravoInfo(int fenravoType, String fenravoInfo) {
        if (isMediaType(fenravoType)) {
            if (!TextUtils.isEmpty(fenravoInfo)) {
                if (fenravoInfo.startsWith("/raw//")){
                    fenravoInfo = fenravoInfo.replace("/raw//", "/");
                }
                setSingleMedia(fenravoInfo);
            }
        } else if (fenravoType == 1) {
            summaryEdit.setText(fenravoInfo);
        }
    }

    /**
     * Switches the post to type 9 and shows the loading dialog. It builds an UploadFileInfo that
     * uses the link as both url and media url, then hides the grid and the upload buttons until
     * the snippet fetch finishes.
     */
    private void showYoutubeThumbnail(String videoUrl) {
        Logger.d("showYoutubeThumbnail url:" + videoUrl);
        this.fenravoType = 9;

        if (loadingDialog == null) {
            loadingDialog = new ProgressDialogHelper(getActivity());
        }
        loadingDialog.show();

        UploadFileInfo uploadFileInfo = new UploadFileInfo();
        uploadFileInfo.setUrl(videoUrl);
        uploadFileInfo.setMediaUrl(videoUrl);
        // Relies on the caller's length check, so the substring is exactly the 11-character id.
        youtubeVideoId = videoUrl.substring("https://youtu.be/".length());
        loadYoutubeSnippet(youtubeVideoId, uploadFileInfo);
        mediaRecycler.setVisibility(View.GONE);
        uploadActionGroup.setVisibility(View.GONE);
    }

    /**
     * Fetches the video snippet on a new thread and handles it on the main thread. On success the
     * info receives the title, the medium thumbnail URL and its size, and is then added to
     * uploadFileInfos; on error it is removed again and the upload buttons return unless the label
     * is 12015.
     */
    public void loadYoutubeSnippet(final String videoId, final UploadFileInfo info){
        Observable<VideoSnippet> observable = Observable.create(new Observable.OnSubscribe<VideoSnippet>(){
            @Override
            public void call(Subscriber<? super VideoSnippet> subscriber) {
                VideoSnippet videoSnippet = VideoSnippetFetcher.fetchVideoSnippet(getContext(), videoId);
                subscriber.onNext(videoSnippet);
            }
        });
        observable.subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<VideoSnippet>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                if (uploadFileInfos.size() > 0 && uploadFileInfos.contains(info)){
                    uploadFileInfos.remove(info);
                }
                // On error the loading dialog is dismissed here; on success it is dismissed by the
                // image callbacks in showYoutubePreview instead.
                loadingDialog.dismiss();
                if (label == null || label.getLabelId() != 12015) {
                    uploadActionGroup.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onNext(VideoSnippet vs) {
                if (vs != null) {
                    summaryEdit.setText(vs.getTitle());
                    Thumbnail thumb = vs.getThumbnails().getMedium();
                    info.setPreviewUrl(thumb.getUrl());
                    // The YouTube model returns thumbnail sizes as boxed Long values; they are
                    // unboxed here and then narrowed to int for the info.
                    long height = (long)thumb.getHeight();
                    long width = (long)thumb.getWidth();
                    info.setHeight((int) height);
                    info.setWidth((int) width);

                    uploadFileInfos.add(info);
                    showYoutubePreview(info);
                } else {
                    // A null snippet only closes the dialog; nothing is added, and the grid and
                    // upload buttons stay hidden.
                    loadingDialog.dismiss();
                }
            }
        });
    }

    /**
     * Sizes the preview to the full display width and scales the height by the thumbnail's ratio:
     * a 320x180 thumbnail on a 1080-pixel-wide display gives 1080*180/320 = 607.5, stored as 607.
     * The image is then loaded with a fallback drawable.
     */
    void showYoutubePreview(UploadFileInfo info) {
        youtubePreview.setVisibility(View.VISIBLE);

        ViewGroup.LayoutParams params = youtubePreview.getLayoutParams();
        params.width = AppUtils.getDisplayWidth();
        params.height = (int) (1f * params.width * info.getHeight() / info.getWidth());
        youtubePreview.setLayoutParams(params);

        Logger.d("properYoutubePreview preview url:" + info.getPreviewUrl());
        ImageLoader.loadHighLevelBitmap(getContext(), youtubePreview, info.getPreviewUrl(), new ImageLoader.ImageCallback() {
            @Override
            public void onImageFailed() {
                loadingDialog.dismiss();
            }

            @Override
            public void onImageReady(Rect bounds, Object object) {
                loadingDialog.dismiss();
            }
        }, 0, R.drawable.mediapreview_fail);
    }

    /**
     * Returns null after a toast when there is nothing to post. The emptiness test trims the text,
     * but the short-text test counts raw characters: with no media, 20 characters are rejected and
     * 21 are accepted, even if most are spaces.
     */
    private FenravoItemVo buildFenravoItemVo(){
        FenravoItemVo vo = null;
        String summary = summaryEdit.getText().toString();
        boolean isContentEmpty = summary.isEmpty() || summary.trim().isEmpty();
        boolean emptyContent = isContentEmpty && uploadFileInfos.size() == 0;
        if (emptyContent) {
            Toast.makeText(getContext(), R.string.post_contents_empty, Toast.LENGTH_SHORT).show();
        } else if (uploadFileInfos.size() == 0 && summary.length() <= 20){
            Toast.makeText(getContext(), R.string.post_summary_short, Toast.LENGTH_SHORT).show();
        } else {
            vo = new FenravoItemVo();
            vo.setSummary(summary);
            vo.setAuthorId(SocialManager2.getInstance().getAccountId());

            if (uploadFileInfos.size() > 0) {
                // Only the first upload result describes the post's media, even when several files
                // were uploaded.
                UploadFileInfo info = uploadFileInfos.get(0);
                vo.setMediaUrl(info.getUrl());
                vo.setWidth(info.getWidth());
                vo.setHeight(info.getHeight());
                vo.setMediaPreviewUrl(info.getPreviewUrl());

                vo.setMediaPreviewUrlNew(info.getMediaPreviewUrl());
                vo.setMediaUrlNew(info.getMediaUrl());

                vo.setMediaSize(info.getMediaSize());
                vo.setParam(info.getParam());
                // Sent as the item's tag, so whatever is in photoEditStatus at build time travels
                // with the post.
                vo.setTag(photoEditStatus);
            } else {
                // With no upload results the post is forced to text type 1, overriding any type
                // left over from a pasted link or a file.
                fenravoType = 1;
            }

            Logger.d("getJoke fenravoType:" + fenravoType + " uploadFileInfos.size:" + uploadFileInfos.size());
            vo.setFenravoType(fenravoType);
            vo.setIsAnonymous(anonymousCheckbox.isChecked() ? 1 : 0);

            if (label != null && label.getLabelId() > 0) {
                // The post carries at most one label, wrapped in a one-element array.
                Integer[] arr = new Integer[]{label.getLabelId()};
                vo.setLabelArr(arr);
                Logger.e("add label: " + label.getLabelId());
            }
        }

        return vo;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onClick(View v) {
        // Share type 1 comes from the Facebook button and 4 from the WhatsApp button; both values
        // go unchanged to SocialManager2.share.
        switch (v.getId()) {
            case R.id.upload_image:
                chooseMedia(REQUEST_SELECT_PICTURE);
                break;
            case R.id.upload_video:
                chooseMedia(REQUEST_SELECT_VIDEO);
                break;
            case R.id.share_dialog_btn_facebook:
                shareTo(v, 1);
                break;
            case R.id.share_dialog_btn_whatsapp:
                shareTo(v, 4);
                break;
            case R.id.agreement_policy:
                WebActivity.start(getActivity(), "http://www.contrib-app.example/agreement.html", getString(R.string.contribute_policy));
                break;
            default:
                break;
        }
    }

    /**
     * Any request other than REQUEST_SELECT_PICTURE opens the video picker. Without storage
     * permission it only asks for permission, using code 103 for pictures and 104 otherwise, and
     * this call does not open the picker.
     */
    public void chooseMedia(int request) {
        Logger.d("chooseMedia request:" + request);
        if (EasyPermissions.hasPermissions(getContext(), AppConstants.storagePermissions)){
            Intent intent = new Intent(Intent.ACTION_PICK);
            String type = request == REQUEST_SELECT_PICTURE ? "image/*" : "video/*";
            intent.setDataAndType(request == REQUEST_SELECT_PICTURE ? MediaStore.Images.Media.EXTERNAL_CONTENT_URI : MediaStore.Video.Media.EXTERNAL_CONTENT_URI, type);
            try {
                // A device with no app for ACTION_PICK on this type throws
                // ActivityNotFoundException; that is caught and shown as a toast.
                startActivityForResult(intent, request);
            } catch (ActivityNotFoundException e) {
                Logger.e("ActivityNotFoundException, intent:" + intent.toString());
                Toast.makeText(getContext(), R.string.not_found_application, Toast.LENGTH_SHORT).show();
            }
        } else {
            EasyPermissions.requestPermissions(getActivity(), getResources().getString(R.string.permisison_request_msg), request == REQUEST_SELECT_PICTURE ? 103 : 104, AppConstants.storagePermissions);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled or failed result of any request, including the photo editor, is passed to
        // the superclass and changes nothing here.
        if (resultCode != Activity.RESULT_OK) {
            super.onActivityResult(requestCode, resultCode, data);
            return;
        }

        if (requestCode == REQUEST_SELECT_PICTURE) {
            if (data != null && data.getData() != null) {
                Uri uri = data.getData();
                if (uri != null) {
                    String path = UriUtils.getPath(getContext(), uri);
                    if (!TextUtils.isEmpty(path)) {
                        // GIFs go straight into the grid, while every other image goes through
                        // PhotoEditActivity first; the edited path comes back under
                        // REQUEST_PHOTO_EDIT.
                        if (path.endsWith(".gif")){
                            setSingleMedia(path);
                        } else {
                            Intent oIntent = new Intent(getContext(), PhotoEditActivity.class);
                            oIntent.putExtra("photo_path", path);
                            startActivityForResult(oIntent, REQUEST_PHOTO_EDIT);
                        }
                    } else {
                        Logger.e("onActivityResult path is empty");
                    }
                }
            }
        } else if (requestCode == REQUEST_SELECT_MULTI && data != null) {
            ArrayList<String> imagePaths = data.getStringArrayListExtra("select_result");
            // A single non-GIF goes to the editor; one GIF, or two or more paths of any kind, go
            // straight to the grid.
            if (imagePaths.size() == 1 && !imagePaths.get(0).endsWith(".gif")) {
                Intent oIntent = new Intent(getContext(), PhotoEditActivity.class);
                oIntent.putExtra("photo_path", imagePaths.get(0));
                startActivityForResult(oIntent, REQUEST_PHOTO_EDIT);

            } else {
                setMultipleMedia(imagePaths);
            }

        } else if (requestCode == REQUEST_SELECT_VIDEO) {
            if (data != null && data.getData() != null) {
                Uri uri = data.getData();
                if (uri != null) {
                    String path = UriUtils.getPath(getContext(), uri);
                    if (!TextUtils.isEmpty(path)) {
                        Logger.d(path);
                        setSingleMedia(path);
                    }
                }
            }
        } else if (requestCode == 100) {
            Logger.i("onActivityResult, requestCode:" + requestCode + ", resultCode:" + resultCode);
            // Request 100 returns a new label in the extras. The shown text is updated, but the
            // tag set in initViews keeps the old id.
            label = data.getExtras().getParcelable("fenravo_label");
            if (label != null) {
                fenravoLabelText.setText(label.getLabelName());
            }
        } else if (requestCode == REQUEST_PHOTO_EDIT) {
            String path = data.getStringExtra("photo_path");
            photoEditStatus = data.getIntExtra("photo_edit_status", 0);
            setSingleMedia(path);
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Checks the size of a lone file before uploading; runs of two or more files skip the check.
     * Both upload flags are cleared first.
     */
    void checkFileSizeAndUpload(List<String> paths){
        typeThreeUploaded = typeTwoUploaded = false;
        if (paths.size() == 1) {
            File imageFile = new File(paths.get(0));
            float fileSize = 0f;
            try {
                FileInputStream fis = new FileInputStream(imageFile);
                // On a freshly opened file stream available() is used as the file length,
                // converted to megabytes; if opening or reading fails, the size stays 0 and the
                // file passes the check.
                fileSize = fis.available() / (1024f * 1024f);
                fis.close();
            } catch (IOException e) {
                e.printStackTrace();
            }

            fenravoType = MediaFile.resolveMediaType(paths.get(0), -1);
            // size limits in MB per media type
            boolean largeFile = (fenravoType == 2 && fileSize > 5.0F)
                    || (fenravoType == 3 && fileSize > 10.0F)
                    || (fenravoType == 5 && fileSize > 50.0F);

            // For example, a 6 MB file resolved as type 2 is over its 5 MB limit, so it is refused
            // with a toast and nothing is uploaded.
            if (largeFile) {
                Toast.makeText(getActivity(), R.string.uploadfile_large, Toast.LENGTH_SHORT).show();
            } else {
                uploadMediaAt(0);
            }

        } else {
            uploadMediaAt(0);
        }
    }


    /**
     * Builds an OkHttp client with the progress interceptor and 60-second connect and read
     * timeouts, and a Retrofit instance with Gson conversion and RxJava call adapters. The base
     * URL is read from the "fenravo.upload.url" system property, with a built-in default.
     */
    FileUploadApi createUploadApi() {
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        builder.addInterceptor(new ProgressInterceptor(this));
        builder.connectTimeout(60, TimeUnit.SECONDS);
        builder.readTimeout(60, TimeUnit.SECONDS);
        OkHttpClient client = builder .build();
        Gson gson = new GsonBuilder()
                .create();
        Retrofit.Builder retrofitBuilder = new Retrofit.Builder().baseUrl(System.getProperty("fenravo.upload.url", "https://upload.contrib-app.example/api-web/"))
                .addConverterFactory(GsonConverterFactory.create(gson))
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create());
        retrofitBuilder.client(client);
        Retrofit retrofit = retrofitBuilder.build();
        fileUploadApi = retrofit.create(FileUploadApi.class);
        return fileUploadApi;
    }

    /**
     * Uploads the file at index in mediaAdapter's path list and, on success, calls itself for
     * index+1 until the list is used up, then calls commitJoke. For three paths the calls go 0, 1,
     * 2 and then commitJoke; any failure stops the chain.
     */
    void uploadMediaAt(final int index) {
        if (fileUploadApi == null) {
            fileUploadApi = createUploadApi();
        }

        if (uploadDialog == null) {
            uploadDialog = new HorizontalProgressDialog(getActivity());
        }
        uploadDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        uploadDialog.show();

        String path = mediaAdapter.getMediaPaths().get(index);
        File file = new File(path);

        // A previous media type above 1 is passed as the hint; otherwise -1 is passed, so the type
        // is resolved from the path alone.
        fenravoType = MediaFile.resolveMediaType(path, fenravoType > 1 ? fenravoType : -1);
        RequestBody requestBody = RequestBody.create(MediaType.parse("image/*"), file);
        MultipartBody.Part body = MultipartBody.Part.createFormData("file", file.getName(), requestBody);
        Logger.d("uploadFile fenravoType:" + fenravoType);
        Observable<UploadFileInfo> observable = fileUploadApi.uploadFile(fenravoType, body).map(response -> {
            Logger.d("uploadFile serverResponse:" + response);
            // Only a response with status 1 yields its data; anything else becomes an empty
            // UploadFileInfo, which onNext then checks.
            if (response != null && response.getStatus() == 1) {
                return response.getData();
            } else {
                return new UploadFileInfo();
            }
        });

        observable.subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<UploadFileInfo>() {
            @Override
            public void onCompleted() {
                unsubscribe();
            }

            @Override
            public void onError(Throwable e) {
                Logger.d("onError Throwable:" + e.getLocalizedMessage());
                e.printStackTrace();
                unsubscribe();
                onUploadFailed();
            }

            @Override
            public void onNext(UploadFileInfo uploadFileInfo) {
                Logger.d("onNext UploadFileInfo:" + uploadFileInfo);
                // A null info, or one whose isInvalid() returns true, ends the whole run through
                // onUploadFailed.
                if (uploadFileInfo == null || uploadFileInfo.isInvalid()) {
                    onUploadFailed();
                    return;
                }


                uploadFileInfos.add(uploadFileInfo);
                uploadDialog.dismiss();

                // The recursive call resolves fenravoType for the next file before it returns, so
                // the type check below sees the next file's type.
                if (index + 1 < mediaAdapter.getMediaPaths().size()) {
                    uploadMediaAt(index + 1);
                    if (fenravoType == 3){
                        typeThreeUploaded = true;
                    } else if (fenravoType == 2){
                        typeTwoUploaded = true;
                    }
                } else {
                    commitJoke();
                }
            }
        });
    }

    /**
     * Does nothing once the fragment is detached. Otherwise it shows the failure toast, resets the
     * type to 1, drops all results, shows the upload buttons again and closes the upload dialog.
     */
    void onUploadFailed() {
        if (getActivity() != null && isAdded()) {
            Toast.makeText(getContext(), R.string.uploadfile_fail, Toast.LENGTH_SHORT).show();
            fenravoType = 1;
            uploadFileInfos.clear();
            setMediaVisible(false);
            uploadDialog.dismiss();
        }
    }

    /**
     * Keeps the media grid and the upload buttons mutually exclusive, always hides the YouTube
     * preview, and resets photoEditStatus to 0.
     */
    void setMediaVisible(boolean visible){
        photoEditStatus = 0;
        uploadActionGroup.setVisibility(visible ? View.GONE : View.VISIBLE);
        youtubePreview.setVisibility(View.GONE);
        mediaRecycler.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * Replaces whatever the adapter held with this one path.
     */
    public void setSingleMedia(String path) {
        setMediaVisible(true);
        List<String> mediaPaths = new ArrayList<>();
        mediaPaths.add(path);
        mediaAdapter.setMediaPaths(mediaPaths);
    }

    /**
     * Drops null and empty paths. If none remain, the grid is still shown, but the adapter keeps
     * its earlier contents and only an error is logged.
     */
    void setMultipleMedia(List<String> paths) {
        setMediaVisible(true);
        ArrayList<String> mediaPaths = new ArrayList<>();
        for (String p : paths){
            if (!TextUtils.isEmpty(p)){
                mediaPaths.add(p);
            }
        }

        if (mediaPaths.size() > 0) {
            mediaAdapter.setMediaPaths(mediaPaths);
        } else {
            Logger.e("putMediaMultiPaths, mediaPaths null");
        }
    }

    /**
     * The checks run in order: network, then login (a login dialog that ignores outside touches),
     * then agreement, then the location step for label 18001. Only after all of them pass does it
     * upload media or post text directly.
     */
    public void submit() {
        if (!AppUtils.isNetworkConnected(getContext())) {
            Toast.makeText(getContext(), R.string.network_unable, Toast.LENGTH_SHORT).show();
        } else if (!SocialManager2.getInstance().isThirdPartyLogin()) {
            Dialog loginDialog = new LoginDialog(getContext(), false);
            loginDialog.setCanceledOnTouchOutside(false);
            loginDialog.show();
        } else if (!agreedAnnouncement &&  !agreementCheckbox.isChecked()){
            Toast.makeText(getContext(), R.string.read_agreement, Toast.LENGTH_SHORT).show();
        } else {
            if (label != null && label.getLabelId() == 18001){
                final int locationWay = PrefsUtils.getInt(getContext(), "fenravo_prefs", "set_location_way", 0);
                Logger.d("contributeJoke locationWay:" + locationWay);
                // The preference defaults to 0. With value 0 or 2 and no coarse location
                // permission, the first submit asks BaseActivity for location and returns without
                // posting, and the next submit goes ahead.
                if (locationWay == 0 || locationWay == 2) {
                    String[] coarsePermission = new String[]{Manifest.permission.ACCESS_COARSE_LOCATION};
                    boolean hasPermission = EasyPermissions.hasPermissions(getContext(), coarsePermission);
                    if (!locationRequested && !hasPermission){
                        Logger.d("contributeJoke requestGpsLocation:");
                        ((BaseActivity)getActivity()).requestLocation();
                        locationRequested = true;
                        return;
                    }
                }
            }

            InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            // Uses fenravoItemLayout's window token to hide the keyboard before any upload dialog
            // appears.
            imm.hideSoftInputFromWindow(fenravoItemLayout.getWindowToken(), 0);
            if (mediaAdapter.getMediaPaths().size() > 0){
                // With media, posting waits for the whole upload chain, which calls commitJoke
                // itself after the last file.
                checkFileSizeAndUpload(mediaAdapter.getMediaPaths());
            } else {
                commitJoke();
            }
        }
    }

    /**
     * The local Joke from toJoke becomes the current item, and the screen moves to FenravoActivity
     * as soon as the request is started, without waiting for the server. The response, when it
     * arrives, is saved with the author fields filled in; a failure is shown as a toast.
     */
    void commitJoke(){
        final FenravoItemVo joke = buildFenravoItemVo();
        if (joke != null){
            // Needs an account id above 0, even though submit has already checked for a
            // third-party login.
            if (SocialManager2.getInstance().getAccountId() <= 0){
                Toast.makeText(getContext(), R.string.fenravo_need_login, Toast.LENGTH_SHORT).show();
            } else {
                if (!agreedAnnouncement){
                    // Saving the flag here means the agreement row is not shown on later visits.
                    PrefsUtils.putBoolean(getContext(), "fenravo_prefs", "agree_announcement", true);
                }
                // Stops further edits, because the summary has already been copied into the post.
                summaryEdit.setEnabled(false);
                Logger.d("commitJoke uploadJoke");
                App.getInstance().getDataStore().uploadJoke(joke).observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<Object>() {
                    @Override
                    public void onCompleted() {
                        unsubscribe();
                    }

                    @Override
                    public void onError(Throwable e) {
                        Logger.d(e);
                        // The screen may be gone by now, so the app tells the user.
                        Toast.makeText(App.getInstance(), R.string.send_fail, Toast.LENGTH_SHORT).show();
                        unsubscribe();
                    }

                    @Override
                    public void onNext(Object o) {
                        final Joke joke = (Joke) o;
                        Logger.d("onNext" + joke);
                        // A post the server refused comes back as an empty Joke, with id 0.
                        if (joke.getFenravoIdValue() == 0) {
                            onError(new IllegalStateException("post refused"));
                            return;
                        }

                        // The server-assigned id becomes the current item id, replacing the local
                        // Joke set below, which has no id.
                        FenravoUtils.setCurrentItemId(joke.getFenravoIdValue());
                        List<Joke> jokes = new ArrayList<>();
                        UserInfo user = SocialManager2.getInstance().getUserInfo();
                        joke.setAuthorName(user.getNickName());
                        joke.setAuthorIcon(user.getUserImage());
                        joke.setAuthorIconNew(user.getUserImageNew());
                        jokes.add(joke);
                        App.getInstance().getDataStore().saveJokes(jokes, String.valueOf(0));
                    }
                });

                // The local copy from toJoke is set as the current item and this activity finishes
                // straight away, while the upload request above keeps running.
                FenravoUtils.setCurrentItem(toJoke(joke));
                Logger.d("jump to Hot Tab");
                Intent oIntent = new Intent(getContext(), FenravoActivity.class);
                oIntent.putExtra("enter_mode", 4);
                startActivity(oIntent);
                getActivity().finish();
            }
        }
    }


    /**
     * Copies the post into a Joke, storing numbers as strings and taking the author's name and
     * icons from the current user. Media fields are copied only when there are upload results, and
     * the "New" URLs point at the first local file path instead of a server URL.
     */
    Joke toJoke(FenravoItemVo itemVo){
        Joke joke = new Joke();
        joke.setFenravoType(String.valueOf(itemVo.getFenravoType()));
        joke.setAuthorId(String.valueOf(itemVo.getAuthorId()));

        UserInfo user = SocialManager2.getInstance().getUserInfo();
        joke.setAuthorName(user.getNickName());
        joke.setAuthorIcon(user.getUserImage());
        joke.setAuthorIconNew(user.getUserImageNew());

        joke.setAnonymous(itemVo.getIsAnonymous());
        joke.setSummary(itemVo.getSummary());

        if (uploadFileInfos.size() > 0){
            Logger.d("readFromJokeVo getMediaUrl:" + itemVo.getMediaUrl());
            joke.setMediaUrl(itemVo.getMediaUrl());
            joke.setWidth(String.valueOf(itemVo.getWidth()));
            joke.setHeight(String.valueOf(itemVo.getHeight()));
            joke.setMediaPreviewUrl(itemVo.getMediaPreviewUrl());

            if (mediaAdapter.getMediaPaths().size() > 0){
                joke.setMediaPreviewUrlNew(mediaAdapter.getMediaPaths().get(0));
                joke.setMediaUrlNew(mediaAdapter.getMediaPaths().get(0));
            }

            joke.setParam(itemVo.getParam());
        }

        Logger.d("readFromJokeVo param:" + itemVo.getParam());

        // Wraps the current label as a one-element Label2 list, the same single label sent in the
        // post.
        if (label != null && label.getLabelId() > 0) {
            List<Label2> labels = new ArrayList<>();
            Label2 label3 = new Label2();
            label3.setLabelId(label.getLabelId());
            label3.setLabelName(label.getLabelName());
            labels.add(label3);
            joke.setLabels(labels);
        }

        return joke;
    }

    /**
     * Resets the form to its empty state: results, item and photoEditStatus are cleared, the
     * summary is enabled, and the hint and upload buttons follow the same label 12015 rule as
     * initViews. All media views, the share area and the agreement row are hidden.
     */
    void showInitView(){
        Logger.d("showInitView");
        fenravoItemLayout.setVisibility(View.VISIBLE);
        uploadFileInfos.clear();
        fenravoItem = null;
        photoEditStatus = 0;

        summaryEdit.getText().clear();
        summaryEdit.setEnabled(true);
        summaryEdit.setVisibility(View.VISIBLE);

        if (label != null && label.getLabelId() == 12015){
            summaryEdit.setHint(R.string.contribute_secret_hint);
            uploadActionGroup.setVisibility(View.GONE);
        } else {
            summaryEdit.setHint(R.string.contribute_hint);
            uploadActionGroup.setVisibility(View.VISIBLE);
        }

        mediaAdapter.clearMedia();
        mediaRecycler.setVisibility(View.GONE);
        youtubePreview.setVisibility(View.GONE);
        contributeLayout.setVisibility(View.GONE);

        agreementLayout.setVisibility(View.GONE);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Closing any dialog that has this fragment as its listener also finishes the host
        // activity.
        getActivity().finish();
    }

    @Override
    public void onProgress(final long bytesWritten, final long totalSize) {
        // Converts bytes to a percentage and halves it, so 512 of 1024 bytes gives 50, which
        // becomes 25 on the bar. When the request body is fully written, updateProgress takes the
        // bar on from 50.
        int progress = (int) (100 * bytesWritten / totalSize);
        // the upload fills the first half of the progress bar
        int halfProgress = progress / 2;
        if (progress == 100) {
            updateProgress(halfProgress);
        }
        // Pushes a value only when it differs from the last one, so repeated callbacks at the same
        // percentage do not redraw the dialog.
        if (uploadDialog != null && halfProgress != lastProgress) {
            uploadDialog.setProgress(halfProgress);
            uploadDialog.setMax(100);
            lastProgress = halfProgress;
        }
    }

    /**
     * Moves the bar one step per delayed main-thread emission, with a delay of progress minus 20
     * ms. Starting at 50, steps 50 to 100 wait 30 to 80 ms each, about 2.8 seconds in total, and
     * the call for 101 returns at once.
     */
    private void updateProgress(final int progress) {
        if (progress > 100) {
            return;
        }

        Observable<String> observable = Observable.just("");
        observable.delay(progress + 30 - 50, TimeUnit.MILLISECONDS).observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<String>() {
            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
            }

            @Override
            public void onNext(String s) {
                if (uploadDialog != null && progress != lastProgress) {
                    uploadDialog.setProgress(progress);
                    uploadDialog.setMax(100);
                    lastProgress = progress;
                }
                updateProgress(progress + 1);
            }
        });
    }

    /**
     * Requires fenravoItem to be non-null, since its id, summary, preview URL and title are read
     * directly; the invite link ends with the item's id.
     */
    private void shareTo(View view, int type) {
        ShareInfo info = new ShareInfo();
        info.setFenravoID(fenravoItem.fenravoId);
        info.setContent(getContext().getString(R.string.share_header) + fenravoItem.summary);
        info.setImageUrl(fenravoItem.previewUrlExcludingBpg);
        info.setTitle(fenravoItem.title);
        String url = "http://www.contrib-app.example/invite.html?fenravo_id=" + fenravoItem.fenravoId;
        info.setUrl(url);
        SocialManager2.getInstance().share(getActivity(), type, info);
    }

    /**
     * Edit mode puts the cursor in the summary, ready for typing.
     */
    public void enterEditMode() {
        summaryEdit.requestFocus();
    }

    /**
     * The same three types have size limits in checkFileSizeAndUpload and are treated as file
     * paths in applyFenravoInfo.
     */
    public boolean isMediaType(int fenravoType){
        return fenravoType == 2
                || fenravoType == 3
                || fenravoType == 5;
    }

}
