/*
 * A profile-card dialog that shares an invite image made from the card. The constructor accepts
 * only an Activity, inflates the layout and wires the share and close buttons. bindUser then fills
 * the card from an Account and loads the avatar, whose bitmap is also blurred into the header
 * background. Tapping share snapshots the header view, writes it to a JPEG and builds an invite
 * message. The message carries either the stored invite URL or a store link with the account id,
 * and both go to the share helper before the dialog closes.
 */
package in.fenravo.social;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.orhanobut.logger.Logger;

import in.fenravo.R;
import in.fenravo.bean.UserInfo;
import in.fenravo.data.network.entity.Account;
import in.fenravo.utils.AppConstants;
import in.fenravo.utils.AppUtils;
import in.fenravo.utils.ImageLoader;
import in.fenravo.utils.StoragePaths;
import in.fenravo.widget.CircleImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class InviteDialog extends Dialog implements View.OnClickListener {
    /**
     * Holds the last non-null Account passed to bindUser and stays null until then.
     */
    private Account profile;

    private View headerGroup;
    private View closeButton;
    private CircleImageView userIcon;
    private ImageView verifiedIcon;
    private TextView nameText;
    private ImageView genderIcon;
    private TextView followsCountText;
    private TextView fansCountText;
    private TextView creditCountText;
    private TextView signatureText;

    private View whatsappButton;
    /**
     * Set only when the avatar load delivers a Bitmap.
     */
    private Bitmap headerBitmap;
    private Activity activity;

    public InviteDialog(Context context) {
        this(context, R.style.DialogTheme);
    }

    /**
     * Any non-Activity context throws at once, so callers must pass an Activity. Views are found
     * and wired here, so bindUser can be called right after construction.
     */
    public InviteDialog(Context context, int theme) {
        super(context, theme);
        if (context instanceof Activity) {
            activity = (Activity) context;
        } else {
            throw new RuntimeException("param context must be a activity, otherwise login callback do not work");
        }
        initViews();
    }

    private void initViews() {
        setContentView(R.layout.dialog_invite);

        headerGroup = findViewById(R.id.user_header_group);
        userIcon = findViewById(R.id.user_icon);
        verifiedIcon = findViewById(R.id.user_verified);
        nameText = findViewById(R.id.user_head_name);
        genderIcon = findViewById(R.id.user_gender);
        userIcon = findViewById(R.id.user_icon);
        fansCountText = findViewById(R.id.fans_count);
        followsCountText = findViewById(R.id.follows_count);
        creditCountText = findViewById(R.id.credit_count);
        signatureText = findViewById(R.id.user_signature);
        whatsappButton = findViewById(R.id.invite_by_whatsapp);
        closeButton = findViewById(R.id.invite_close);

        whatsappButton.setOnClickListener(this);
        closeButton.setOnClickListener(this);
    }

    /**
     * A null profile returns at once and leaves whatever the card showed before.
     */
    public void bindUser(Account profile) {
        if (profile == null) {
            return;
        }
        this.profile = profile;
        loadHeader(this.profile.getUserImage());

        nameText.setText(this.profile.getNickName());
        fansCountText.setText(String.valueOf(this.profile.getFans()));
        followsCountText.setText(String.valueOf(this.profile.getFollows()));
        creditCountText.setText(String.valueOf(this.profile.getIntegral()));

        // The verified badge is only ever made visible here. Its starting visibility comes from
        // the layout.
        if (AppConstants.isVerified(this.profile.getIsVerified())) {
            verifiedIcon.setVisibility(View.VISIBLE);
        }
        String signature = this.profile.getSignature();
        // A null or empty signature makes the view GONE, so it takes no space, rather than showing
        // empty text.
        if (!TextUtils.isEmpty(signature)) {
            signatureText.setText(this.profile.getSignature());
            signatureText.setVisibility(View.VISIBLE);
        } else {
            signatureText.setVisibility(View.GONE);
        }

        // 1 and 0 pick the two gender drawables, and any other value, for example -1 or 2, picks
        // the secret icon.
        int gender = this.profile.getGender();
        if (gender == 1) {
            genderIcon.setImageResource(R.drawable.ic_male);
        } else if (gender == 0) {
            genderIcon.setImageResource(R.drawable.ic_female);
        } else {
            genderIcon.setImageResource(R.drawable.ic_gender_secret);
        }
    }

    private void loadHeader(String url) {
        // With no URL there is no network load: the header gets the default colour and the avatar
        // gets the visitor icon.
        if (TextUtils.isEmpty(url)) {
            headerGroup.setBackgroundColor(getContext().getResources().getColor(R.color.default_header_bg_color));
            userIcon.setImageResource(R.drawable.ic_visitor_user_icon);
            return;
        }
        // The visitor icon resource is passed as the last argument of the loader call.
        ImageLoader.loadBitmap(getContext(), userIcon, url, new ImageLoader.ImageCallback() {
            @Override
            public void onImageReady(Rect rect, Object resource) {
                Logger.d((Object) ("loadSucessed  resource:" + resource));
                // Only a Bitmap result is blurred into the header, so any other resource type
                // leaves the header background as it was.
                if (resource instanceof Bitmap) {
                    headerBitmap = (Bitmap) resource;
                    AppUtils.setBlurredBackground(headerGroup, (Bitmap) resource);
                }
            }

            @Override
            public void onImageFailed() {
                Logger.d((Object) "loadFail:");
                // On failure only the header colour is reset. The avatar is left to whatever the
                // loader shows.
                headerGroup.setBackgroundColor(getContext().getResources().getColor(R.color.default_header_bg_color));
            }
        }, R.drawable.ic_visitor_user_icon);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.invite_by_whatsapp:
                // The dialog closes right after the share starts, whatever the share's outcome.
                inviteByWhatsApp();
                dismiss();
                break;
            case R.id.invite_close:
                dismiss();
                break;
        }
    }

    private void inviteByWhatsApp() {
        // If the header can't be captured, nothing is saved or shared.
        Bitmap bm = captureView(headerGroup);
        if (bm != null) {
            String imagePath = saveBitmap(bm);
            // The pixels now live in the file, so the bitmap is recycled before the message is
            // built. It must not be used after this.
            bm.recycle();
            Logger.d((Object) ("inviteByWhatsApp imagePath:" + imagePath));
            StringBuilder msg = new StringBuilder();
            UserInfo userInfo = SocialManager2.getInstance().getUserInfo();
            msg.append("Hi, I am enjoying the funniest Indian App Fenravo, download it now to laugh with me together. ");
            // With no stored invite URL, the message falls back to a store link built from the
            // package name and a referrer carrying the account id. That id is 0 when no user is
            // loaded.
            if (userInfo.getInviteUrl().isEmpty()) {
                msg.append("https://play.google.com/store/apps/details?id=")
                        .append(getContext().getPackageName())
                        .append("&referrer=utm_source%3Duid")
                        .append(String.valueOf(SocialManager2.getInstance().getAccountId()));
            } else {
                msg.append(userInfo.getInviteUrl());
            }
            // A failed save returns null, and then nothing is shared, although the dialog still
            // closes.
            if (imagePath != null) {
                // 4 = share to WhatsApp
                SocialUtil.shareFile(getContext(), imagePath, msg.toString(), 4);
            }
        }
    }

    /**
     * The bitmap takes the view's current size. If the view isn't laid out yet (width or height
     * 0), createBitmap throws IllegalArgumentException, which is logged, and null is returned.
     */
    public Bitmap captureView(View view) {
        Bitmap screenshot = null;
        try {
            screenshot = Bitmap.createBitmap(view.getWidth(), view.getHeight(), AppConstants.bitmapConfig);
            if (screenshot != null) {
                Canvas canvas = new Canvas(screenshot);
                // view.draw renders the view and all its children, background included, onto the
                // new bitmap.
                view.draw(canvas);
            }
        } catch (Exception e) {
            Logger.e(e, "");
        }
        return screenshot;
    }

    /**
     * Writes a JPEG at quality 90 into StoragePaths.pictureDir. mkdir creates only the last
     * directory level. The path is returned only when the JPEG is fully written, and null otherwise.
     */
    public String saveBitmap(Bitmap mBitmap) {
        File vDirFile = new File(StoragePaths.pictureDir);
        if (!vDirFile.exists()) {
            vDirFile.mkdir();
        }
        String localPath = null;
        // The file name is epoch seconds, so two saves within the same second write to the same
        // file and the later one replaces the earlier.
        String name = System.currentTimeMillis() / 1000 + ".jpg";
        File imageFile = new File(StoragePaths.pictureDir + "/" + name);

        try {
            FileOutputStream fos = new FileOutputStream(imageFile);
            boolean saved = false;
            try {
                // Close runs in the finally block, so the stream is released even if compress or
                // flush throws.
                saved = mBitmap.compress(Bitmap.CompressFormat.JPEG, 90, fos);
                if (saved) {
                    fos.flush();
                }
            } finally {
                fos.close();
            }
            if (saved) {
                localPath = imageFile.getAbsolutePath();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return localPath;
    }
}
