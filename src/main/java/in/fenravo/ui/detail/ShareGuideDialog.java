/*
 * Dialog that previews an item's image and summary and has two share buttons; each builds a
 * ShareInfo from the item and hands it to SocialManager2. The constructor sets the content view
 * and wires the buttons at once, so the item must be non-null, and the context must be an Activity
 * because it is cast to one. The activity reference is cleared when the dialog leaves its window.
 */
package in.fenravo.ui.detail;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.widget.ImageView;
import android.widget.TextView;

import com.orhanobut.logger.Logger;

import in.fenravo.R;
import in.fenravo.bean.FenravoItem;
import in.fenravo.social.SocialManager2;
import in.fenravo.social.entities.ShareInfo;
import in.fenravo.utils.AppConstants;
import in.fenravo.utils.ImageLoader;

public class ShareGuideDialog extends Dialog {

    private Activity activity;
    private ImageView imageView;
    private TextView contentView;
    private FenravoItem item;
    private TextView whatsappButton, facebookButton;

    public ShareGuideDialog(Context context, FenravoItem item) {
        this(context, R.style.DialogTheme, item);
    }

    public ShareGuideDialog(Context context, int themeResId, FenravoItem item) {
        super(context, themeResId);
        this.activity = (Activity) context;
        this.item = item;
        initViews();
    }

    private void initViews() {
        setContentView(R.layout.dialog_comment_share_guide);
        imageView = (ImageView) findViewById(R.id.fenravo_item_image);
        contentView = (TextView) findViewById(R.id.fenravo_item_content);
        facebookButton = (TextView) findViewById(R.id.facebook_share);
        whatsappButton = (TextView) findViewById(R.id.whatsapp_share);

        facebookButton.setOnClickListener(v->share(true));
        whatsappButton.setOnClickListener(v->share(false));
        findViewById(R.id.fenravo_share_close).setOnClickListener(v->dismiss());
        loadImage();
        // With a null summary the text view keeps its layout text and no mask is set.
        if (item.summary != null) {
            contentView.setText(item.summary);
            if (item.fenravoType != 1) {
                contentView.setBackgroundResource(R.drawable.ic_daily_mask);
            }
        }
    }


    private void loadImage() {
        String imageUrl;
        // For media types previewUrlExcludingBpg holds comma-separated URLs, and only the first is used.
        if (AppConstants.isMultiPhotoType(item.fenravoType)) {
            imageUrl = item.previewUrlExcludingBpg.split(",")[0];
        } else {
            imageUrl = item.previewUrlExcludingBpg;
        }
        Logger.d("loadFenravoImage imageUrl:" + imageUrl);
        // A URL of two characters or fewer is treated as absent. A placeholder image is then shown
        // over a background color whose resource id comes from item.duration.
        if (imageUrl != null && imageUrl.length() > 2) {
            ImageLoader.loadBitmap(activity, imageView, imageUrl, null, 0);
        } else {
            imageView.setImageResource(R.drawable.background_joke);
            int bgColor = activity.getResources().getColor(Integer.valueOf(item.duration));
            imageView.setBackgroundColor(bgColor);
        }
    }

    /**
     * The button bound to facebook_share passes 1 and the one bound to whatsapp_share passes 4 as
     * the target; the image URL follows the same first-of-list rule as loadImage.
     */
    private void share(boolean isFacebook) {
        ShareInfo shareInfo = new ShareInfo();
        shareInfo.setFenravoID(item.fenravoId);
        shareInfo.setContent(item.summary);
        if (AppConstants.isMultiPhotoType(item.fenravoType)) {
            shareInfo.setImageUrl(item.previewUrlExcludingBpg.split(",")[0]);
        } else {
            shareInfo.setImageUrl(item.previewUrlExcludingBpg);
        }
        shareInfo.setTitle(item.title);
        shareInfo.setUrl(item.shareUrl);
        Logger.d("shareFenravo shareInfo:" + shareInfo);
        if (isFacebook) {
            SocialManager2.getInstance().share(activity, 1, shareInfo);
        } else {
            SocialManager2.getInstance().share(activity, 4, shareInfo);
        }
    }


    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    @Override
    public void onDetachedFromWindow() {
        // Clearing the Activity lets it be collected after the dialog closes; share and loadImage
        // use it, so they must not run after this.
        activity = null;
        super.onDetachedFromWindow();
    }
}
