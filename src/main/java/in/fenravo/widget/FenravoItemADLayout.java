/*
 * Shows an advertisement card in the home feed, filled through the onCardShown callback of
 * CardActionListener. Child views are found in onFinishInflate, so the layout must be inflated
 * from XML before a card is shown. An ad whose native object is a NativeContentAd gets a newly
 * inflated admob_ad_content view, filled by bindNativeContentAd and placed in the container. Any
 * other ad fills this layout's own title, description, icon and poster views and is bound through
 * AdBinder. Taps on the container go to the current ad item's handleClick, and the remaining card
 * callbacks do nothing.
 */
package in.fenravo.widget;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.orhanobut.logger.Logger;
import com.google.android.gms.ads.formats.NativeAd;
import com.google.android.gms.ads.formats.NativeContentAd;
import com.google.android.gms.ads.formats.NativeContentAdView;
import com.zhy.changeskin.SkinManager;

import in.fenravo.R;
import in.fenravo.ad.AdBinder;
import in.fenravo.ad.FenravoADItem;
import in.fenravo.bean.FenravoItem;
import in.fenravo.ui.home.CardActionListener;
import in.fenravo.ui.home.ItemActionListener;
import in.fenravo.utils.AppUtils;
import in.fenravo.utils.ImageLoader;

import java.util.List;

public class FenravoItemADLayout extends RelativeLayout implements CardActionListener {

    private ImageView posterView;
    private TextView titleView;
    private TextView descView;
    private ImageView iconView;

    private TextView actionView;
    private TextView advertiserView;
    private FrameLayout adViewGroup;

    /**
     * The ad last passed to onCardShown; read by the click handler and by resizeAdPoster.
     */
    private FenravoADItem adItem;

    private ViewGroup adItemContainer;
    private Context context;

    @Override
    protected int getRightPaddingOffset() {
        return super.getRightPaddingOffset();
    }

    public FenravoItemADLayout(Context context) {
        this(context, null);
    }

    public FenravoItemADLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FenravoItemADLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // The constructor's context is kept for inflating views and loading images.
        this.context = context;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        iconView = (ImageView) findViewById(R.id.injoyitem_ad_icon);
        posterView = (ImageView) findViewById(R.id.injoyitem_ad_poster);
        adViewGroup = (FrameLayout) findViewById(R.id.injoyitem_ad_view_group);
        titleView = (TextView) findViewById(R.id.injoyitem_ad_title);
        descView = (TextView) findViewById(R.id.injoyitem_ad_desc);
        actionView = (TextView) findViewById(R.id.injoyitem_ad_ation);
        advertiserView = (TextView) findViewById(R.id.injoyitem_ad_msg);
        adItemContainer = (ViewGroup) findViewById(R.id.injoyitem_ad_item);
        adItemContainer.setOnClickListener(v -> {
            // Taps before the first onCardShown are ignored because adItem is still null.
            if (adItem != null) {
                adItem.handleClick(this);
            }
        });
    }

    @Override
    public void onCardShown(int position, FenravoItem fenravoItem, boolean dataLoaded, boolean autoPlay, int actionMask) {
        // The caller must pass an FenravoADItem; any other item throws ClassCastException here.
        adItem = (FenravoADItem) fenravoItem;
        Logger.d("bindFenravoItem authorName:" + adItem.authorName);
        if (adItem.getAd() instanceof NativeContentAd) {
            // Inflating with a null parent gives a detached view that can be added to the
            // container below.
            NativeContentAdView adView = (NativeContentAdView)LayoutInflater.from(context)
                .inflate(R.layout.admob_ad_content, null);
            bindNativeContentAd((NativeContentAd) adItem.getAd(), adView);
            // The old children are removed first, so a reused card holds only the current ad view.
            adItemContainer.removeAllViews();
            adItemContainer.addView(adView);
        } else {

            // The item's authorName, summary and duration fill the title, description and action
            // text, and its authorIcon field is loaded as the icon URL.
            resizeAdPoster();

            // An empty media URL skips loading, and the poster keeps whatever it showed before.
            if (!TextUtils.isEmpty(adItem.mediaUrl)) {
                ImageLoader.loadBitmap(context,
                    posterView,
                    adItem.mediaUrl, null,0);
            }

            ImageLoader.loadUserIcon(context, iconView,
                adItem.authorIcon, null);
            titleView.setText(adItem.authorName);
            descView.setText(adItem.summary);
            actionView.setText(adItem.duration);

            AdBinder.bindAdView(this,
                adViewGroup, adItem.getAd(), null);
            advertiserView.setText(adItem.authorName);
        }

    }

    private void bindNativeContentAd(NativeContentAd ad, NativeContentAdView adView) {
        // Some assets are guaranteed to be in every NativeContentAd.
        adView.setHeadlineView(adView.findViewById(R.id.injoyitem_ad_title));
        adView.setImageView(adView.findViewById(R.id.contentad_image));
        adView.setBodyView(adView.findViewById(R.id.injoyitem_ad_desc));
        adView.setCallToActionView(adView.findViewById(R.id.injoyitem_ad_ation));
        adView.setLogoView(adView.findViewById(R.id.injoyitem_ad_icon));
        adView.setAdvertiserView(adView.findViewById(R.id.injoyitem_ad_msg));


        // When the skin manager reports that a skin change is needed, the background and the four
        // text colours switch to the night resources.
        if (SkinManager.getInstance().needChangeSkin()) {
            adView.setBackground(ContextCompat.getDrawable(context, R.drawable.base_list_item_bg_night));
            ((TextView) adView.getHeadlineView()).setTextColor(ContextCompat.getColor(context, R.color.card_title_text_night));
            ((TextView) adView.findViewById(R.id.injoyitem_sub_title)).setTextColor(ContextCompat.getColor(context, R.color.card_title_text_night));
            ((TextView) adView.getBodyView()).setTextColor(ContextCompat.getColor(context, R.color.card_summary_text_night));
            ((TextView) adView.getAdvertiserView()).setTextColor(ContextCompat.getColor(context, R.color.card_summary_text_night));
        }


        ((TextView) adView.getHeadlineView()).setText(ad.getHeadline());
        ((TextView) adView.getBodyView()).setText(ad.getBody());
        ((TextView) adView.getCallToActionView()).setText(ad.getCallToAction());
        ((TextView) adView.getAdvertiserView()).setText(ad.getAdvertiser());

        List<NativeAd.Image> images = ad.getImages();

        // Only the first image is shown; an empty list leaves the image view as inflated.
        if (images.size() > 0) {
            ((ImageView) adView.getImageView()).setImageDrawable(
                images.get(0).getDrawable());
        }

        // Some aren't guaranteed, however, and should be checked.
        NativeAd.Image logoImage = ad.getLogo();

        // With no logo, the icon view keeps its inflated content.
        if (logoImage != null) {
            ((ImageView) adView.getLogoView()).setImageDrawable(logoImage.getDrawable());
        }

        // Assign native ad object to the native view.
        adView.setNativeAd(ad);
    }

    @Override
    public void onCardDetached(boolean loading) {
    }


    /**
     * resize ad poster
     */
    private void resizeAdPoster() {
        Logger.d("resizeAdGroup ");
        // A zero or negative media width or height skips the resize and keeps the current layout
        // params.
        if (adItem.mediaHeight > 0 && adItem.mediaWidth > 0) {
            // Scales the height to the display width by aspect ratio. Example: display width 1080
            // and media 600x400 give 1080 * 400 / 600 = 720.
            int height = (int) (AppUtils.getDisplayWidth() * 1.0f * adItem.mediaHeight / adItem.mediaWidth);
            ViewGroup.LayoutParams layoutParams = posterView.getLayoutParams();
            layoutParams.width = AppUtils.getDisplayWidth();
            // The height is capped at the screen height, so very tall media cannot make the poster
            // taller than the screen.
            layoutParams.height = Math.min(height, AppUtils.getScreenHeight());
            posterView.setLayoutParams(layoutParams);
        }
    }

    @Override
    public void onCardDataLoaded(ItemActionListener actionListener) {
    }

    @Override
    public void onCardAttached() {

    }
}
