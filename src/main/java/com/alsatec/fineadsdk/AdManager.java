/*
 * Keeps ad configurations by fineAdId and the ad entities currently loaded, and routes each load
 * request by the config's sdkType to one loader class. Configs are read from SharedPreferences
 * when the singleton is first created, then updated through putAdConfig, which
 * AdUtils.recordImpression calls after each counted show. All loaders receive the same adEntities
 * map; the AdMob loader records each entity it creates there under its fineAdId, which is how
 * destroyAd and later loads for that id find it.
 */
package com.alsatec.fineadsdk;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.alsatec.fineadsdk.callback.AdCallback;
import com.alsatec.fineadsdk.callback.RecycleCallback;
import com.alsatec.fineadsdk.d.ImageLoader;
import com.alsatec.fineadsdk.dispatch.AdDispatcher;
import com.alsatec.fineadsdk.admob.AdmobLoader;
import com.alsatec.fineadsdk.c.AdActionHandler;
import com.alsatec.fineadsdk.e.AdRepository;
import com.alsatec.fineadsdk.f.FineAdEntity;
import com.alsatec.fineadsdk.f.FineAdInfo;
import com.alsatec.fineadsdk.g.AdClickRouter;
import com.alsatec.fineadsdk.view.BannerAdView;
import com.alsatec.fineadsdk.view.NativeAdView;
import com.alsatec.fineadsdk.view.VisibleAdView;
import com.google.gson.Gson;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

public class AdManager {
    /**
     * Created lazily by getInstance; clearCaches reads it directly and does nothing until it
     * exists.
     */
    private static AdManager instance = null;
    /**
     * Configs keyed by fineAdId; AdUtils.canShowAd reads frequency and timing fields from these
     * same objects.
     */
    private HashMap<String, FineAdInfo> adConfigs = new HashMap<>();
    private static ImageLoader imageLoader = null;
    private static RecycleCallback recycler = null;
    /**
     * Weak keys let an entry vanish once its key string is no longer referenced elsewhere, so a
     * lookup by id can miss an entity that was loaded.
     */
    private WeakHashMap<String, FineAdEntity> adEntities = new WeakHashMap<>();

    /**
     * Creation and config loading run under the class lock, so concurrent first calls build one
     * instance; only the first caller's context is used to read stored configs, and later contexts
     * are ignored.
     */
    public static AdManager getInstance(Context mContext) {
        synchronized (AdManager.class) {
            if (instance == null) {
                instance = new AdManager();
                instance.init(mContext);
            }
            return instance;
        }
    }


    private void init(Context mContext) {
        loadLocalConfigs(mContext);
    }

    public void initSdk(Context context, String baseUrl, String headInfo, String[] fineAdIds) {
        AdRepository.requestAdInfos(context, baseUrl, headInfo, fineAdIds);
    }

    /**
     * Does nothing while no ImageLoader is set.
     */
    public static void loadImage(ImageView imageV, String url) {
        if (imageLoader != null) {
            imageLoader.loadImage(imageV, url);
        }
    }

    public static void recycle() {
        if (recycler != null) {
            recycler.onFinish();
        }
    }


    /**
     * Rebuilds adConfigs from the fine_ad_configs preferences, where AdUtils.recordImpression
     * stores each config as JSON under its fineAdId. Every stored value must be a String, since
     * each is cast before parsing; empty values are skipped. Entries are keyed by the parsed
     * fineAdId, so two stored entries with the same id keep the one iterated last.
     */
    private void loadLocalConfigs(Context mContext) {
        adConfigs.clear();
        SharedPreferences preferences = mContext.getSharedPreferences("fine_ad_configs", Context.MODE_PRIVATE);
        Map<String, ?> adMap = preferences.getAll();
        if (adMap != null && !adMap.isEmpty()) {
            Gson gson = new Gson();
            Set<String> keySet = adMap.keySet();
            for (String key : keySet) {
                String item = (String) adMap.get(key);
                if (!TextUtils.isEmpty(item)) {
                    FineAdInfo info = gson.fromJson(item, FineAdInfo.class);
                    adConfigs.put(info.fineAdId, info);
                    // Configs with sdkType 7 go to AdRepository.reportAd as soon as they are read,
                    // even though loadAdIntoView has no branch for that type.
                    if (info.sdkType == 7) {
                        AdUtils.logDebug("loadFineAdInfoFromLoacal ============ initMobVista");
                        AdRepository.reportAd(mContext, info);
                    }
                }
            }
        }
    }


    public void loadAd(final Context mContext, final FineAdInfo fineAdInfo, final AdCallback adCallback) {
        loadAdIntoView(mContext, null, fineAdInfo, adCallback);
    }

    /**
     * Batch variant. A null info is ignored. For sdkType 1, count is passed to AdLoader.loadAds.
     * sdkType 3 and unknown types do nothing.
     */
    public void loadAds(final Context mContext, final FineAdInfo fineAdInfo, final AdCallback adCallback, final int count) {
        if (fineAdInfo == null)
            return;
        switch (fineAdInfo.sdkType) {
            case 1:
                AdmobLoader.loadNativeAds(mContext, adEntities, fineAdInfo, adCallback, count);
                break;
            case 2:
                AdClickRouter.loadAds(mContext, adEntities, fineAdInfo, adCallback, count);
                break;
            case 6:
                AdActionHandler.loadAds(mContext, adEntities, fineAdInfo, adCallback, count);
                break;
            default:
                break;
        }
    }

    public void loadAdIntoBannerView(Context mContext, BannerAdView bannerView, FineAdInfo fineAdInfo, AdCallback adCallback) {
        loadAdIntoView(mContext, bannerView, fineAdInfo, adCallback);

    }

    /**
     * The view doubles as the AdCallback, so load results go straight to the view that will show
     * them; loadAdIntoNativeView below works the same way.
     */
    public void loadAdIntoCustomView(Context mContext, VisibleAdView customView, final FineAdInfo fineAdInfo) {
        loadAdIntoView(mContext, customView, fineAdInfo, customView);

    }

    public void loadAdIntoNativeView(Context mContext, NativeAdView nativeView, final FineAdInfo fineAdInfo) {
        loadAdIntoView(mContext, nativeView, fineAdInfo, nativeView);
    }


    /**
     * A null context or config returns without any callback. sdkType picks the loader: 1 AdMob, 2
     * AdClickRouter, 3 AdDispatcher, 6 AdActionHandler; other types are ignored.
     */
    public void loadAdIntoView(Context mContext, View adView, FineAdInfo fineAdInfo, AdCallback adCallback) {
        if (mContext == null || fineAdInfo == null)
            return;
        // An exception from any loader, such as the ClassCastException AdmobLoader throws when a
        // banner config gets a view that is not a BannerAdView, is caught and dropped, so
        // adCallback hears nothing about it.
        try {
            AdUtils.logDebug("load ad : " + fineAdInfo);
            switch (fineAdInfo.sdkType) {
                case 1:
                    AdmobLoader.dispatchAd(mContext, adEntities, adView, fineAdInfo, adCallback);
                    break;
                case 2:
                    AdClickRouter.dispatchAd(mContext, adEntities, adView, fineAdInfo, adCallback);
                    break;
                case 3:
                    AdDispatcher.dispatchAd(mContext, adEntities, adView, fineAdInfo, adCallback);
                    break;
                case 6:
                    AdActionHandler.dispatchAd(mContext, adEntities, adView, fineAdInfo, adCallback);
                    break;
                default:
                    break;
            }

        } catch (Exception e) {
        }

    }

    /**
     * Returns null for an id that was never stored, or for every id after clearCaches.
     */
    public FineAdInfo getAdConfig(String fineAdId) {
        if (adConfigs.containsKey(fineAdId)) {
            return adConfigs.get(fineAdId);
        }
        return null;
    }

    /**
     * A config with the same fineAdId replaces the previous one; nothing is written to preferences
     * here.
     */
    public void putAdConfig(FineAdInfo fineAdInfo) {
        if (fineAdInfo != null)
            adConfigs.put(fineAdInfo.fineAdId, fineAdInfo);
    }


    /**
     * Empties only the in-memory maps, and entities are dropped without destroy being called.
     * Stored preferences stay, but they are read only when the instance is created, so configs
     * stay empty until putAdConfig adds them again.
     */
    public static void clearCaches() {
        if (instance != null) {
            instance.adEntities.clear();
            instance.adConfigs.clear();
        }
    }


    public void pruneExpiredAds(Context mContext) {
        if (adConfigs == null || adConfigs.isEmpty())
            return;
        Collection<FineAdInfo> adValues = adConfigs.values();
        for (FineAdInfo info : adValues) {
            switch (info.showType) {
                default:
                    break;
            }
        }
    }


    /**
     * The entity is destroyed before removal; an id that is absent, for example because the weak
     * map dropped it, or that maps to null is left untouched.
     */
    public void destroyAd(String fineAdId) {

        AdUtils.logDebug("destroyAd adId : " + fineAdId);
        if (adEntities.containsKey(fineAdId)) {
            FineAdEntity adEntity = adEntities.get(fineAdId);
            if (adEntity != null) {
                adEntity.destroy();
                adEntities.remove(fineAdId);
            }
        }
    }

}
