/*
 * Routes an ad request by the showType of its FineAdInfo. Values 1 and 8 go to loadMapAd with the
 * shared entity map, and 5 goes to renderBannerAd with the given view. Any other value does
 * nothing and makes no callback.
 */
package com.alsatec.fineadsdk.c;

import android.content.Context;
import android.view.View;

import com.alsatec.fineadsdk.callback.AdCallback;
import com.alsatec.fineadsdk.f.FineAdEntity;
import com.alsatec.fineadsdk.f.FineAdInfo;
import com.alsatec.fineadsdk.view.BannerAdView;

import java.util.WeakHashMap;

public class AdActionHandler {

    public static void dispatchAd(Context context, WeakHashMap<String, FineAdEntity> adEntities, View view,
                                  FineAdInfo info, AdCallback listener) {
        switch (info.showType) {
            case 1:
            case 8:
                loadMapAd(context, adEntities, info, listener);
                break;
            case 5:
                // The view is cast without a check, so for showType 5 the caller must pass a
                // BannerAdView or a ClassCastException is thrown.
                renderBannerAd(context, (BannerAdView) view, info, listener);
                break;
        }
    }

    public static void loadAds(final Context context, final WeakHashMap<String, FineAdEntity> adEntities,
                               FineAdInfo adInfo, final AdCallback listener, final int count) {
    }

    private static void loadMapAd(Context context, WeakHashMap<String, FineAdEntity> adEntities,
                                  FineAdInfo info, final AdCallback listener) {
    }

    private static void renderBannerAd(Context context, BannerAdView adView, FineAdInfo adInfo, AdCallback listener) {
    }
}
