/*
 * Builds AdMob requests for sdkType 1 configs, choosing native, interstitial or banner by
 * showType. Each load first checks Google Play services, then replaces any entity already stored
 * for the same fineAdId, or, when none is stored, calls MobileAds.initialize with the config's
 * appId. A new AdmobNativeEntity is put in the shared map and handed to an AdmobListener, which
 * fills it and calls back when AdMob answers.
 */
package com.alsatec.fineadsdk.admob;

import android.content.Context;
import android.view.View;

import com.alsatec.fineadsdk.AdUtils;
import com.alsatec.fineadsdk.callback.AdCallback;
import com.alsatec.fineadsdk.f.FineAdEntity;
import com.alsatec.fineadsdk.f.FineAdInfo;
import com.alsatec.fineadsdk.view.BannerAdView;
import com.alsatec.fineadsdk.view.VisibleAdView;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailabilityLight;

import java.util.WeakHashMap;

public class AdmobLoader {
    /**
     * showType 1 asks for a native content ad, 2 and 3 an interstitial, 5 a banner, and 7 goes to
     * loadCustomAd only for a VisibleAdView; other types do nothing. For 5 the view is cast
     * directly, so a null view yields a standalone banner and a view of another type throws.
     */
    public static void dispatchAd(Context mContext, WeakHashMap<String, FineAdEntity> adEntities, View adView, final FineAdInfo fineAdInfo, AdCallback adCallback) {
        if (reportNoFill(mContext, adCallback))
            return;
        switch (fineAdInfo.showType) {
            case 1:
                loadNativeAdvanced(mContext, adEntities, fineAdInfo, adCallback);
                break;
            case 2:
            case 3:
                loadFullscreenAd(mContext, adEntities, fineAdInfo, adCallback);
                break;
            case 5:
                loadBannerAd(mContext, adEntities, (BannerAdView) adView, fineAdInfo, adCallback);
                break;
            case 7:
                if (adView instanceof VisibleAdView)
                    loadCustomAd(mContext, (VisibleAdView) adView, fineAdInfo, adCallback);
                break;
            default:
                break;
        }
    }


    /**
     * Only content ads are requested, through forContentAd. The entity starts empty and is put in
     * the map before loading, so the listener fills that same object when the ad arrives.
     */
    public static void loadNativeAdvanced(Context mContext, WeakHashMap<String, FineAdEntity> adEntities, final FineAdInfo data, AdCallback adCallback) {
        AdUtils.logWarning("loadAdNativeAdvanced");
        // A present entry means this id was loaded before, so MobileAds.initialize runs only on
        // the first load per id; the old entry is removed without being destroyed.
        if (adEntities.containsKey(data.fineAdId)) {
            adEntities.remove(data.fineAdId);
        } else {
            MobileAds.initialize(mContext, data.appId);
        }
        final AdmobListener adListener = new AdmobListener(adCallback);
        AdLoader adLoader = new AdLoader.Builder(mContext, data.placementId)
                .forContentAd(adListener)
                .withAdListener(adListener)
                .withNativeAdOptions(
                        new NativeAdOptions.Builder()
                                .build())
                .build();
        AdmobNativeEntity nativeEntity = new AdmobNativeEntity(null);
        adEntities.put(data.fineAdId, nativeEntity);
        adListener.setAdEntity(nativeEntity);
        adLoader.loadAd(new AdRequest.Builder().build());
    }

    /**
     * Like loadNativeAdvanced, but asks for desireSize ads in one request; all results share one
     * listener and one entity, so AdmobListener binds only the first.
     */
    public static void loadNativeAds(Context mContext, WeakHashMap<String, FineAdEntity> adEntities, final FineAdInfo data, AdCallback adCallback, int desireSize) {
        AdUtils.logDebug("loadNativeAds, desireSize:" + desireSize);
        if (reportNoFill(mContext, adCallback))
            return;
        if (adEntities.containsKey(data.fineAdId)) {
            adEntities.remove(data.fineAdId);
        } else {
            MobileAds.initialize(mContext, data.appId);
        }
        final AdmobListener adListener = new AdmobListener(adCallback);
        AdLoader adLoader = new AdLoader.Builder(mContext, data.placementId).forContentAd(adListener)
                .withAdListener(adListener)
                .withNativeAdOptions(new NativeAdOptions.Builder().build())
                .build();
        AdmobNativeEntity nativeEntity = new AdmobNativeEntity(null);
        adEntities.put(data.fineAdId, nativeEntity);
        adListener.setAdEntity(nativeEntity);
        adLoader.loadAds(new AdRequest.Builder().build(), desireSize);
    }

    /**
     * The entity wraps the InterstitialAd from the start, which lets AdmobListener.onAdLoaded show
     * it on arrival instead of passing it to adCallback. The map entry is written after loadAd is
     * called; loading itself is asynchronous.
     */
    public static void loadFullscreenAd(Context mContext, WeakHashMap<String, FineAdEntity> adEntities, final FineAdInfo fineAdInfo, AdCallback adCallback) {
        if (adEntities.containsKey(fineAdInfo.fineAdId)) {
            adEntities.remove(fineAdInfo.fineAdId);
        } else {
            AdUtils.logDebug("loadAdmobFullscreenAd initialize");
            MobileAds.initialize(mContext, fineAdInfo.appId);
        }
        InterstitialAd mInterstitialAd = new InterstitialAd(mContext);
        mInterstitialAd.setAdUnitId(fineAdInfo.placementId);
        AdmobNativeEntity entity = new AdmobNativeEntity(mInterstitialAd);
        AdmobListener adListener = new AdmobListener(adCallback);
        adListener.setAdEntity(entity);
        mInterstitialAd.setAdListener(adListener);
        AdRequest interAdRequest = new AdRequest.Builder().build();
        AdUtils.logDebug("loadAdmobFullscreenAd ====== fineAdInfo:" + fineAdInfo);
        mInterstitialAd.loadAd(interAdRequest);
        adEntities.put(fineAdInfo.fineAdId, entity);
    }

    private static void loadBannerAd(Context mContext, WeakHashMap<String, FineAdEntity> adEntities, BannerAdView adView, final FineAdInfo fineAdInfo, AdCallback adCallback) {
        if (adEntities.containsKey(fineAdInfo.fineAdId)) {
            adEntities.remove(fineAdInfo.fineAdId);
        } else {
            MobileAds.initialize(mContext, fineAdInfo.appId);
        }
        AdView bannerView = new AdView(mContext);
        // Full device width, 90 dp high.
        bannerView.setAdSize(new AdSize(AdSize.FULL_WIDTH, 90));
        bannerView.setAdUnitId(fineAdInfo.placementId);
        AdmobListener listener = new AdmobListener(adCallback);
        FineAdEntity entity = new AdmobNativeEntity(null);
        listener.setAdEntity(entity);
        bannerView.setAdListener(listener);
        bannerView.loadAd(new AdRequest.Builder().addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB").build());
        // Without a host view the banner is left on entity.view for the caller to place; otherwise
        // the BannerAdView releases its current content and shows the new AdView in its place.
        if (adView == null) {
            entity.view = bannerView;
        } else {
            adView.destroy();
            adView.replaceView(bannerView);
        }
        adEntities.put(fineAdInfo.fineAdId, entity);
    }

    private static void loadCustomAd(Context mContext, VisibleAdView adView, FineAdInfo fineAdInfo, AdCallback adCallback) {
    }

    /**
     * Stand-in for AdMob where it can't run: without Google Play services (as under Robolectric,
     * where the services check itself throws) the request ends at once as AdMob's "no fill",
     * reported through an AdmobListener like a real failure. Returns false where AdMob can run.
     */
    private static boolean reportNoFill(Context mContext, AdCallback adCallback) {
        int status;
        try {
            status = GoogleApiAvailabilityLight.getInstance().isGooglePlayServicesAvailable(mContext);
        } catch (IllegalStateException e) {
            status = ConnectionResult.SERVICE_INVALID;
        }
        // Any status other than SUCCESS, such as services missing, disabled or needing an update,
        // takes the failure path.
        if (status == ConnectionResult.SUCCESS)
            return false;
        AdUtils.logDebug("admob can't run here, status " + status);
        // The failure fires synchronously, before the caller returns, and with a null entity
        // because this listener has none.
        new AdmobListener(adCallback).onAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL);
        return true;
    }
}
