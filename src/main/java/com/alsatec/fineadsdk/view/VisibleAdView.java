/*
 * View that stays as laid out until an ad loads: setFineAdId stores the id and calls loadAd, which
 * asks AdManager to load into this view only when the config has showType 7. onAdLoaded then makes
 * the view visible and records an impression.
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

/**
 * 调用 @{@link #setFineAdId(String)} 手动加载广告
 */
public class VisibleAdView extends LinearLayout implements AdCallback {

    private static final int[] fineAdAttrs = new int[]{
            R.attr.fineAdId

    };
    /**
     * 当前广告的配置
     */
    private FineAdInfo adInfo;
    private String adId;
    private View adView;

    protected VisibleAdView() {
        super(null);
    }

    public void setFineAdId(String id) {
        adId = id;
        loadAd();
    }

    public void loadAd() {
        if (!TextUtils.isEmpty(adId)) {
            AdManager adManager = AdManager.getInstance(getContext());
            adInfo = adManager.getAdConfig(adId);
            if (null != adInfo) {
                // An empty id, a missing config or any other showType loads nothing.
                if (adInfo.showType == 7) {
                    AdUtils.logDebug("" + adInfo);
                    adManager.loadAdIntoCustomView(getContext(), this, adInfo);
                }
            }

        }
    }

    @Override
    public void onAdError(FineAdEntity item, FineAdError error) {

    }

    @Override
    public void onAdLoaded(FineAdEntity adEntity) {
        AdUtils.logDebug("onFineAdLoadSuccess");

        // Visibility changes only here; errors leave it as it was.
        setVisibility(View.VISIBLE);
        AdUtils.recordImpression(getContext(), adId);
    }
}
