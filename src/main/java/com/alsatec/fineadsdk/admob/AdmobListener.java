/*
 * Bridges AdMob load events to an AdCallback and binds each loaded native ad to the FineAdEntity
 * the loader prepared. Native loads go through prepareEntity and then setOriAd before onAdLoaded
 * is called; mismatches and network failures both end in onAdFailedToLoad, which passes the entity
 * and a FineAdError.
 */
package com.alsatec.fineadsdk.admob;

import com.alsatec.fineadsdk.AdUtils;
import com.alsatec.fineadsdk.callback.AdCallback;
import com.alsatec.fineadsdk.f.FineAdEntity;
import com.alsatec.fineadsdk.f.FineAdError;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.formats.NativeAppInstallAd;
import com.google.android.gms.ads.formats.NativeContentAd;

public class AdmobListener extends AdListener implements NativeAppInstallAd.OnAppInstallAdLoadedListener, NativeContentAd.OnContentAdLoadedListener {

    /**
     * May be null, in which case load events are only logged.
     */
    AdCallback adCallback;
    FineAdEntity adEntity;

    public AdmobListener(AdCallback adCallback) {
        this.adCallback = adCallback;
    }

    public void setAdEntity(FineAdEntity adEntity) {
        this.adEntity = adEntity;
    }

    /**
     * A missing entity is created around the ad, an empty entity adopts it, and an entity already
     * holding a different ad rejects it with false. One listener serves a whole batch request, so
     * only the first ad of a batch binds.
     */
    public boolean prepareEntity(Object adEntity) {
        boolean readyToShowAd = true;
        if (this.adEntity == null) {
            this.adEntity = new AdmobNativeEntity(adEntity);
        } else {
            if (this.adEntity.oriEntity == null) {
                this.adEntity.oriEntity = adEntity;
            }
            if (this.adEntity.oriEntity != adEntity) {
                readyToShowAd = false;
            }
        }
        return readyToShowAd;
    }

    @Override
    public void onAppInstallAdLoaded(NativeAppInstallAd nativeAppInstallAd) {
        AdUtils.logDebug("admob onAppInstallAdLoaded ");
        // A rejected ad or a missing callback is reported as a failure with code -1; the content
        // path uses -2.
        if (prepareEntity(nativeAppInstallAd) && adCallback != null) {
            adEntity.setOriAd(nativeAppInstallAd);
            AdUtils.logDebug("after admob onAppInstallAdLoaded " + adEntity);
            adCallback.onAdLoaded(adEntity);
        } else {
            onAdFailedToLoad(-1);
        }
    }

    @Override
    public void onContentAdLoaded(NativeContentAd nativeContentAd) {
        AdUtils.logDebug("admob onContentAdLoaded ");
        if (prepareEntity(nativeContentAd) && adCallback != null) {
            adEntity.setOriAd(nativeContentAd);
            AdUtils.logDebug("after admob onContentAdLoaded " + adEntity);
            adCallback.onAdLoaded(adEntity);
        } else {
            onAdFailedToLoad(-2);
        }
    }

    @Override
    public void onAdFailedToLoad(int i) {
        FineAdError error = new FineAdError(i);
        AdUtils.logDebug("admob onAdFailedToLoad " + error);
        if (adCallback != null)
            adCallback.onAdError(adEntity, error);
    }

    @Override
    public void onAdClosed() {
        AdUtils.logDebug("admob onAdClosed ");
    }

    @Override
    public void onAdLeftApplication() {
        AdUtils.logDebug("admob onAdLeftApplication ");
    }

    @Override
    public void onAdLoaded() {
        AdUtils.logDebug("admob onAdLoaded");
        if (adEntity != null && adEntity.oriEntity != null && adEntity.oriEntity instanceof InterstitialAd)
            ((InterstitialAd) adEntity.oriEntity).show();
    }

    @Override
    public void onAdOpened() {
        AdUtils.logDebug("admob onAdOpened ");
    }
}
