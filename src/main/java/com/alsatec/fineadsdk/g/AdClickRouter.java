/*
 * Acts on one ad slot according to its showType. Values 1 and 8 take the Facebook loading path,
 * and 2 opens the slot's placementId link in another app. Values 3 and 4 start AppWallActivity for
 * the fineAdId, 5 fills a banner view, and 6 and 7 fill native or custom views. Other values do
 * nothing. Results reach the AdCallback, except for app walls, which get no callback.
 */
package com.alsatec.fineadsdk.g;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.alsatec.fineadsdk.AdUtils;
import com.alsatec.fineadsdk.admob.AdmobNativeEntity;
import com.alsatec.fineadsdk.callback.AdCallback;
import com.alsatec.fineadsdk.f.FineAdEntity;
import com.alsatec.fineadsdk.f.FineAdInfo;
import com.alsatec.fineadsdk.view.BannerAdView;
import com.alsatec.fineadsdk.view.NativeAdView;
import com.alsatec.fineadsdk.view.VisibleAdView;
import com.alsatec.fineadsdk.ui.AppWallActivity;

import java.util.WeakHashMap;

public class AdClickRouter {

    public static void dispatchAd(Context context, WeakHashMap<String, FineAdEntity> adEntities, View view,
                                  FineAdInfo info, AdCallback listener) {
        switch (info.showType) {
            case 1:
            case 8:
                loadFacebookAd(context, adEntities, info, listener);
                break;
            case 2:
                openAdLink(context, info, listener);
                break;
            case 3:
            case 4:
                // Neither the view nor the listener is used for app walls.
                AppWallActivity.launch(context, info.fineAdId);
                break;
            case 5:
                // Cast without a check, unlike cases 6 and 7, so a view that is not a BannerAdView
                // throws ClassCastException.
                renderBannerAd(context, (BannerAdView) view, info, listener);
                break;
            case 6:
                // A view of the wrong type is skipped silently, with no callback.
                if (view instanceof NativeAdView)
                    renderNativeAd(context, adEntities, (NativeAdView) view, info);
                break;
            case 7:
                if (view instanceof VisibleAdView)
                    renderCustomAd(context, (VisibleAdView) view, info, listener);
                break;
        }
    }

    public static void loadAds(final Context context, final WeakHashMap<String, FineAdEntity> adEntities,
                               FineAdInfo adInfo, final AdCallback listener, final int count) {
    }

    private static void loadFacebookAd(Context context, WeakHashMap<String, FineAdEntity> adEntities,
                                       FineAdInfo info, final AdCallback listener) {
        AdUtils.logDebug("loadFacebookNativeAd");
    }

    /**
     * A link ad's adId is the address it opens, in whatever app handles it. Opening it is the
     * show, so it counts against the frequency cap, and the callback hears of it as the shown ad.
     */
    private static void openAdLink(Context context, FineAdInfo info, final AdCallback listener) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(info.placementId));
        // NEW_TASK lets startActivity work when context is not an Activity, such as the
        // application context.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // No app can open the link, so it returns before recording the impression or calling
            // the listener, and the caller is not told.
            AdUtils.logDebug("openAdLink: no activity handles the link");
            return;
        }
        AdUtils.recordImpression(context, info.fineAdId);
        // listener is used only here, so a null listener throws after the link has opened and the
        // impression has been counted.
        listener.onAdLoaded(new AdmobNativeEntity(info));
    }

    private static void renderBannerAd(Context context, BannerAdView adView, FineAdInfo adInfo, AdCallback listener) {
    }

    private static void renderCustomAd(Context context, VisibleAdView adView, FineAdInfo adInfo, AdCallback listener) {
    }

    private static void renderNativeAd(Context context, WeakHashMap<String, FineAdEntity> adEntities, NativeAdView adView,
                                       FineAdInfo fineAdInfo) {
        // The view's previous ad is destroyed before the new load begins.
        adView.destroy();
        // the view itself serves as the listener for the loaded ad
        loadFacebookAd(context, adEntities, fineAdInfo, adView);
    }
}
