/*
 * Native ad view that builds an icon child and a title child, loads the config for an id with
 * showType 6 through AdManager.loadAdIntoNativeView, and shows the result. On success it records
 * an impression, releases any previous entity and binds the new one's title and logo; on error it
 * clears the icon and shows the error text. destroy releases the current entity.
 */
package com.alsatec.fineadsdk.view;

import android.content.Context;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alsatec.fineadsdk.AdManager;
import com.alsatec.fineadsdk.AdUtils;
import com.alsatec.fineadsdk.R;
import com.alsatec.fineadsdk.callback.AdCallback;
import com.alsatec.fineadsdk.f.FineAdEntity;
import com.alsatec.fineadsdk.f.FineAdError;
import com.alsatec.fineadsdk.f.FineAdInfo;

public class NativeAdView extends LinearLayout implements AdCallback {
    private static final int[] fineAdAttrs = new int[]{
            R.attr.fineAdId

    };
    /**
     * 当前广告的配置
     */
    private FineAdInfo adInfo;
    private String adId;
    private FineAdEntity adItem;

    private TextView titleView;
    private ImageView iconView;

    /**
     * Children are added icon first, then title, so the LinearLayout, horizontal by default, shows
     * the icon first.
     */
    protected NativeAdView(Context context) {
        super(context);
        iconView = new ImageView(context);
        addView(iconView);
        titleView = new TextView(context);
        addView(titleView);
    }
    public void setFineAdId(String id) {
        adId = id;
        loadAd();
    }


    /**
     * A null item leaves the view unchanged; with an empty logoUrl the previous icon stays.
     */
    private void bindItem(FineAdEntity item) {
        if (null != item) {
            titleView.setText(item.title);
            if (!TextUtils.isEmpty(item.logoUrl)) {
                AdManager.loadImage(iconView, item.logoUrl);
            }
        }
    }

    /**
     * error must be non-null, because toString is called on it.
     */
    private void showError(FineAdError error) {
        iconView.setImageDrawable(null);
        titleView.setText(error.toString());
    }


    /**
     * Releases the current entity but keeps the reference; the entity is not detached from this
     * view here.
     */
    public void destroy() {
        if (null != adItem) {
            adItem.destroy();
        }
    }

    public void loadAd() {
        if (!TextUtils.isEmpty(adId)) {
            AdManager adManager = AdManager.getInstance(getContext());
            adInfo = adManager.getAdConfig(adId);
            if (null != adInfo) {
                if (adInfo.showType == 6) {
                    AdUtils.logDebug("" + adInfo);
                    adManager.loadAdIntoNativeView(getContext(), this, adInfo);
                }
            }

        }
    }

    @Override
    public void onAdError(FineAdEntity item, FineAdError error) {
        showError(error);
    }

    @Override
    public void onAdLoaded(FineAdEntity adEntity) {
        // Order matters: the old item is detached from this view and destroyed before the new
        // one replaces it. adEntity must be non-null, because attachView is called on it.
        AdUtils.recordImpression(getContext(), adId);
        if (adItem != null) {
            this.adItem.detachView(this);
            this.adItem.destroy();
        }
        this.adItem = adEntity;
        bindItem(adEntity);
        this.adItem.attachView(this);
    }


}
