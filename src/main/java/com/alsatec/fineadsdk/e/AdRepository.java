/*
 * Fetches ad slot configurations from the server and keeps them in the fine_ad_configs preferences
 * and the AdManager cache. requestAdInfos builds a new Retrofit client on each call and sends the
 * comma-joined ids through AdApi. The network call and parseResponse run on the io scheduler, then
 * saveAdInfos and the logging subscriber run on the main thread. Nothing is handed back to the
 * caller: results show up only as stored configs, and failures are only logged.
 */
package com.alsatec.fineadsdk.e;

import android.content.Context;
import android.content.SharedPreferences;

import com.alsatec.fineadsdk.AdManager;
import com.alsatec.fineadsdk.AdUtils;
import com.alsatec.fineadsdk.f.FineAdInfo;
import com.alsatec.fineadsdk.f.ServerResponse;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.Subscriber;
import rx.schedulers.Schedulers;

public class AdRepository {

    public static boolean enabled = false;

    /**
     * Every call builds a fresh OkHttp client and Retrofit instance with a Gson converter and the
     * RxJava call adapter, which lets AdApi return rx.Observable. Retrofit rejects a baseUrl whose
     * path does not end in a slash.
     */
    private static Retrofit createRetrofit(String baseUrl) {

        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        builder.addNetworkInterceptor(new Interceptor() {
            @Override
            public Response intercept(Chain chain) throws IOException {
                Request request = chain.request();
                Response response = chain.proceed(request);

                Gson gson = new GsonBuilder().create();
                AdUtils.logDebug("net-request headers : ");
                AdUtils.logInfo(gson.toJson(request.tag()));

                if (response.isSuccessful() && response.body() != null) {
                    AdUtils.logDebug("net-response success body : ");
                    // peekBody copies at most 102400 bytes without consuming the body, so the Gson
                    // converter can still read the whole response afterwards.
                    AdUtils.logInfo(response.peekBody(1024 * 100).string());
                } else {
                    AdUtils.logDebug("net-response error msg : " + response.message());
                    AdUtils.logInfo("error body : " + response.peekBody(1024 * 100).string());
                }
                return response;
            }
        });

        OkHttpClient client = builder.build();

        Gson gson = new GsonBuilder().create();

        return new Retrofit.Builder().baseUrl(baseUrl)
                .client(client)
                .addConverterFactory(GsonConverterFactory.create(gson))
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .build();
    }

    /**
     * Joins the ids with commas and no trailing comma, e.g. {"12","40","7"} gives "12,40,7". A
     * single id comes back alone, and a null element appears as the text null.
     */
    private static String joinIds(String[] oriIds) {
        String fineAdIds = "";
        int len = oriIds.length;
        for (int i = 0; i < len; i++) {
            if (i == len - 1)
                fineAdIds += oriIds[i];
            else {
                fineAdIds += oriIds[i] + ",";
            }
        }
        return fineAdIds;
    }

    public static void requestAdInfos(final Context context, String baseUrl, String headInfo, String[] fineAdIds) {

        // With no ids or no network it returns without making a request, so the stored configs
        // stay as they were.
        if (fineAdIds == null || fineAdIds.length == 0) return;
        if (!AdUtils.isNetworkAvailable(context)) return;

        Retrofit retrofit = createRetrofit(baseUrl);
        AdApi apiService = retrofit.create(AdApi.class);

        AdUtils.logDebug("requestServerAdInfo getFineAdInfos, adIds:" + joinIds(fineAdIds));
        apiService.fetchAdInfos(headInfo, joinIds(fineAdIds))
                .map(new Func1<ServerResponse<List<FineAdInfo>>, List<FineAdInfo>>() {
                    @Override
                    public List<FineAdInfo> call(ServerResponse<List<FineAdInfo>> listServerResponse) {
                        // Runs on the io scheduler together with the network call. Any status
                        // other than 1 turns into an empty list here.
                        return parseResponse(listServerResponse);
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .map(new Func1<List<FineAdInfo>, List<FineAdInfo>>() {
                    @Override
                    public List<FineAdInfo> call(List<FineAdInfo> entityList) {
                        // Runs on the main thread because of observeOn, so the preference writes
                        // happen there.
                        return saveAdInfos(context, entityList);
                    }
                })
                .subscribe(new Subscriber() {
                    @Override
                    public void onNext(Object fineAdInfoList) {
                        logResponse((List<FineAdInfo>) fineAdInfoList);
                    }

                    private void logResponse(List<FineAdInfo> fineAdInfos) {
                        AdUtils.logDebug("request server onNext, size:" + fineAdInfos.size());
                    }

                    @Override
                    public void onCompleted() {
                        AdUtils.logDebug("request server complete");
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Network errors, a reply without a status, and exceptions thrown in
                        // either map step all end here and are only logged.
                        AdUtils.logWarning("request server failure: " + e.getLocalizedMessage());
                    }
                });
    }


    private static List<FineAdInfo> parseResponse(ServerResponse<List<FineAdInfo>> listServerResponse) {
        return listServerResponse.getStatus() == 1 ? listServerResponse.getData() : new ArrayList<FineAdInfo>();
    }

    /**
     * Replaces the whole stored config set. Order: read the saved configs, clear the preferences
     * and the AdManager cache, then for each ad carry over today's show count, store its JSON and
     * refresh the cache entry, and finally prune. Returns the input list unchanged, including null.
     */
    private static List<FineAdInfo> saveAdInfos(Context context, List<FineAdInfo> entityList) {
        AdUtils.logDebug("saveAdInfos,  size: " + (entityList == null ? 0 : entityList.size()));
        if (entityList != null && entityList.size() != 0) {
            SharedPreferences cfgPreferences = context.getSharedPreferences("fine_ad_configs", Context.MODE_PRIVATE);
            // Read before the clear so that each ad's previous show count survives the wipe.
            Map<String, ?> savedConfigs = cfgPreferences.getAll();
            SharedPreferences.Editor editor = cfgPreferences.edit();
            editor.clear();
            editor.apply();

            AdManager.getInstance(context).clearCaches();

            Gson gson = new Gson();
            for (FineAdInfo adInfo : entityList) {
                // keep the saved show count and time only if the ad was last shown today
                FineAdInfo oriAdInfo = gson.fromJson((String) savedConfigs.get(adInfo.fineAdId), FineAdInfo.class);
                // Gson gives null for a null string, so an ad with no saved entry keeps the counts
                // it was parsed with.
                if (oriAdInfo != null) {
                    long curTime = System.currentTimeMillis();
                    long curDay = curTime / (24 * 60 * 60 * 1000);
                    AdUtils.logDebug(" lastTime " + curDay + " saved lastTime " + oriAdInfo.lastTime);
                    // lastTime is in seconds, so it is scaled to milliseconds before dividing by
                    // 86,400,000 ms, and both sides become UTC day numbers. E.g. lastTime 172800
                    // gives 172,800,000 / 86,400,000 = day 2, and the counts are kept only if
                    // curDay is also 2.
                    if (oriAdInfo.lastTime * 1000 / (24 * 3600 * 1000) == curDay) {
                        adInfo.curFrequency = oriAdInfo.curFrequency;
                        adInfo.lastTime = oriAdInfo.lastTime;
                    } else {
                        // A new day resets the count but leaves lastTime as parsed.
                        adInfo.curFrequency = 0;
                    }
                }

                // Keyed by fineAdId, so a repeated id in the list overwrites the earlier entry.
                editor.putString(adInfo.fineAdId, gson.toJson(adInfo));
                AdUtils.logDebug("saveServerAdInfos fineAdInfo : " + adInfo);
//                  更新AdManager的缓存 otherwise 缓存需要重启应用时重置。
                AdManager.getInstance(context).putAdConfig(adInfo);
            }

            // The clear was already applied in memory, so this synchronous commit writes only the
            // new set.
            editor.commit();

            AdManager.getInstance(context).pruneExpiredAds(context);
        } else {
            context.getSharedPreferences("fine_ad_configs", Context.MODE_PRIVATE).edit()
                    .clear().apply();

            AdManager.getInstance(context).clearCaches();
        }
        return entityList;
    }

    public static void reportAd(Context context, FineAdInfo adInfo) {

    }
}
