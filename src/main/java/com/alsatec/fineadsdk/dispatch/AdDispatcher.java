/*
 * Routes sdkType 3 ad requests by showType to loading methods that share the AdManager entity map.
 * showType 1 and 8 take the native path, 2 and 3 the fullscreen path, 5 the banner path only when
 * the view is a BannerAdView, and 6 the native-view path only when the view is a NativeAdView. Any
 * other showType, or a view of the wrong kind, is ignored without calling adCallback.
 */
package com.alsatec.fineadsdk.dispatch;

import android.content.Context;
import android.view.View;

import com.alsatec.fineadsdk.callback.AdCallback;
import com.alsatec.fineadsdk.f.FineAdEntity;
import com.alsatec.fineadsdk.f.FineAdInfo;
import com.alsatec.fineadsdk.view.BannerAdView;
import com.alsatec.fineadsdk.view.NativeAdView;

import java.util.WeakHashMap;

public class AdDispatcher {
    public static void dispatchAd(Context mContext, WeakHashMap<String, FineAdEntity> adEntities, View adView, FineAdInfo fineAdInfo, AdCallback adCallback) {
        switch (fineAdInfo.showType) {
            case 1:
            case 8:
                loadNativeAd(mContext, adEntities, fineAdInfo, adCallback);
                break;
            case 2:
            case 3:
                loadFullscreenAd(mContext, adEntities, fineAdInfo, adCallback);
                break;
            case 5:
                if (adView instanceof BannerAdView)
                    loadBannerViewAd(mContext, adEntities, (BannerAdView) adView, fineAdInfo, adCallback);
                break;
            case 6:
                if (adView instanceof NativeAdView)
                    loadNativeViewAd(mContext, adEntities, (NativeAdView) adView, fineAdInfo);
                break;
            default:
                break;
        }
    }

    private static void loadNativeAd(Context mContext, WeakHashMap<String, FineAdEntity> adEntities, FineAdInfo fineAdInfo, AdCallback adCallback) {
    }

    private static void loadFullscreenAd(Context mContext, WeakHashMap<String, FineAdEntity> adEntities, FineAdInfo fineAdInfo, AdCallback adCallback) {
    }


    private static void loadBannerViewAd(Context mContext, WeakHashMap<String, FineAdEntity> adEntities, BannerAdView bannerAdView, FineAdInfo fineAdInfo, AdCallback adCallback) {
    }

    /**
     * The NativeAdView is destroyed before the new request and then serves as the AdCallback
     * itself, so load results go to the view that will show them.
     */
    private static void loadNativeViewAd(Context mContext, WeakHashMap<String, FineAdEntity> adEntities, final NativeAdView adView, FineAdInfo fineAdInfo) {
        adView.destroy();
        loadNativeAd(mContext, adEntities, fineAdInfo, adView);
    }


}
