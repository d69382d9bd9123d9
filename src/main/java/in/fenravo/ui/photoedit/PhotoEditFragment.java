/*
 * Runs a photo editor: it takes the photo path from the host activity's intent, waits until the
 * content area has a height, decodes the photo scaled against that height and shows it in a
 * PhotoEditView inside a scroll view. A child pager of template fragments calls back into
 * onTempletClick and onStickerSelect. These add a text sticker on the photo, show top or bottom
 * caption boxes, or add an image sticker. The editMode field drives which edit boxes, color bars
 * and keyboard target are used, and the shared text field carries the caption from one mode to the
 * next. OK captures the whole photo layout as a JPEG and returns its path and a status flag to the
 * calling activity; cancel just finishes.
 */
package in.fenravo.ui.photoedit;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Toast;

import com.orhanobut.logger.Logger;

import in.fenravo.R;
import in.fenravo.base.BaseFragment;
import in.fenravo.data.network.entity.MediaItem;
import in.fenravo.utils.AppConstants;
import in.fenravo.utils.AppUtils;
import in.fenravo.utils.ImageLoader;
import in.fenravo.utils.StoragePaths;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.concurrent.TimeUnit;

import rx.Subscriber;

/**
 * Text modes used below: -1 before any choice, 0 text sticker on the photo, 1 top box only, 2
 * bottom box only, 3 top and bottom boxes, 4 bottom box beside a side image, 5 image sticker.
 */
public class PhotoEditFragment extends BaseFragment implements View.OnClickListener, View.OnTouchListener {
    private String photoPath;
    private PhotoLoader stickerFactory;
    private PhotoEditView operateView;
    private View contentLayout;
    private LinearLayout allPhotoLayout, photoLayout;
    private ScrollView photoScroll;
    private ImageView cancelButton;
    private TabLayout modeTabs;
    private ViewPager modePager;
    private PhotoTempletPagerAdapter pagerAdapter;
    private EditText topText, bottomText;
    private View bottomGroup;
    private ImageView bottomLeftImage, bottomRightImage;
    private View textColorBar, textBgColorBar;
    private Bitmap photoBitmap;
    /**
     * editMode starts at -1, which saveEdit treats as nothing edited; photoHeight is the measured
     * content height used for decoding; colorBarMax is the color bar length in pixels;
     * waitedMillis adds 10 per layout retry.
     */
    private int editMode = -1, photoHeight, colorBarMax, waitedMillis;
    private InputMethodManager inputMethodManager;
    /**
     * Starts empty and is shared by every text mode, so a caption typed in one mode is carried
     * into the next.
     */
    private String text = "";
    public PhotoEditFragment() {
    }

    public static PhotoEditFragment newInstance() {
        return new PhotoEditFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read from the activity intent rather than fragment arguments, then handed to the pager
        // adapter so the child template fragments get the same path.
        photoPath = getActivity().getIntent().getStringExtra("photo_path");
        inputMethodManager = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        Logger.d((Object) ("onCreate photoPath:" + photoPath));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View contentView = inflater.inflate(R.layout.fragment_photo_edit, container, false);
        initViews(contentView);
        return contentView;
    }

    private void initViews(View contentView) {
        contentView.findViewById(R.id.btn_ok).setOnClickListener(this);
        cancelButton = contentView.findViewById(R.id.btn_cancel);
        cancelButton.setOnClickListener(this);
        modeTabs = contentView.findViewById(R.id.tab_modes);
        modePager = contentView.findViewById(R.id.text_mode_pager);
        // Uses the child fragment manager so each PhotoTempletFragment's getParentFragment returns
        // this fragment.
        pagerAdapter = new PhotoTempletPagerAdapter(getChildFragmentManager(), photoPath);
        modePager.setAdapter(pagerAdapter);
        modeTabs.setupWithViewPager(modePager);
        modePager.setCurrentItem(1);

        contentLayout = contentView.findViewById(R.id.content_layout);
        allPhotoLayout = contentView.findViewById(R.id.all_photo_layout);
        photoLayout = contentView.findViewById(R.id.photo_layout);
        photoScroll = contentView.findViewById(R.id.scroll_photo);
        topText = contentView.findViewById(R.id.top_text);
        topText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The top box exists only in modes 1 and 3, which both allow a background color,
                // so both color bars follow whether the text is empty.
                text = s.toString();
                textColorBar.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
                textBgColorBar.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
            }
        });
        bottomText = contentView.findViewById(R.id.bottom_text);
        bottomText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                text = s.toString();
                textColorBar.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
                // The background bar is shown from the bottom box only in mode 2; in modes 3 and 4
                // showPhotoBottomUI decides it and bottom typing leaves it alone.
                if (editMode == 2) {
                    textBgColorBar.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
                }
            }
        });
        bottomGroup = contentView.findViewById(R.id.bottom_group);
        bottomLeftImage = contentView.findViewById(R.id.bottom_left_image);
        bottomRightImage = contentView.findViewById(R.id.bottom_right_image);

        textColorBar = contentView.findViewById(R.id.text_color_bar);
        textColorBar.setOnTouchListener(this);
        textBgColorBar = contentView.findViewById(R.id.text_bg_color_bar);
        textBgColorBar.setOnTouchListener(this);
        // colorForPosition maps a touch y from 0 to this value onto its color sequence.
        colorBarMax = AppUtils.dpToPx(220f);

        stickerFactory = new PhotoLoader(getActivity());
        // Called from onCreateView, before the first layout, so the first check usually sees a
        // height of 0 and schedules a retry.
        loadWhenLaidOut();
    }

    // 布局完成前每10ms重试一次，直到拿到内容区域高度
    private void loadWhenLaidOut() {
        if (contentLayout.getHeight() == 0) {
            // About 100 tries of 10 ms each; once waitedMillis reaches 1000 no further retry is
            // scheduled and the photo is not loaded.
            if (waitedMillis < 1000) {
                rx.Observable.just("")
                        .delay(10L, TimeUnit.MILLISECONDS)
                        .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                        .subscribe(new Subscriber() {
                            @Override
                            public void onNext(Object o) {
                                // Runs on the main thread, so reading the layout height in
                                // loadWhenLaidOut is done on the UI thread.
                                retryLoad((String) o);
                            }

                            @Override
                            public void onError(Throwable e) {

                            }

                            @Override
                            public void onCompleted() {
                            }

                            public void retryLoad(String message) {
                                loadWhenLaidOut();
                            }
                        });
            }
            waitedMillis += 10;
        } else {
            // The measured height is the decode target, so the photo fits the area available to
            // it.
            photoHeight = contentLayout.getHeight();
            fillPhotoContent();
        }
    }

    private void fillPhotoContent() {
        try { //用try预防OOM崩溃
            photoBitmap = stickerFactory.decodeScaled(photoPath, photoHeight);
        } catch (OutOfMemoryError ex) {
            Logger.e(ex, "");
            photoBitmap = null;
        }
        Logger.d((Object) ("fillPhotoContent cacheBmp:" + photoBitmap));
        // A null result from the decoder or an OutOfMemoryError both end here: the activity
        // returns the original path with status 0.
        if (photoBitmap == null) {
            Toast.makeText(getContext(), "Picture decode fail!", Toast.LENGTH_SHORT).show();
            returnPathAndFinish(photoPath, 0);
        } else {
            operateView = new PhotoEditView(getContext(), photoBitmap);
            // The view is sized to the decoded bitmap's pixel size, so the scroll view scrolls
            // when the photo is taller than the visible area.
            LinearLayout.LayoutParams photoLP = new LinearLayout.LayoutParams(
                    photoBitmap.getWidth(), photoBitmap.getHeight());
            operateView.setLayoutParams(photoLP);
            operateView.setParentScrollView(photoScroll);
            photoLayout.addView(operateView);
            operateView.setMultiAdd(true);
        }
    }

    /**
     * Entry point used by PhotoTempletFragment when a template in one of its pages is tapped.
     */
    void onTempletClick(MediaItem templet) {
        Logger.d((Object) ("onPhotoTempletClick type:" + templet.getType()));
        handleTempletClick(templet);
    }

    void handleTempletClick(MediaItem templet) {
        // Type 2 templates carry a text mode: 0 adds a text sticker, any other value lays out
        // caption boxes. Type 1 templates show a side image next to the bottom box in mode 4.
        // Other types are ignored.
        if (templet.getType() == 2) {
            int mode = templet.getMode();
            Logger.d((Object) ("onPhotoTempletClick mode:" + mode));
            if (mode == 0) { //比较紧凑的紧贴图框内部，使用编辑框输入
                updateInsideModeText();
            } else {
                showPhotoBottomUI(mode);
            }
        } else if (templet.getType() == 1) {
            //贴纸款式选择
            ImageLoader.loadBitmap(getContext(), templet.getSide() == 1 ? bottomLeftImage : bottomRightImage, templet.getUrl(), null, 0);
            // Side 1 shows the left image and side 2 the right one; any other side hides both,
            // although the image was still loaded into the right view.
            bottomLeftImage.setVisibility(templet.getSide() == 1 ? View.VISIBLE : View.GONE);
            bottomRightImage.setVisibility(templet.getSide() == 2 ? View.VISIBLE : View.GONE);
            showPhotoBottomUI(4);
        }
    }

    /**
     * Called with a non-null bitmap only, because PhotoTempletFragment drops null ones; both color
     * bars are hidden because image stickers take no color.
     */
    void onStickerSelect(Bitmap bitmap) {
        Logger.d((Object) ("onPhotoStickSelect bitmap:" + bitmap));
        textColorBar.setVisibility(View.GONE);
        textBgColorBar.setVisibility(View.GONE);
        addImageSticker(bitmap);
    }

    private void updateInsideModeText() {
        Logger.d((Object) ("updateInsideModeText editMode:" + editMode + " text:" + text));
        // Runs when entering mode 0 from another mode or when no text exists yet. Picking mode 0
        // again while text "hi" is already a sticker does nothing.
        if (editMode != 0 || text.isEmpty()) { //首次选择内部模式或从其他模式切换过来
            if (text.isEmpty()) {
                showTextInputDialog("");
            } else { //从其他模式切换过来
                hideKeyboard();
            }
            // Set before the dialog can be confirmed, because its onConfirm acts only when
            // editMode is 0.
            editMode = 0;
            addTextSticker(text);
            textColorBar.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
            textBgColorBar.setVisibility(View.GONE);
            topText.setVisibility(View.GONE);
            bottomGroup.setVisibility(View.GONE);
        }
    }

    /**
     * Switches to a caption-box mode; the text is moved out of the photo's text stickers into the
     * edit boxes.
     */
    private void showPhotoBottomUI(int mode) {
        this.editMode = mode;
        operateView.removeTextStickers();
        if (editMode == 1 || editMode == 3) {
            // setText fires the TextWatcher above, which updates text and the color bars the same
            // way as typing.
            topText.setText(text);
        } else if (editMode >= 2) {
            bottomText.setText(text);
        }
        focusEditText();
        // Scrolls to the top when the caption goes in the top box (modes 1 and 3), otherwise to
        // the bottom where the bottom box sits.
        photoScroll.fullScroll(editMode == 1 || editMode == 3 ?
                ScrollView.FOCUS_UP : ScrollView.FOCUS_DOWN);

        Logger.d((Object) ("showPhotoBottomUI editText:" + text));

        textColorBar.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
        if (editMode == 1 || editMode == 2
                || editMode == 3) {
            textBgColorBar.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
        } else {
            textBgColorBar.setVisibility(View.GONE);
        }

        topText.setVisibility(editMode == 1 || editMode == 3 ?
                View.VISIBLE : View.GONE);
        // Trace: mode 1 shows only the top box, mode 2 only the bottom group, mode 3 both, mode 4
        // the bottom group with its side image.
        bottomGroup.setVisibility(editMode == 1 || editMode == 0 ?
                View.GONE : View.VISIBLE);
        // Modes 3 and 4 always reset the bottom background to white, replacing any color chosen
        // earlier; mode 2 keeps it.
        if (editMode > 2) {
            bottomGroup.setBackgroundColor(Color.WHITE);
        }
        // Only mode 4 keeps a side image; handleTempletClick has already chosen which side is
        // visible before calling this.
        if (editMode != 4) {
            bottomLeftImage.setVisibility(View.GONE);
            bottomRightImage.setVisibility(View.GONE);
        }
    }

    /**
     * Waits 100 ms on the main thread before focusing, after the visibility changes made by
     * showPhotoBottomUI, and then forces the soft keyboard open.
     */
    private void focusEditText() {
        rx.Observable.just("")
                .delay(100L, TimeUnit.MILLISECONDS)
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new Subscriber() {
                    @Override
                    public void onNext(Object o) {
                        focusInput((String) o);
                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onCompleted() {

                    }

                    public void focusInput(String message) {
                        // editMode is read when the delay ends, so a mode change within those 100
                        // ms moves focus to the newer mode's box.
                        if (editMode == 1 || editMode == 3) {
                            topText.requestFocus();
                            // Puts the cursor after the existing text so typing appends to the
                            // caption.
                            topText.setSelection(topText.getText().length());
                            inputMethodManager.showSoftInput(topText, InputMethodManager.SHOW_FORCED);
                        } else {
                            bottomText.requestFocus();
                            bottomText.setSelection(bottomText.getText().length());
                            inputMethodManager.showSoftInput(bottomText, InputMethodManager.SHOW_FORCED);
                        }
                    }
                });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_cancel: {
                // Finishes without setting a result, so the caller gets the activity's default
                // result and no path.
                getActivity().finish();
            }
            break;
            case R.id.btn_ok: {
                saveEdit();
                break;
            }
        }
    }

    /**
     * An empty initialText means a new sticker will be added; a non-empty one edits the existing
     * sticker, as after a double tap.
     */
    private void showTextInputDialog(final String initialText) {
        final TextEditDialog dialog = new TextEditDialog(getContext());
        if (!initialText.isEmpty()) {
            dialog.setText(initialText);
        }
        dialog.setListener(new TextEditDialog.TextEditListener() {
            @Override
            public void onTextChanged(String text) {
            }

            @Override
            public void onConfirm(String text) {
                // Confirmation is ignored outside mode 0, because the other modes edit text in the
                // boxes instead.
                if (editMode == 0) { //内部模式直接添加文字
                    if (!initialText.isEmpty()) {
                        operateView.setText(text);
                        PhotoEditFragment.this.text = text;
                    } else {
                        addTextSticker(text);
                    }
                }
            }
        });
        dialog.show();
    }

    /**
     * Creates a text sticker and adds it to the photo, installing the listener that ties the
     * sticker back to this fragment. text and the color bar are updated even when the factory
     * returns null.
     */
    private void addTextSticker(String text) {
        TextBitmap tb = stickerFactory.createTextSticker(text, this.operateView, 5, 150, 100);
        if (tb != null) {
            tb.refresh(); //只有调用refresh才会把文字叠加到贴纸上
            this.operateView.addSticker(tb);
            // A double tap on the sticker reopens the dialog with the current text, which then
            // edits that sticker in place.
            this.operateView.setOnListener(new PhotoEditView.OnPhotoEditListener() {
                @Override
                public void onTextDoubleTap(TextBitmap sticker) {
                    showTextInputDialog(PhotoEditFragment.this.text);
                }

                @Override
                public void onEditingChanged(boolean isEditing) {
                    // The color bar is hidden while a sticker is being edited and shown again
                    // afterwards.
                    textColorBar.setVisibility(isEditing ? View.GONE : View.VISIBLE);
                }

                @Override
                public void onTextDeleted(TextBitmap textBitmap) {
                    // Clearing text makes saveEdit treat mode 0 as having nothing to save.
                    PhotoEditFragment.this.text = "";
                    textColorBar.setVisibility(View.GONE);
                }
            });
        }
        this.text = text;
        textColorBar.setVisibility(this.text.isEmpty() ? View.GONE : View.VISIBLE);
    }

    /**
     * Switches to mode 5 and adds the bitmap as a sticker, with a listener that ignores every
     * callback.
     */
    private void addImageSticker(Bitmap bitmap) {
        editMode = 5;
        Sticker sticker = stickerFactory.createImageSticker(bitmap, this.operateView, 5, 100, 100);
        if (sticker != null) {
            this.operateView.addSticker(sticker);
            this.operateView.setOnListener(new PhotoEditView.OnPhotoEditListener() {
                @Override
                public void onTextDoubleTap(TextBitmap sticker) {
                }

                @Override
                public void onEditingChanged(boolean isEditing) {
                }

                @Override
                public void onTextDeleted(TextBitmap textBitmap) {
                }
            });
        }
    }

    /**
     * Result rules: no mode chosen, or mode 0 with empty text, returns the original path with
     * status 0. Modes 1 to 4 with both boxes empty show a tip and stay open. Otherwise the layout
     * is captured and saved with status 1, falling back to the original path with status 0 only
     * when saving returns null.
     */
    private void saveEdit() {
        // operateView is null until the photo has been decoded, so a tap before then only logs and
        // the screen stays open.
        if (operateView == null) {
            Logger.e("btnSave error! operateView null");
        } else {
            String path = photoPath;
            int status = 0;

            Logger.d((Object) ("btnSave editMode:" + editMode + " photoPath:" + photoPath));

            if (editMode != -1 && !(editMode == 0 && text.isEmpty())) {
                if ((editMode == 1 || editMode == 3 ||
                        editMode == 2 || editMode == 4)
                        && topText.getText().toString().isEmpty() && bottomText.getText().toString().isEmpty()) {
                    Toast.makeText(getContext(), R.string.no_input_tips, Toast.LENGTH_SHORT).show();
                    return;
                }
                // Cursors, focus and sticker selection are cleared before capture, so the picture
                // is drawn without them.
                topText.setCursorVisible(false);
                topText.clearFocus();
                bottomText.setCursorVisible(false);
                bottomText.clearFocus();
                operateView.deselectAll();
                Bitmap bitmap = captureView(allPhotoLayout);
                if (bitmap != null) {
                    path = saveBitmap(bitmap);
                    bitmap.recycle();
                }
                // Status stays 1 when capture returned null, because path then still holds the
                // original photo path.
                status = 1;
                if (path == null) {
                    path = photoPath;
                    status = 0;
                }
            }
            returnPathAndFinish(path, status);
        }
    }

    /**
     * Always reports RESULT_OK; the caller tells edited from unedited by photo_edit_status, 1 or
     * 0.
     */
    private void returnPathAndFinish(String photoPath, int status) {
        Logger.d((Object) ("setPathAndFinish path:" + photoPath));
        Intent intent = new Intent();
        intent.putExtra("photo_path", photoPath);
        intent.putExtra("photo_edit_status", status);
        getActivity().setResult(Activity.RESULT_OK, intent);
        getActivity().finish();
    }

    /**
     * Draws the view into a new bitmap of the view's current size. A failure such as a zero width
     * or height, for which createBitmap throws, is logged and returns null.
     */
    public Bitmap captureView(View view) {
        Bitmap bitmapCapture = null;
        try {
            bitmapCapture = Bitmap.createBitmap(view.getWidth(), view.getHeight(),
                    AppConstants.bitmapConfig);
            if (null != bitmapCapture) {
                Canvas canvasCapture = new Canvas(bitmapCapture);
                view.draw(canvasCapture);
            }
        } catch (Exception ex) {
            Logger.e(ex, "");
        }
        return bitmapCapture;
    }

    public String saveBitmap(Bitmap b) {
        String path = null;
        // mkdir creates only the last directory level and its result is not checked; a failure
        // shows up as an IOException when the file is opened.
        File fileCapture = new File(StoragePaths.publicFenravoDir);
        if (!fileCapture.exists())
            fileCapture.mkdir();
        // Named by seconds since the epoch, so two saves in the same second write to the same file
        // name.
        fileCapture = new File(StoragePaths.publicFenravoDir + "/"
                + System.currentTimeMillis() / 1000 + ".jpg");
        FileOutputStream fileout;
        try {
            fileout = new FileOutputStream(fileCapture);
            // JPEG at quality 90; the stream is flushed and closed only when compress reports
            // success, but the path is returned either way.
            if (b.compress(Bitmap.CompressFormat.JPEG, 90, fileout)) {
                fileout.flush();
                fileout.close();
            }
            path = fileCapture.getAbsolutePath();

        } catch (IOException e) {
            e.printStackTrace();
        }

        return path;
    }

    /**
     * Down, move and up on a bar all pick the color under the finger. The text bar colors the
     * sticker in mode 0, the top box in 1, both boxes in 3 and the bottom box in 2, 4 and 5. The
     * background bar acts only in modes 1 to 3.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (v.getId() == R.id.text_color_bar) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                case MotionEvent.ACTION_MOVE:
                case MotionEvent.ACTION_UP:
                    float y = event.getY();
                    int colorValue = colorForPosition(y);
                    if (editMode == 0 && operateView != null) {
                        operateView.setTextColor(colorValue);
                    } else if (editMode == 1) {
                        topText.setTextColor(colorValue);
                    } else if (editMode == 3) {
                        topText.setTextColor(colorValue);
                        bottomText.setTextColor(colorValue);
                    } else if (editMode >= 2) {
                        bottomText.setTextColor(colorValue);
                    }
                    break;
            }
        } else if (v.getId() == R.id.text_bg_color_bar) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                case MotionEvent.ACTION_MOVE:
                case MotionEvent.ACTION_UP:
                    float y = event.getY();
                    int colorValue = colorForPosition(y);
                    if (editMode == 1) {
                        topText.setBackgroundColor(colorValue);
                    } else if (editMode == 2) {
                        bottomGroup.setBackgroundColor(colorValue);
                    } else if (editMode == 3) {
                        topText.setBackgroundColor(colorValue);
                        bottomGroup.setBackgroundColor(colorValue);
                    }
                    break;
            }
        }
        return false;
    }

    // 颜色条上的位置转颜色：黑→白→红→黄→绿→青→蓝→品红→红
    private int colorForPosition(float pos) {
        if (pos <= 0) {
            return 0xFF000000;
        } else if (pos >= colorBarMax) {
            return 0xFFFF0000;
        }
        float colorPart = colorBarMax / 8f;
        if (pos <= colorPart) {
            int value = (int) (pos / colorPart * 0xFF);
            return 0xFF000000 | (value << 16) | (value << 8) | value;
        } else if (pos <= colorPart * 2f) {
            int value = 0xFF - (int) ((pos - colorPart) / colorPart * 0xFF);
            return 0xFFFF0000 | (value << 8) | value;
        } else if (pos <= colorPart * 3f) {
            int greenValue = (int) ((pos - colorPart * 2f) / colorPart * 0xFF);
            return 0xFFFF0000 | (greenValue << 8);
        } else if (pos <= colorPart * 4f) {
            int redValue = 0xFF - (int) ((pos - colorPart * 3f) / colorPart * 0xFF);
            return 0xFF000000 | (redValue << 16) | 0xFF00;
        } else if (pos <= colorPart * 5f) {
            int blueValue = (int) ((pos - colorPart * 4f) / colorPart * 0xFF);
            return 0xFF00FF00 | blueValue;
        } else if (pos <= colorPart * 6f) {
            int greenValue = 0xFF - (int) ((pos - colorPart * 5f) / colorPart * 0xFF);
            return 0xFF000000 | (greenValue << 8) | 0xFF;
        } else if (pos <= colorPart * 7f) {
            int redValue = (int) ((pos - colorPart * 6f) / colorPart * 0xFF);
            return 0xFF000000 | (redValue << 16) | 0xFF;
        } else {
            int blueValue = 0xFF - (int) ((pos - colorPart * 7f) / colorPart * 0xFF);
            return 0xFF000000 | (0xFF << 16) | blueValue;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Closes the keyboard when the screen pauses; modes -1 and 0 have no edit box, so nothing
        // is hidden then.
        hideKeyboard();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Recycles the decoded photo, which was also handed to PhotoEditView, and drops the
        // reference.
        if (photoBitmap != null) {
            photoBitmap.recycle();
            photoBitmap = null;
        }
    }

    private void hideKeyboard() {
        if (editMode == 1) {
            inputMethodManager.hideSoftInputFromWindow(topText.getWindowToken(), 0);
        } else if (editMode >= 2) {
            inputMethodManager.hideSoftInputFromWindow(bottomText.getWindowToken(), 0);
        }
    }
}
