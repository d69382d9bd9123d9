/*
 * Banner container that loads the ad configured under an id: setFineAdId stores the id and calls
 * loadAd, which fetches the FineAdInfo from AdManager and, only for showType 5, asks it to load an
 * ad into this view with this view as callback. replaceView swaps the child shown, destroying a
 * previous Google Mobile Ads AdView first, and a successful load records an impression for the id.
 */
package com.alsatec.fineadsdk.view;

import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;

import com.alsatec.fineadsdk.AdManager;
import com.alsatec.fineadsdk.AdUtils;
import com.alsatec.fineadsdk.R;
import com.alsatec.fineadsdk.callback.AdCallback;
import com.alsatec.fineadsdk.f.FineAdEntity;
import com.alsatec.fineadsdk.f.FineAdError;
import com.alsatec.fineadsdk.f.FineAdInfo;
import com.google.android.gms.ads.AdView;

/**
 * 调用 @{@link #setFineAdId(String)} 手动加载广告
 */
public class BannerAdView extends LinearLayout implements AdCallback {

    private static final int[] fineAdAttrs = new int[]{
            R.attr.fineAdId

    };

    private View adView;
    /**
     * 当前广告的配置
     */
    private FineAdInfo adInfo;
    private String adId;

    public void setFineAdId(String id) {
        adId = id;
        loadAd();
    }

    protected BannerAdView() {
        super(null);
    }

    /**
     * Destroys and removes the current child before adding the new one, so only the latest view
     * added through this method stays attached; the new one is sized wrap_content.
     */
    public void replaceView(View view) {
        if (adView != null) {
            destroyAdView();
            removeView(adView);
        }

        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        adView = view;
        addView(view, params);
    }

    /**
     * Only a Google Mobile Ads AdView is destroyed; any other view type is left as is.
     */
    private void destroyAdView() {
        if (adView != null && adView instanceof AdView) {
            ((AdView) adView).destroy();
        }
    }

    public void destroy() {
        destroyAdView();
    }

    public void loadAd() {
        if (!TextUtils.isEmpty(adId)) {
            AdManager adManager = AdManager.getInstance(getContext());
            adInfo = adManager.getAdConfig(adId);
            if (null != adInfo) {
                if (adInfo.showType == 5) {
                    AdUtils.logDebug("start load banner  " + adInfo);
                    adManager.loadAdIntoView(getContext(), this, adInfo, this);
                }
            }
        }
    }

    @Override
    public void onAdError(FineAdEntity item, FineAdError error) {

    }

    @Override
    public void onAdLoaded(FineAdEntity adEntity) {
        AdUtils.recordImpression(getContext(), adId);
    }
}
