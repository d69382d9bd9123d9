/*
 * Application class that starts app-wide services and holds shared process state. The static block
 * runs at class load, before any instance exists. onCreate stores the singleton, then starts the
 * SDKs, the skin, storage, data and ad layers, Firebase and logging. It then records a network
 * type code and initialises the video player. The class also shrinks Glide's memory cache on
 * system memory callbacks and lazily builds one video caching proxy.
 */
package in.fenravo;

import android.content.Context;
import android.support.multidex.MultiDexApplication;
import android.support.v7.app.AppCompatDelegate;
import android.telephony.TelephonyManager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.ViewTarget;
import com.alsatec.center.analytics.EventStore;
import com.alsatec.center.push.PushController;
import com.google.firebase.FirebaseApp;
import com.orhanobut.logger.AndroidLogAdapter;
import com.orhanobut.logger.Logger;
import com.orhanobut.logger.PrettyFormatStrategy;
import com.zhy.changeskin.SkinManager;

import fm.jiecao.jcvideoplayer_lib.JCVideoPlayer;
import in.fenravo.ad.AdBinder;
import in.fenravo.data.FenravoRepository;
import in.fenravo.utils.AppUtils;
import in.fenravo.utils.CacheUtils;
import in.fenravo.utils.PrefsUtils;
import in.fenravo.utils.StoragePaths;

import java.util.NoSuchElementException;

public class App extends MultiDexApplication {
    static {
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
        // Loaded at class load, so the native library is ready before onCreate or any other code
        // calls into it.
        System.loadLibrary("bpg_decoder");
    }

    private static App instance;

    @Override
    public void onCreate() {
        super.onCreate();
        // Assigned before initSdks, because initSdks calls getInstance while onCreate is still
        // running.
        instance = this;

        initSdks();

        SkinManager.getInstance().init(App.this, "day");
        StoragePaths.ensureCacheDirs();
        FenravoRepository.init(App.this);
        AdBinder.init(this);
        initOptional();

        FirebaseApp.initializeApp(this);
        // The adapter returns false from isLoggable for every priority, so Logger calls routed
        // through it print nothing.
        Logger.addLogAdapter(new AndroidLogAdapter(PrettyFormatStrategy.newBuilder().tag("injoylog").build()) {
            @Override public boolean isLoggable(int priority, String tag) { return false; }
        });
        updateNetworkType(AppUtils.getNetworkType(this));

        // Glide keeps its request on views under this id instead of the plain view tag.
        ViewTarget.setTagId(R.id.glide_tag);

        AppUtils.init(this);
        JCVideoPlayer.init();
    }

    private void initOptional() {
    }

    private void initSdks() {

        StoragePaths.initSdk(this);
        EventStore.init(this);

        // Push starts only when the notification preference is on. The preference defaults to true
        // if it was never saved.
        if (PrefsUtils.getBoolean(getInstance().getApplicationContext(),
                "common_config", "notification", true)) {
            PushController.start(this);
            PushController.setStatusbarIcon(R.mipmap.ic_launcher_statusbar);
        }
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        Glide.get(this).clearMemory();
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        // A NoSuchElementException from Glide's trim is logged and swallowed rather than thrown
        // out of the system callback.
        try {
            Glide.get(this).trimMemory(level);
        } catch (NoSuchElementException e) {
            Logger.d("onTrimMemory NoSuchElementException, " + e.getLocalizedMessage());
        }
    }

    /**
     * Returns null until onCreate has run.
     */
    public static synchronized App getInstance() {
        return instance;
    }

    public FenravoRepository getDataStore() {
        return FenravoRepository.getInstance(this);
    }

    public AdBinder getAdManager() {
        return AdBinder.getInstance(this);
    }

    // ------------- Network Manager ----------- //

    // 0 = unknown (detected on update), 1 = wifi, 2 = 2G, 3 = 3G, 4 = 4G, 5 = other
    private int networkType;

    public int getNetworkType() {
        return networkType;
    }

    /**
     * Only 0 triggers telephony detection, which yields 2 to 5. An input of 1 is kept as Wi-Fi,
     * and any other input stores 0, so updateNetworkType(4) stores 0.
     */
    public void updateNetworkType(int type) {
        if (type == 0)
            this.networkType = detectNetworkType();
        else if (type == 1)
            this.networkType = 1;
        else
            this.networkType = 0;
    }

    public boolean isWifi() {
        return networkType == 1;
    }

    /**
     * Maps the radio technology to the codes above: 2G families become 2, EVDO, HSPA and UMTS
     * become 3, LTE becomes 4, and anything else becomes 5. It never returns 0 or 1.
     */
    public int detectNetworkType() {
        TelephonyManager tm = (TelephonyManager) getApplicationContext().getSystemService(TELEPHONY_SERVICE);
        int type = tm.getNetworkType();

        Logger.d("getNetworkMobileType: " + type);

        switch (type) {
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_IDEN:
            case TelephonyManager.NETWORK_TYPE_GPRS:
                return 2;

            case TelephonyManager.NETWORK_TYPE_EHRPD:
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
            case TelephonyManager.NETWORK_TYPE_EVDO_B:
            case TelephonyManager.NETWORK_TYPE_HSPA:
            case TelephonyManager.NETWORK_TYPE_HSDPA:
            case TelephonyManager.NETWORK_TYPE_HSPAP:
            case TelephonyManager.NETWORK_TYPE_HSUPA:
            case TelephonyManager.NETWORK_TYPE_UMTS:
                return 3;

            case TelephonyManager.NETWORK_TYPE_LTE:
                return 4;

            default:
                return 5;
        }
    }

    // ------------------ Video Cache Proxy
    private com.danikula.videocache.HttpProxyCacheServer proxy;

    /**
     * Builds the proxy on the first call and reuses it after that. The context's application
     * context is cast to App, so it must belong to this app.
     */
    public static com.danikula.videocache.HttpProxyCacheServer getVideoCache(Context context) {
        App app = (App) context.getApplicationContext();
        return (app.proxy == null) ? (app.proxy = app.createVideoCache()) : app.proxy;
    }

    /**
     * Capped at 50 files and 512 MiB (536870912 bytes) in the app's video cache directory.
     */
    private com.danikula.videocache.HttpProxyCacheServer createVideoCache() {
        return new com.danikula.videocache.HttpProxyCacheServer.Builder(this)
                .cacheDirectory(CacheUtils.getVideoCacheDir(this))
                .maxCacheFilesCount(50)
                .maxCacheSize(512 * 1024 * 1024L)
                .build();
    }
}
