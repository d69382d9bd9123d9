package in.fenravo.ad;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.alsatec.fineadsdk.AdManager;
import com.alsatec.fineadsdk.AdUtils;
import com.alsatec.fineadsdk.callback.AdCallback;
import com.alsatec.fineadsdk.f.FineAdEntity;
import com.alsatec.fineadsdk.f.FineAdError;
import com.alsatec.fineadsdk.f.FineAdInfo;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

/**
 * The app's side of the FineAd SDK. init starts AdManager with the app's key (the ad host, which
 * AdRepository takes as its base URL) and every ad id the app shows. Screens ask here whether an
 * ad id may show, load ads through AdManager, and take ads that were loaded ahead and kept.
 */
public class AdBinder {

    /**
     * The ad host. The system property fenravo.ad.url, when set, points it at another server.
     */
    private static final String APP_KEY = "http://ad.service.example:8080/";

    /**
     * The feed tabs (AppConstants.adIdsByTab), the video ad, the photo pager ad, the detail ad and
     * the splash ad (SplashADActivity).
     */
    private static final String[] AD_IDS = {"0205", "0211", "0212", "0301", "0302", "0303", "0304",
            "0305", "0306", "0307", "0401", "home"};

    private static AdBinder instance;
    private static WeakReference<Activity> boundActivity;

    private final Context context;
    private final AdManager adManager;
    /**
     * Ads loaded ahead, by ad id, until a screen takes them.
     */
    private final HashMap<String, LinkedList<FineAdEntity>> keptAds = new HashMap<>();
    private final List<FineAdEntity> shownAds = new ArrayList<>();

    private AdBinder(Context context) {
        this.context = context.getApplicationContext();
        adManager = AdManager.getInstance(this.context);
    }

    public static synchronized AdBinder getInstance(Context context) {
        if (instance == null) {
            instance = new AdBinder(context);
        }
        return instance;
    }

    /**
     * Fetches the ad configs of every ad id; until they arrive the configs saved last time apply.
     */
    public static void init(Context context) {
        AdBinder binder = getInstance(context);
        binder.adManager.initSdk(binder.context, System.getProperty("fenravo.ad.url", APP_KEY),
                binder.context.getPackageName(), AD_IDS);
    }

    /**
     * While the main screen lives, ads load with it as their context, so an ad can start a screen.
     */
    public static void bind(Activity activity) {
        boundActivity = new WeakReference<>(activity);
    }

    public static void unbind() {
        boundActivity = null;
    }

    /**
     * Hands the views of a card to the loaded ad that ad is: the network registers root as the
     * ad, and each of clickViews sends its clicks to the ad's action. adChoices holds a network's
     * AdChoices mark; AdMob draws its own, so it is left as it is.
     */
    public static void bindAdView(View root, ViewGroup adChoices, Object ad, List<View> clickViews) {
        FineAdEntity entity = instance == null ? null : instance.findAd(ad, false);
        if (entity == null) {
            return;
        }
        entity.attachView(root);
        if (clickViews != null) {
            for (View view : clickViews) {
                view.setOnClickListener(entity);
            }
        }
    }

    private Context loadContext() {
        Activity activity = boundActivity == null ? null : boundActivity.get();
        return activity != null ? activity : context;
    }

    /**
     * An ad id may show while it has a config, the network is up and its frequency cap and
     * cooldown allow it (AdUtils.canShowAd).
     */
    public boolean isAdEnabled(String adId) {
        FineAdInfo info = adManager.getAdConfig(adId);
        return info != null && AdUtils.canShowAd(context, info);
    }

    /**
     * Whether the network of the ad id loads several ads in one request (AdManager.loadAds).
     */
    public boolean isMultiAdLoad(String adId) {
        FineAdInfo info = adManager.getAdConfig(adId);
        return info != null && (info.sdkType == 1 || info.sdkType == 2 || info.sdkType == 6);
    }

    /**
     * Whether the ad id's config places its ads at fixed positions of a page.
     */
    public boolean isFixedStart(String adId) {
        return getAdPositions(adId) != null;
    }

    /**
     * The list positions the config's place names, such as [3, 8, 13]; null without a config or
     * place.
     */
    public List<Integer> getAdPositions(String adId) {
        FineAdInfo info = adManager.getAdConfig(adId);
        return info == null ? null : info.getPlaceIds();
    }

    /**
     * Loads one ad for the ad id; the callback gets it through onAdLoaded, or the error. A link ad
     * (AdClickRouter) opens in its own app, and opening it counts its show: the callback hears
     * only of errors, so the page neither shows nor counts it again.
     */
    public void loadAd(String adId, final AdCallback callback) {
        FineAdInfo info = adManager.getAdConfig(adId);
        boolean link = info != null && info.sdkType == 2 && info.showType == 2;
        adManager.loadAd(loadContext(), info, !link ? callback : new AdCallback() {
            @Override
            public void onAdError(FineAdEntity entity, FineAdError error) {
                callback.onAdError(entity, error);
            }

            @Override
            public void onAdLoaded(FineAdEntity entity) {
            }
        });
    }

    /**
     * Loads count ads for the ad id in one request. They are kept for getAd and getAds, and the
     * callback, when there is one, hears of each as well.
     */
    public void loadAds(final String adId, int count, final AdCallback callback) {
        adManager.loadAds(loadContext(), adManager.getAdConfig(adId), new AdCallback() {
            @Override
            public void onAdError(FineAdEntity entity, FineAdError error) {
                if (callback != null)
                    callback.onAdError(entity, error);
            }

            @Override
            public void onAdLoaded(FineAdEntity entity) {
                if (entity != null)
                    keepAd(adId, entity);
                if (callback != null)
                    callback.onAdLoaded(entity);
            }
        }, count);
    }

    private synchronized void keepAd(String adId, FineAdEntity entity) {
        LinkedList<FineAdEntity> ads = keptAds.get(adId);
        if (ads == null) {
            ads = new LinkedList<>();
            keptAds.put(adId, ads);
        }
        ads.add(entity);
    }

    /**
     * A screen that shows the ad id loads count ads ahead while it lives.
     */
    public void bind(String adId, int count) {
        if (isAdEnabled(adId)) {
            loadAds(adId, count, null);
        }
    }

    /**
     * Drops and destroys the ads kept for the ad id and the one AdManager holds for it.
     */
    public void unbind(String adId) {
        List<FineAdEntity> ads;
        synchronized (this) {
            ads = keptAds.remove(adId);
        }
        if (ads != null) {
            for (FineAdEntity entity : ads) {
                entity.destroy();
            }
        }
        adManager.destroyAd(adId);
    }

    /**
     * The oldest ad kept for the ad id, taken out of the kept ones when remove is set; null when
     * none is kept, and then one is loaded for the next time.
     */
    public FineAdEntity getAd(String adId, boolean remove) {
        List<FineAdEntity> ads = getAds(adId, 1, remove);
        if (ads == null) {
            bind(adId, 1);
            return null;
        }
        return ads.get(0);
    }

    /**
     * Up to count kept ads for the ad id, oldest first, taken out of the kept ones when remove is
     * set; null when none is kept.
     */
    public synchronized List<FineAdEntity> getAds(String adId, int count, boolean remove) {
        LinkedList<FineAdEntity> ads = keptAds.get(adId);
        if (ads == null || ads.isEmpty()) {
            return null;
        }
        List<FineAdEntity> result = new ArrayList<>();
        Iterator<FineAdEntity> iterator = ads.iterator();
        while (iterator.hasNext() && result.size() < count) {
            result.add(iterator.next());
            if (remove) {
                iterator.remove();
            }
        }
        return result;
    }

    /**
     * Counts a show of the ad id against its frequency cap and cooldown.
     */
    public synchronized void markAdShown(String adId, FineAdEntity entity) {
        AdUtils.recordImpression(context, adId);
        if (entity != null && !shownAds.contains(entity)) {
            shownAds.add(entity);
        }
    }

    /**
     * Destroys the loaded ad that holds the network's ad object, whether kept or shown.
     */
    public void destroyAd(Object ad) {
        FineAdEntity entity = findAd(ad, true);
        if (entity != null) {
            entity.destroy();
        }
    }

    private synchronized FineAdEntity findAd(Object ad, boolean remove) {
        if (ad == null) {
            return null;
        }
        List<List<FineAdEntity>> lists = new ArrayList<List<FineAdEntity>>(keptAds.values());
        lists.add(shownAds);
        for (List<FineAdEntity> ads : lists) {
            for (Iterator<FineAdEntity> iterator = ads.iterator(); iterator.hasNext(); ) {
                FineAdEntity entity = iterator.next();
                if (entity.oriEntity == ad) {
                    if (remove) {
                        iterator.remove();
                    }
                    return entity;
                }
            }
        }
        return null;
    }
}
