package com.alsatec.center.analytics;

import android.content.Context;

import com.alsatec.center.CenterConfig;
import com.alsatec.center.collection.CollectionDbHelper;
import com.alsatec.center.collection.storio.CollectionInfoDeleteResolver;
import com.alsatec.center.collection.storio.CollectionInfoGetResolver;
import com.alsatec.center.collection.storio.CollectionInfoPutResolver;
import com.alsatec.center.collection.storio.CollectionInfoStore;
import com.alsatec.center.device.AppInfoCollector;
import com.alsatec.center.device.AppListCollector;
import com.alsatec.center.device.DeviceInfoCollector;
import com.alsatec.center.payload.ActionRequest;
import com.alsatec.center.payload.AppListRequest;
import com.alsatec.center.payload.CollectionInfo;
import com.alsatec.center.payload.DeviceInfo;
import com.alsatec.center.payload.EventRecord;
import com.google.gson.Gson;
import com.orhanobut.logger.Logger;
import com.pushtorefresh.storio.sqlite.SQLiteTypeMapping;
import com.pushtorefresh.storio.sqlite.StorIOSQLite;
import com.pushtorefresh.storio.sqlite.impl.DefaultStorIOSQLite;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import rx.Scheduler;
import rx.functions.Action0;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

/**
 * Keeps analytics events in collection_info_table (type 1, the event JSON as summary) until they
 * are uploaded to the center host, and uploads the device's base info there.
 */
public class EventStore {

    private static final int TYPE_EVENT = 1;
    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");

    private static EventStore instance;

    private final Context context;
    private final StorIOSQLite storIO;
    private final CollectionInfoStore store;
    private final OkHttpClient client = new OkHttpClient();
    private final Gson gson = new Gson();

    @SuppressWarnings("unchecked")
    private EventStore(Context context) {
        this.context = context.getApplicationContext();
        storIO = DefaultStorIOSQLite.builder()
                .sqliteOpenHelper(new CollectionDbHelper(this.context))
                .addTypeMapping(CollectionInfo.class, SQLiteTypeMapping.<CollectionInfo>builder()
                        .putResolver(new CollectionInfoPutResolver())
                        .getResolver(new CollectionInfoGetResolver())
                        .deleteResolver(new CollectionInfoDeleteResolver())
                        .build())
                .build();
        store = new CollectionInfoStore(storIO);
    }

    /**
     * One store per application; a new application object (as in tests) gets a new one.
     */
    public static synchronized void init(Context context) {
        if (instance == null || instance.context != context.getApplicationContext()) {
            instance = new EventStore(context);
        }
    }

    public static synchronized EventStore getInstance(Context context) {
        init(context);
        return instance;
    }

    /**
     * Stores the event on the io scheduler.
     */
    public void add(EventRecord record) {
        CollectionInfo info = new CollectionInfo();
        info.setType(TYPE_EVENT);
        info.setSummary(gson.toJson(record));
        store.save(info).subscribe(new Action1<Object>() {
            @Override
            public void call(Object result) {
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable error) {
                Logger.e("EventStore add failed: " + error);
            }
        });
    }

    /**
     * flushEvents on the io scheduler, for callers on the main thread; the worker's thread goes
     * back to the pool after it.
     */
    public void upload() {
        final Scheduler.Worker worker = Schedulers.io().createWorker();
        worker.schedule(new Action0() {
            @Override
            public void call() {
                flushEvents();
                worker.unsubscribe();
            }
        });
    }

    /**
     * Sends every stored event in one request and, once the server took them, deletes the sent
     * events. Blocks; returns whether the events were sent.
     */
    public boolean flushEvents() {
        List<CollectionInfo> rows = store.listByType(TYPE_EVENT).toBlocking().first();
        if (rows.isEmpty()) {
            return true;
        }
        List<String> actions = new ArrayList<>();
        for (CollectionInfo row : rows) {
            actions.add(row.getSummary());
        }
        ActionRequest request = new ActionRequest();
        request.setActionList(actions);
        request.setHeadInfo(AppInfoCollector.collect(context));
        if (!post("event/upload", request)) {
            return false;
        }
        storIO.delete().objects(rows).prepare().executeAsBlocking();
        return true;
    }

    /**
     * Sends the device description and the installed app list. Blocks; returns whether both were
     * sent.
     */
    public boolean uploadBaseInfo() {
        DeviceInfo deviceInfo = DeviceInfoCollector.collect(context);
        deviceInfo.setHeadInfo(AppInfoCollector.collect(context));
        AppListRequest appList = new AppListRequest();
        appList.setAppInfos(AppListCollector.loadAppList(context));
        appList.setHeadInfo(AppInfoCollector.collect(context));
        return post("event/baseinfo", deviceInfo) && post("event/applist", appList);
    }

    private boolean post(String path, Object body) {
        Request request = new Request.Builder()
                .url(HttpUrl.get(CenterConfig.getUrl()).resolve(path))
                .post(RequestBody.create(JSON, gson.toJson(body)))
                .build();
        try (Response response = client.newCall(request).execute()) {
            return response.isSuccessful();
        } catch (IOException e) {
            Logger.e("EventStore " + path + " failed: " + e);
            return false;
        }
    }
}
