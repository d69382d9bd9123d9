/*
 * Acts as the app's one data gateway. A single process-wide instance, built from a Context, wires
 * a Retrofit client (Gson converter, RxJava call adapter) to the server API and a StorIO SQLite
 * database whose type mappings cover jokes, labels, messages and recommendation counters. Most
 * public methods wrap one remote call, attach a JSON blob of app info, and return an Observable
 * scheduled on an io or new thread; several also write the results into the local stores, which
 * the local read methods expose again. Tabs are cached as a JSON file in internal storage and
 * refreshed in the background. init or getInstance(Context) must run before getInstance(), and
 * clearAll closes the database and drops the instance.
 */
package in.fenravo.data;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.pushtorefresh.storio.sqlite.StorIOSQLite;

import in.fenravo.bean.Counters;
import in.fenravo.bean.FenravoItem;
import in.fenravo.bean.FenravoItemVo;
import in.fenravo.bean.UserIcon;
import in.fenravo.data.db.DatabaseHelper;
import in.fenravo.data.db.joke.JokeDeleteResolver;
import in.fenravo.data.db.joke.JokeGetResolver;
import in.fenravo.data.db.joke.JokePutResolver;
import in.fenravo.data.db.recommend.RecommendPutResolver;
import in.fenravo.data.util.FileUtils;
import in.fenravo.data.network.FenravoApi;
import in.fenravo.data.network.entity.FontInfo;
import in.fenravo.data.network.entity.ImageTemplate;
import in.fenravo.data.network.entity.InviteInfo;
import in.fenravo.data.network.entity.Joke;
import in.fenravo.data.network.entity.Label;
import in.fenravo.data.network.entity.CommentReply;
import in.fenravo.data.network.entity.EditTemplateGroup;
import in.fenravo.data.network.entity.FollowRelation;
import in.fenravo.data.network.entity.PointInfo;
import in.fenravo.data.network.entity.RecommendPage;
import in.fenravo.data.network.entity.ServerResponse;
import in.fenravo.data.network.entity.Tab;
import in.fenravo.data.network.entity.TemplateLabel;
import in.fenravo.data.network.entity.UserInfo2;
import in.fenravo.data.network.entity.UserInfo3;
import in.fenravo.data.network.entity.UserProfile2;
import in.fenravo.utils.AppConstants;
import in.fenravo.utils.AppUtils;
import in.fenravo.utils.PrefsUtils;

import com.orhanobut.logger.Logger;
import com.alsatec.center.payload.DeviceInfo;
import com.alsatec.center.device.AppInfoCollector;
import com.alsatec.center.device.DeviceUtils;
import com.alsatec.center.device.DeviceInfoCollector;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Interceptor;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

import rx.functions.Func1;
import rx.Observable;

/**
 * None of the instance methods are synchronized, so the stores, the prefs and the tab file can be
 * reached at once from the io, new-thread and caller threads that the returned Observables run on.
 */
public class FenravoRepository {

    /**
     * Set by getInstance(Context) or init and cleared by clearAll; all three static accessors
     * synchronize on the class, so two threads calling them at the same moment cannot each build
     * an instance.
     */
    private static FenravoRepository instance;
    /**
     * Retrofit resolves relative endpoint paths against this value, so it keeps its trailing
     * slash; initNetwork uses it only when the system property fenravo.server.url is unset.
     */
    private static String baseUrl = "http://www.jokeapp.example/";
    /**
     * Kept for the life of the instance and used for the files dir, the prefs, and device and app
     * info collection.
     */
    private Context context;
    private Retrofit retrofit;
    /**
     * Raw Retrofit proxy; it is only handed to the facade below, and every request method goes
     * through fenravoApi instead.
     */
    private FenravoApi apiService;
    /**
     * Two types share the simple name FenravoApi: the imported one is the Retrofit interface, and
     * this fully qualified one from network.api is the facade that wraps it.
     */
    private in.fenravo.data.network.api.FenravoApi fenravoApi;
    /**
     * One database handle shared by the four stores below; closeResources closes it and nulls
     * every field that depends on it.
     */
    private StorIOSQLite storIO;
    private in.fenravo.data.db.joke.JokeCache jokeCache;
    private in.fenravo.data.db.label.LabelStore labelStore;
    private in.fenravo.data.db.message.MessageStore messageStore;
    private in.fenravo.data.db.recommend.RecommendRepository recommendRepository;
    /**
     * Name of the file under getFilesDir that holds the last tab list from the server;
     * saveTabsToFile writes it and readTabsFromFile reads it.
     */
    private String tabsFileName = "page_tags";
    /**
     * Filled only on the first-open branch of initialize, with the ids -1, 0, 1 and 2 in that
     * order, as strings.
     */
    private ArrayList<String> defaultTabs;
    private Observable<List<Joke>> jokesObservable;

    /**
     * Private, so the synchronized static factories are the only way to build an instance.
     */
    private FenravoRepository(Context context) {
        this.context = context;
        initialize();
    }

    /**
     * Network goes first and then the database; both are finished inside the constructor, so no
     * public method can run against half-built fields.
     */
    private void initialize() {
        initNetwork();
        initDatabase();
        // getBoolean defaults to true, so on an install where the flag was never written this
        // branch runs; the flag is only read here, never written.
        if (PrefsUtils.getBoolean(context, "common_config", "first_open", true)) {
            defaultTabs = new ArrayList<>();
            defaultTabs.add(String.valueOf(-1));
            defaultTabs.add(String.valueOf(0));
            defaultTabs.add(String.valueOf(1));
            defaultTabs.add(String.valueOf(2));
        }
    }

    private void initNetwork() {
        // Network interceptor that logs the request and then the response. peekBody copies at most
        // 1024 * 100 = 102400 bytes without consuming the body, so the Gson converter still reads
        // the whole response afterwards.
        Interceptor log = chain -> {
            Request request = chain.request();
            Response response = chain.proceed(request);
            GsonBuilder builder = new GsonBuilder();
            Gson raw2Json = builder.create();
            Logger.d((Object) (("dev-net-request headers : ")));
            // The request is logged by serializing the OkHttp Request object itself with a fresh
            // Gson.
            Logger.d((raw2Json).toJson(request));
            if (response.isSuccessful() && response.body() != null) {
                Logger.d((Object) "dev-net-response success body : ");
                Logger.d(response.peekBody(1024 * 100).string());
            } else {
                Logger.d((Object) ("dev-net-response error msg : " + response.message()));
                Logger.d((Object) ("dev-net-response error body : " + response.peekBody(1024 * 100).string()));
            }
            // The response goes back unchanged; the interceptor only observes.
            return response;
        };
        // Registered as a network interceptor, so it runs once for each request that actually goes
        // on the wire, redirects included, and not for cache hits.
        OkHttpClient okHttpClient = new OkHttpClient.Builder()
                .addNetworkInterceptor(log)
                .build();
        Gson gson = new GsonBuilder().create();
        retrofit = new Retrofit.Builder()
                .baseUrl(System.getProperty("fenravo.server.url", baseUrl))
                .client(okHttpClient)
                .addConverterFactory(GsonConverterFactory.create(gson))
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .build();

        apiService = retrofit.create(FenravoApi.class);

        // Every request method in this class calls this facade rather than the proxy.
        fenravoApi = new in.fenravo.data.network.api.FenravoApiImpl(apiService);
    }

    private void initDatabase() {
        DatabaseHelper helper = new DatabaseHelper(context);
        // Each SQLiteTypeMapping binds an entity class to its put, get and delete resolvers, and
        // StorIO picks the mapping by the class of the object being stored or queried, so any
        // entity the stores handle needs its mapping here.
        storIO = com.pushtorefresh.storio.sqlite.impl.DefaultStorIOSQLite.builder().sqliteOpenHelper(helper).addTypeMapping(Joke.class,
                com.pushtorefresh.storio.sqlite.SQLiteTypeMapping.builder()
                        .putResolver(new JokePutResolver())
                        .getResolver(new JokeGetResolver())
                        .deleteResolver(new JokeDeleteResolver())
                        .build())
                .addTypeMapping(Label.class,
                        com.pushtorefresh.storio.sqlite.SQLiteTypeMapping.builder()
                                .putResolver(new in.fenravo.data.db.label.LabelPutResolver())
                                .getResolver(new in.fenravo.data.db.label.LabelGetResolver())
                                .deleteResolver(new in.fenravo.data.db.label.LabelDeleteResolver())
                                .build())
                .addTypeMapping(in.fenravo.data.network.entity.Message2.class,
                        com.pushtorefresh.storio.sqlite.SQLiteTypeMapping.builder()
                                .putResolver(new in.fenravo.data.db.message.MessagePutResolver())
                                .getResolver(new in.fenravo.data.db.message.MessageGetResolver())
                                .deleteResolver(new in.fenravo.data.db.message.MessageDeleteResolver())
                                .build())
                .addTypeMapping(Counters.class,
                        com.pushtorefresh.storio.sqlite.SQLiteTypeMapping.<Counters>builder()
                                .putResolver(new RecommendPutResolver())
                                .getResolver(new in.fenravo.data.db.recommend.RecommendGetResolver())
                                .deleteResolver(new in.fenravo.data.db.recommend.RecommendDeleteResolver())
                                .build())
                .build();

        // The stores are built after storIO so that all four share the single database handle
        // above.
        jokeCache = new in.fenravo.data.db.joke.JokeCache(storIO);
        labelStore = new in.fenravo.data.db.label.LabelStore(storIO);
        messageStore = new in.fenravo.data.db.message.MessageStore(storIO);
        recommendRepository = new in.fenravo.data.db.recommend.RecommendRepository(storIO);
    }

    /**
     * Leaves the instance unusable, since every store and the API facade become null; clearAll
     * drops the instance right after this, so the next getInstance(Context) builds a fresh one.
     */
    private void closeResources() {
        if (storIO != null) {
            try {
                // A failing close is printed and ignored, so the fields below are still cleared.
                storIO.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        retrofit = null;
        apiService = null;
        fenravoApi = null;
        storIO = null;
        jokeCache = null;
        labelStore = null;
        messageStore = null;
        recommendRepository = null;
    }

    /**
     * Lazily creates the instance; only the Context from the first call is kept, and Contexts
     * passed later are ignored.
     */
    public synchronized static FenravoRepository getInstance(Context context) {
        if (instance == null) {
            instance = new FenravoRepository(context);
        }
        return instance;
    }

    /**
     * Same lazy creation as getInstance(Context) without returning the instance; a second call
     * keeps the first instance and its Context.
     */
    public synchronized static void init(Context context) {
        if (instance == null) {
            instance = new FenravoRepository(context);
        }
    }

    /**
     * For callers that have no Context; throws IllegalStateException if neither init nor
     * getInstance(Context) has run yet, or if clearAll ran since.
     */
    public synchronized static FenravoRepository getInstance() {
        if (instance == null) {
            throw new IllegalStateException("Please init AppTwinborn before getInstance");
        }
        return instance;
    }

    /**
     * Closes the database and forgets the instance; it does nothing when no instance exists.
     */
    public synchronized static void clearAll() {
        if (instance != null) {
            instance.closeResources();
            instance = null;
        }
    }

    // 将后台返回的标签存入文件
    private boolean saveTabsToFile(ServerResponse<List<Tab>> response){
        // Only a response with status 1 is written; any other status leaves the file as it is, so
        // the last good tab list survives. Returns true only when the write finished.
        boolean write = false;
        if (response.getStatus() == 1) {
            String tabsJson = new Gson().toJson(response.getData());
            File file = new File(context.getFilesDir(), tabsFileName);
            try {
                // Nothing is written when FileUtils reports no free internal space, and the method
                // returns false; an IOException from the write also returns false.
                if (FileUtils.hasFreeInternalSpace()) {
                    FileUtils.writeFile(file, tabsJson);
                    write = true;
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return write;
    }

    // 获取Tabs; the ones saved from the server are returned, and the file is refreshed in the background
    public List<Tab> getTabs(int accountId) {
        // The tabs are read from the file at once, so a list fetched by the refresh below only
        // shows up on a later call; on a first run this returns the FileUtils defaults.
        List<Tab> tabs = loadTabs();
        // Subscribing starts the refresh on an io thread; the Subscription is not kept, so the
        // request cannot be cancelled, and an error is only logged.
        updateTabs(accountId).subscribe(write -> Logger.d((Object) ("saveTabsToFile " + write)),
                e -> Logger.e(e, "updateTabs"));
        return tabs;
    }

    // 从文件中读取Tabs
    private List<Tab> loadTabs() {
        return readTabsFromFile();
    }

    // 从后台获取标签并存入文件
    private Observable<Boolean> updateTabs(int accountId) {
        // Starting from just(1) and flatMapping puts the API call, including the app-info
        // collection, inside the subscription, so it runs on the io thread picked by subscribeOn.
        // The other request methods build their app-info JSON on the calling thread.
        return Observable.just(Integer.valueOf(1))
                .flatMap((Func1<Integer, Observable<ServerResponse<List<Tab>>>>) integer -> {
                    return fenravoApi.getTabList(accountId, getAppInfoJson());
                })
                .subscribeOn(rx.schedulers.Schedulers.io())
                .map(response -> saveTabsToFile(response));
    }


    /**
     * Returns jokeCache.getOldestCreateTime unchanged; the create times this class writes come
     * from System.currentTimeMillis, so they are epoch milliseconds.
     */
    public long getCacheExpireTime() {
        return jokeCache.getOldestCreateTime();
    }

    /**
     * Local read only: tab is the cache key that the save paths wrote, such as "-110", "new_42", a
     * tab id or an account id, and each subscription reads the database on a new thread.
     */
    public Observable<List<Joke>> getJokesByTab(String tab) {
        return jokeCache.getJokesByTab(tab)
                .subscribeOn(rx.schedulers.Schedulers.newThread());
    }

    public Observable<List<Joke>> requestTabJokes(String tab) {
        return getJokesByTab(tab);
    }

    public Observable<List<Joke>> loadJokesByKey(String tab) {
        return getJokesByTab(tab);
    }

    /**
     * Passing authorId as the tab matches getUserJokes, which caches an account's jokes under
     * String.valueOf(accountId).
     */
    public Observable<List<Joke>> getLocalJokes(String authorId) {
        return getJokesByTab(authorId);
    }


    private List<Tab> readTabsFromFile() {
        File file = new File(context.getFilesDir(), tabsFileName);
        List<Tab> tabs;
        // Files of ten bytes or less count as empty; for example a file holding "[]" is two bytes
        // long and gives the defaults.
        if (!file.exists() || file.length() <= 10) {
            tabs = FileUtils.getDefaultTabs(context);
        } else {
            try {
                String tabsJson = FileUtils.readFile(file);
                // The anonymous TypeToken subclass keeps the generic type List<Tab>, so Gson
                // builds Tab elements rather than plain maps.
                Type type = new TypeToken<List<Tab>>() {
                }.getType();
                tabs = new Gson().fromJson(tabsJson, type);
                // A file that parses to null or to an empty list also falls back to the defaults,
                // so callers never get an empty tab list from this path.
                if (tabs == null || tabs.isEmpty()) tabs = FileUtils.getDefaultTabs(context);
            } catch (IOException e) {
                e.printStackTrace();
                // A read failure is printed and replaced by the defaults rather than passed on.
                tabs = FileUtils.getDefaultTabs(context);
            }
        }
        return tabs;
    }

    /**
     * Detail fetch only, with no cache write; the facade takes fenravoId before accountId, the
     * reverse of this method's parameters.
     */
    public Observable<Joke> getJokeDetail(int accountId, int fenravoId) {
        return fenravoApi.getFenravoDetail(getAppInfoJson(), fenravoId, accountId)
                .subscribeOn(rx.schedulers.Schedulers.io());
    }

    public Observable<Joke> requestJoke(int accountId, int fenravoId) {
        return getJokeDetail(accountId, fenravoId);
    }

    public Observable<Joke> getFenravoItem(int accountId, int fenravoId) {
        return getJokeDetail(accountId, fenravoId);
    }


    /**
     * Every label's pages share the fixed cache key "-110", which does not include labelId; page 0
     * empties that bucket before the new page is saved.
     */
    public Observable<List<Joke>> loadJokes(int labelId, int accountId, int page, int pageCount) {
        return fenravoApi.getInjoysByLabel(getAppInfoJson(), labelId, accountId, page, pageCount)
                .subscribeOn(rx.schedulers.Schedulers.io())
                .map(result -> checkAndSaveJokes(result, String.valueOf(-110), page));
    }

    public Observable<List<Joke>> loadNewJokesByLabel(int labelId, int accountId, int currentFenravoId,
                                       int pageCount, String action) {
        // Cached under "new_" plus the label id, for example label 42 gives "new_42"; the page
        // passed is 1, so the bucket is never emptied first and only the one-hour pruning in
        // saveJokes applies.
        return fenravoApi.getShowInjoys(getAppInfoJson(), labelId, currentFenravoId, accountId, pageCount, action)
                .subscribeOn(rx.schedulers.Schedulers.io())
                .map(result -> checkAndSaveJokes(result, "new_" + String.valueOf(labelId), 1));
    }

    public Observable<List<Joke>> getUserJokes(int accountId, int status, int page,
                                          int pageCount, int loginUserId) {
        // The cache key is the account being viewed, not loginUserId, and page 0 empties that
        // account's bucket first.
        return fenravoApi.getInjoysByAccount(getAppInfoJson(), accountId, status, page, pageCount, loginUserId)
                .subscribeOn(rx.schedulers.Schedulers.io())
                .map(result -> checkAndSaveJokes(result, String.valueOf(accountId), page));
    }

    /**
     * if page == 0 (first page), delete the tab's cached jokes before saving
     */
    private List<Joke> checkAndSaveJokes(List<Joke> result, String tab, int page) {
        Logger.d((Object) ("checkAndSaveJokes tabId:" + tab + " page:" + page));
        // Only the first page, numbered 0, resets the bucket; later pages add to it.
        if (page == 0) {
            long now = System.currentTimeMillis();
            // Deleting everything in the tab created before now removes all earlier rows of the
            // bucket; saveJokes then stamps the new page with a fresh time.
            jokeCache.deleteJokesBefore(now, tab);
        }
        return saveJokes(result, tab);
    }

    /**
     * Mutates the given jokes themselves (tab id, create time, publish time) and returns the same
     * list, including any jokes it skips; an empty list writes and deletes nothing.
     */
    public List<Joke> saveJokes(List<Joke> result, String tab) {
        if (!result.isEmpty()) {
            long now = System.currentTimeMillis();
            List<Joke> jokes = new ArrayList<>();
            for (Joke joke : result) {
                // Type-9 jokes are not cached when AppUtils.hasYoutube is false, but they stay in
                // the returned list, so callers still receive them.
                if (Integer.valueOf(joke.getFenravoType()) == 9 && ! AppUtils.hasYoutube) {
                    continue;
                }
                joke.setTabId(tab);
                // The whole batch shares one now, which the pruning below also uses as its
                // reference point.
                joke.setCreateTime(now);
                // Integer division by 1000 drops the last three digits, for example 123456789
                // becomes 123456.
                joke.setPublishTime(joke.getPublishTime() / 1000);
                // Three results a, b, c are stored in the order c, b, a.
                jokes.add(0, joke); // insert at head, reversing the server order
                Logger.d((Object) ("save " + joke));
            }
            // String concatenation runs left to right, so putJokes finishes before the delete. The
            // delete drops rows in this tab created before now - 3600000 ms, that is one hour ago,
            // so the batch just stamped with now is kept.
            Logger.d((Object) ("save result " + jokeCache.putJokes(jokes)
                    + ", dele:" + jokeCache.deleteJokesBefore(now - 1 * 60 * 60 * 1000L, tab)));

            // Empties only the local copy; the list that callers receive is result, which still
            // holds every joke.
            jokes.clear();
            jokesObservable = null;
        }
        return result;
    }

    /**
     * getTabs here also fires the background tab refresh. Only the buckets keyed by a tab id are
     * emptied, then every stored label and message is deleted.
     */
    public void clearAccountCache(int accountId) {
        List<Tab> tabList = getTabs(accountId);
        long now = System.currentTimeMillis();
        for (Tab tab : tabList) {
            // Passing the current time as the cut-off empties each tab's bucket completely.
            jokeCache.deleteJokesBefore(now, String.valueOf(tab.getTabId()));
        }

        labelStore.deleteAllLabels();
        messageStore.deleteAllMessages();
    }


    /**
     * Comments are passed through with no local caching.
     */
    public Observable<List<in.fenravo.data.network.entity.Comment>> getComments(int fenravoId, int accountId, int page, int pageSize) {
        return fenravoApi.getComments(getAppInfoJson(), fenravoId, accountId, page, pageSize)
                .subscribeOn(rx.schedulers.Schedulers.newThread());
    }

    public Observable<ServerResponse> reportTask(int owner, int action) {
        // Sends the action with item id 0, so it is not tied to any item, and it changes no local
        // state.
        return fenravoApi.postUserAction(getAppInfoJson(), owner, 0, action)
                .subscribeOn(rx.schedulers.Schedulers.io());
    }

    /**
     * Base of the three int-only action aliases below; unlike sendUserAction it writes nothing
     * locally.
     */
    public Observable<ServerResponse> submitAction(int owner, int fenravo, int action) {
        return fenravoApi.postUserAction(getAppInfoJson(), owner, fenravo, action)
                .subscribeOn(rx.schedulers.Schedulers.io());
    }

    public Observable<ServerResponse> postUserAction(int owner, int fenravo, int action) {
        return submitAction(owner, fenravo, action);
    }

    public Observable<ServerResponse> postFenravoAction(int owner, int fenravo, int action) {
        return submitAction(owner, fenravo, action);
    }

    public Observable<ServerResponse> postReviewAction(int owner, int fenravo, int action) {
        return submitAction(owner, fenravo, action);
    }

    public Observable<ServerResponse> sendUserReport(int accountId, int fenravoId, int reason, String reasonDescribe, String contactInfo) {
        return fenravoApi.createComplaint(getAppInfoJson(), accountId, fenravoId, reason, reasonDescribe, contactInfo)
                .subscribeOn(rx.schedulers.Schedulers.newThread());
    }

    /**
     * The local writes in the map run after the server answers, whatever the response status is,
     * on the io thread used for the call.
     */
    public Observable<ServerResponse> sendUserAction(int userId, FenravoItem item, int action) {
        return fenravoApi.postUserAction(getAppInfoJson(), userId, item.fenravoId, action)
                .map(response -> {
                    final String TAG = "joke_user_action_table";
                    Logger.d((Object) ("sendUserActionToServer fenravoId:" + item.fenravoId + " actionType:" + action));
                    // Actions 0 and 1 are remembered in prefs and then fall into the count update;
                    // 13 and 17 only update the counts; any other action changes nothing locally.
                    switch (action) {
                        case 0:
                        case 1:
                            // Prefs file "joke_user_action_table", key is the item id as text and
                            // value is the action; for item 77 a vote of 1 stores "77" -> 1, and a
                            // later 0 overwrites it.
                            PrefsUtils.putInt(context, TAG, String.valueOf(item.fenravoId), action);
                            // falls through: votes also update the cached counts
                        case 13:
                        case 17:
                            // The counts come straight from the item as the caller passes it;
                            // nothing here increments them.
                            jokeCache.updateCounts(item.fenravoId, item.upCount, item.downCount, item.viewCount);
                            break;
                        default:
                            break;
                    }
                    return response;
                })
                .subscribeOn(rx.schedulers.Schedulers.io());
    }

    public Observable<ServerResponse> voteItem(int userId, FenravoItem item, int action) {
        return sendUserAction(userId, item, action);
    }

    public Observable<ServerResponse> praiseItem(int userId, FenravoItem item, int action) {
        return sendUserAction(userId, item, action);
    }

    public Observable<ServerResponse> sendItemAction(int userId, FenravoItem item, int action) {
        return sendUserAction(userId, item, action);
    }

    public Observable<ServerResponse> likeFenravoItem(int userId, FenravoItem item, int action) {
        return sendUserAction(userId, item, action);
    }

    /**
     * Overload of the int-only postUserAction; the compiler picks this one when the second
     * argument is a FenravoItem, and then it also updates the local prefs and counts.
     */
    public Observable<ServerResponse> postUserAction(int userId, FenravoItem item, int action) {
        return sendUserAction(userId, item, action);
    }

    public Observable<ServerResponse> collectItem(int userId, FenravoItem item, int action) {
        return sendUserAction(userId, item, action);
    }

    /**
     * On status 1 the cached count becomes commentCount + 1, for example 4 becomes 5; a null
     * response or any other status leaves the cache untouched.
     */
    public Observable<ServerResponse> createComment(int accountId, int fenravoId, String content, int commentCount) {
        return fenravoApi.createComment(getAppInfoJson(), accountId, fenravoId, content)
            .map(response -> {
                if (response != null) {
                    if (response.getStatus() == 1) {
                        int newCount = commentCount + 1;
                        jokeCache.updateCommentCount(fenravoId, newCount);
                    }
                }
                return response;
            })
            .subscribeOn(rx.schedulers.Schedulers.newThread());
    }

    public Observable<ServerResponse> uploadComment(int accountId, int fenravoId, String content, int commentCount) {
        return createComment(accountId, fenravoId, content, commentCount);
    }

    public Observable<ServerResponse> postComment(int accountId, int fenravoId, String content, int commentCount) {
        return createComment(accountId, fenravoId, content, commentCount);
    }

    /**
     * Runs synchronously on the caller's thread and writes the given count as it is.
     */
    public boolean updateCommentCount(int fenravoId, int count) {
        return jokeCache.updateCommentCount(fenravoId, count);
    }

    /**
     * Registration sends the fuller device-plus-app JSON rather than the app info alone, and sets
     * the device id on the given user object before it is sent.
     */
    public Observable<in.fenravo.data.network.entity.BaseUser> registerUser(in.fenravo.data.network.entity.BaseUser user) {
        return fenravoApi.registerUser(getRegisterInfoJson(), attachDeviceInfo(user))
                .subscribeOn(rx.schedulers.Schedulers.newThread());
    }

    /**
     * The multipart part is forwarded as it is and nothing is cached.
     */
    public Observable<UserIcon> uploadUserIcon(MultipartBody.Part body) {
        return fenravoApi.uploadUserIcon(getAppInfoJson(), body)
                .subscribeOn(rx.schedulers.Schedulers.newThread());
    }

    public Observable<Joke> uploadJoke(FenravoItemVo itemVo) {
        return fenravoApi.createFenravo(getAppInfoJson(), itemVo)
                .subscribeOn(rx.schedulers.Schedulers.newThread());
    }

    /**
     * Stored with status value 0; getJoinedLabels below uses 1 for the same saveLabels path.
     */
    public Observable<List<Label>> getUnjoinedLabels(int accountId, int pageNo, int pageSize, int weight) {
        return fenravoApi.getLabels(getAppInfoJson(), accountId, pageNo, pageSize, weight)
                .subscribeOn(rx.schedulers.Schedulers.io())
                .map(result -> {
                    return saveLabels(0, result);
                });
    }

    public Observable<List<Label>> getJoinedLabels(int accountId, int pageNo, int pageSize) {
        return fenravoApi.getSubscribedLabels(getAppInfoJson(), accountId, pageNo, pageSize)
                .subscribeOn(rx.schedulers.Schedulers.io())
                .map(result -> {
                    return saveLabels(1, result);
                });
    }

    /**
     * Remote only, with no cache write; here pageSize comes before pageNo, unlike the other label
     * queries.
     */
    public Observable<List<Label>> getLabels(int accountId, int pageSize, int pageNo) {
        return fenravoApi.getAllLabels(getAppInfoJson(), accountId, pageSize, pageNo)
                .subscribeOn(rx.schedulers.Schedulers.io());
    }

    /**
     * The single label is cached by saveLabel when its name and content are both present.
     */
    public Observable<Label> loadLabel(int accountId, int labelId) {
        return fenravoApi.getLabelDetail(getAppInfoJson(), accountId, labelId)
                .subscribeOn(rx.schedulers.Schedulers.io())
                .map(label -> {
                    return saveLabel(label);
                });
    }

    private Label saveLabel(Label label) {
        // TextUtils.isEmpty is true for both null and "", so a label missing either field is
        // returned without being stored.
        if (TextUtils.isEmpty(label.getLabelName()) || TextUtils.isEmpty(label.getLabelContent())) {
            ;
        } else {
            label.setCreateTime(System.currentTimeMillis());
            Logger.d((Object) ("saveLabelToDB result " + labelStore.putLabel(label)));
        }
        return label;
    }

    /**
     * Reads labels back from the database, without any network call.
     */
    public Observable<List<Label>> getLocalLabels() {
        return labelStore.getLabelsObservable()
                .subscribeOn(rx.schedulers.Schedulers.io());
    }

    /**
     * Synchronous database read on the caller's thread.
     */
    public Label getLabel(int labelId) {
        return labelStore.getLabelByLabelId(labelId);
    }

    /**
     * mode0 is passed to labelStore.deleteLabelsByStatus just before the new labels are put, and
     * every label gets the same create time; an empty result deletes and writes nothing.
     */
    private List<Label> saveLabels(int mode0, List<Label> result) {
        if (!result.isEmpty()) {
            List<Label> labels = new ArrayList<>();
            long time = System.currentTimeMillis();
            for (Label l : result) {
                l.setCreateTime(time); // mark save time
                labels.add(l);
            }
            // Deleting before putting leaves the rows just written in place, whatever status they
            // carry.
            int count = labelStore.deleteLabelsByStatus(mode0);
            Logger.d((Object) ("saveLabelsToDB result " + labelStore.putLabels(labels) + ", delete:" + count));
        }
        return result;
    }

    public Observable<List<Joke>> getUserCollects(int accountId, int pageNo, int pageSize) {
        return fenravoApi.getCollectedInjoys(getAppInfoJson(), accountId, pageNo, pageSize)
                .subscribeOn(rx.schedulers.Schedulers.newThread());
    }

    /**
     * On status 1 the local label row is set to status 1; callers also reach this through
     * joinLabel and applyLabelAction.
     */
    public Observable<ServerResponse> subscribeLabel(int owner, int label) {
        return fenravoApi.subscribeLabel(getAppInfoJson(), owner, label)
                .map(response -> {
                    if (response != null) {
                        if (response.getStatus() == 1) {
                            int status = 1; // subscribed
                            labelStore.updateLabelStatus(label, status);
                        }
                    }
                    return response;
                })
                .subscribeOn(rx.schedulers.Schedulers.newThread());
    }

    public Observable<ServerResponse> joinLabel(int owner, int label) {
        return subscribeLabel(owner, label);
    }

    public Observable<ServerResponse> applyLabelAction(int owner, int label) {
        return subscribeLabel(owner, label);
    }

    /**
     * Mirror of subscribeLabel: on status 1 the local status is set to 0.
     */
    public Observable<ServerResponse> unsubscribeLabel(int owner, int label) {
        return fenravoApi.unsubscribeLabel(getAppInfoJson(), owner, label)
                .map(response -> {
                    if (response != null) {
                        if (response.getStatus() == 1) {
                            int status = 0; // unsubscribed
                            labelStore.updateLabelStatus(label, status);
                        }
                    }
                    return response;
                })
                .subscribeOn(rx.schedulers.Schedulers.newThread());
    }

    public Observable<ServerResponse> leaveLabel(int owner, int label) {
        return unsubscribeLabel(owner, label);
    }

    public Observable<ServerResponse> revertLabelAction(int owner, int label) {
        return unsubscribeLabel(owner, label);
    }

    /**
     * Remote only; updateUserProfile and its alias send the profile and return the server's
     * account.
     */
    public Observable<in.fenravo.data.network.entity.Account> getAccountInfo(int userId) {
        return fenravoApi.getUserHomepage(getAppInfoJson(), userId)
                .subscribeOn(rx.schedulers.Schedulers.io());
    }

    public Observable<in.fenravo.data.network.entity.Account> updateUserProfile(in.fenravo.data.network.entity.UserProfile profile) {
        return fenravoApi.updateUserHomepage(getAppInfoJson(), profile)
                .subscribeOn(rx.schedulers.Schedulers.io());
    }

    public Observable<in.fenravo.data.network.entity.Account> updateUserInfo(in.fenravo.data.network.entity.UserProfile profile) {
        return updateUserProfile(profile);
    }

    public Observable<List<UserInfo3>> loadFans(int followingId, int loginUserId, int pageNo, int pageSize) {
        return fenravoApi.getFollowers(getAppInfoJson(), followingId, loginUserId, pageNo, pageSize)
                .subscribeOn(rx.schedulers.Schedulers.io());
    }

    public Observable<List<UserInfo3>> loadFollowing(int followersId, int loginUserId, int pageNo, int pageSize) {
        return fenravoApi.getFollowing(getAppInfoJson(), followersId, loginUserId, pageNo, pageSize)
                .subscribeOn(rx.schedulers.Schedulers.io());
    }

    /**
     * On status 1 the shared map in AppConstants records true for the user, and the cached jokes
     * get follow state 1 through jokeCache.updateFollowState.
     */
    public Observable<ServerResponse> followUser(int owner, int user) {
        return fenravoApi.followUser(getAppInfoJson(), owner, user)
                .map(response -> {
                    if (response != null) {
                        if (response.getStatus() == 1) {
                            AppConstants.followStateByAccountId.remove(Integer.valueOf(user));
                            AppConstants.followStateByAccountId.put(user, true);

                            int status = 1;
                            jokeCache.updateFollowState(user, status);
                        }
                    }
                    return response;
                })
                .subscribeOn(rx.schedulers.Schedulers.newThread());
    }

    public Observable<ServerResponse> follow(int owner, int user) {
        return followUser(owner, user);
    }

    public Observable<ServerResponse> addFollow(int owner, int user) {
        return followUser(owner, user);
    }

    /**
     * Mirror of followUser: on status 1 the map records false and the cached follow state becomes
     * 0.
     */
    public Observable<ServerResponse> unfollowUser(int owner, int user) {
        return fenravoApi.unfollowUser(getAppInfoJson(), owner, user)
                .map(response -> {
                    if (response != null) {
                        if (response.getStatus() == 1) {
                            AppConstants.followStateByAccountId.remove(Integer.valueOf(user));
                            AppConstants.followStateByAccountId.put(user, false);

                            int status = 0;
                            jokeCache.updateFollowState(user, status);
                        }
                    }
                    return response;
                })
                .subscribeOn(rx.schedulers.Schedulers.newThread());
    }

    public Observable<ServerResponse> unfollow(int owner, int user) {
        return unfollowUser(owner, user);
    }

    public Observable<ServerResponse> removeFollow(int owner, int user) {
        return unfollowUser(owner, user);
    }

    /**
     * Remote query only; the result does not update the shared follow map.
     */
    public Observable<FollowRelation> getFollowState(int viewer, int user) {
        return fenravoApi.isFollowing(getAppInfoJson(), viewer, user)
                .subscribeOn(rx.schedulers.Schedulers.newThread());
    }

    /**
     * Fetched messages are stored through saveMessages and the same list is returned.
     */
    public Observable<List<in.fenravo.data.network.entity.Message2>> getMessagesPage(int accountId, int queryId) {
        return fenravoApi.getMessages(getAppInfoJson(), accountId, queryId)
                .subscribeOn(rx.schedulers.Schedulers.io())
                .map(result -> saveMessages(result, accountId));
    }

    public Observable<in.fenravo.data.network.entity.MessageCount> getNewMessageCount(int accountId, int queryId) {
        return fenravoApi.getMessageCount(getAppInfoJson(), accountId, queryId)
                .subscribeOn(rx.schedulers.Schedulers.io());
    }

    /**
     * Null or empty results write nothing; the user argument is not used in the write.
     */
    private List<in.fenravo.data.network.entity.Message2> saveMessages(List<in.fenravo.data.network.entity.Message2> result, int user) {
        if (result != null && result.size() > 0) {
            Logger.d((Object) ("save result " + messageStore.putMessages(result)));
        }
        return result;
    }

    /**
     * Local read only, filtered by user inside messageStore.
     */
    public Observable<List<in.fenravo.data.network.entity.Message2>> getMessages(int user) {
        return messageStore.getAllMessagesObservable(user)
                .subscribeOn(rx.schedulers.Schedulers.io());
    }

    /**
     * Calls deleteAllMessages, which takes no user argument, and returns how many rows it reports
     * deleted.
     */
    public int deleteMessages(int user) {
        int deleNum = messageStore.deleteAllMessages();
        Logger.d((Object) ("deleteMessagesFromDB deleteNum:" + deleNum));
        return deleNum;
    }

    /**
     * Deletes through messageStore.deleteMessagesUpTo with the given id as the bound and returns
     * the count.
     */
    public int deleteMessagesUpTo(int messageId) {
        int deleNum = messageStore.deleteMessagesUpTo(messageId);
        Logger.d((Object) ("deleteOldMessagesFromDB deleteNum:" + deleNum));
        return deleNum;
    }

    /**
     * The three search methods pass through to the server and cache nothing.
     */
    public Observable<List<Label>> searchLabels(String keyword, int viewerId, int page, int pageSize) {
        return fenravoApi.searchLabels(getAppInfoJson(), keyword, viewerId, page, pageSize)
                .subscribeOn(rx.schedulers.Schedulers.io());
    }

    public Observable<List<UserInfo2>> searchUsers(String keyword, int viewerId, int page, int pageSize) {
        return fenravoApi.searchUsers(getAppInfoJson(), keyword, viewerId, page, pageSize)
                .subscribeOn(rx.schedulers.Schedulers.io());
    }

    public Observable<List<Joke>> searchJokes(String keyword, int viewerId, int page, int pageSize) {
        return fenravoApi.searchInjoys(getAppInfoJson(), keyword, viewerId, page, pageSize)
                .subscribeOn(rx.schedulers.Schedulers.io());
    }

    /**
     * The facade takes fenravoId before accountId; collecting changes no local state here.
     */
    public Observable<ServerResponse> collectJoke(int fenravoId, int accountId) {
        return fenravoApi.collectFenravo(getAppInfoJson(), fenravoId, accountId)
                .subscribeOn(rx.schedulers.Schedulers.io());
    }

    /**
     * The whole id array goes out in one request; cached jokes stay as they are.
     */
    public Observable<ServerResponse> deleteCollects(int[] fenravoIds, int accountId) {
        return fenravoApi.uncollectInjoys(getAppInfoJson(), fenravoIds, accountId)
                .subscribeOn(rx.schedulers.Schedulers.io());
    }

    /**
     * Review items are not cached.
     */
    public Observable<List<Joke>> getReviewItems(int user, int page, int pageSize) {
        return fenravoApi.getReviewInjoys(getAppInfoJson(), user, page, pageSize)
                .subscribeOn(rx.schedulers.Schedulers.io());
    }

    public Observable<List<in.fenravo.data.network.entity.Comment>> getUserComments(int accountId, int page, int pageSize) {
        return fenravoApi.getUserComments(getAppInfoJson(), accountId, page, pageSize)
                .subscribeOn(rx.schedulers.Schedulers.io());
    }

    public Observable<ServerResponse> likeComment(int commentId, int accountId) {
        return fenravoApi.likeComment(getAppInfoJson(), commentId, accountId)
                .subscribeOn(rx.schedulers.Schedulers.io());
    }

    /**
     * The whole list of comment ids goes out in one request, and nothing is cached.
     */
    public Observable<ServerResponse> deleteComments(List<Integer> commentIds) {
        return fenravoApi.deleteComments(getAppInfoJson(), commentIds)
                .subscribeOn(rx.schedulers.Schedulers.io());
    }

    /**
     * Remote only; the three methods below are aliases with owner as the account.
     */
    public Observable<RecommendPage> getRecommendPage(int accountId, int recommendId) {
        return fenravoApi.getRecommendDetail(getAppInfoJson(), accountId, recommendId)
                .subscribeOn(rx.schedulers.Schedulers.io());
    }

    public Observable<RecommendPage> getRecommend(int owner, int recommendId) {
        return getRecommendPage(owner, recommendId);
    }

    public Observable<RecommendPage> requestRecommendItem(int owner, int recommendId) {
        return getRecommendPage(owner, recommendId);
    }

    public Observable<RecommendPage> loadRecommend(int owner, int recommendId) {
        return getRecommendPage(owner, recommendId);
    }

    /**
     * Comment replies are sent, listed and liked straight through the facade, with no local state.
     */
    public Observable<ServerResponse> sendCommentReply(int owner, int commentId, String content) {
        return fenravoApi.createCommentReply(getAppInfoJson(), owner, commentId, content)
                .subscribeOn(rx.schedulers.Schedulers.io());
    }

    public Observable<List<CommentReply>> getCommentReplies(int commentId, int page, int pageSize) {
        return fenravoApi.getCommentReplies(getAppInfoJson(), commentId, page, pageSize)
                .subscribeOn(rx.schedulers.Schedulers.io());
    }

    public Observable<ServerResponse> likeCommentReply(int replyId, int accountId) {
        return fenravoApi.likeCommentReply(getAppInfoJson(), replyId, accountId)
                .subscribeOn(rx.schedulers.Schedulers.io());
    }

    public Observable<in.fenravo.data.network.entity.Comment> getCommentDetail(int commentId) {
        return fenravoApi.getCommentDetail(getAppInfoJson(), commentId)
                .subscribeOn(rx.schedulers.Schedulers.io());
    }

    /**
     * Deletes on the server only; the local rows are removed separately through deleteJokesInTab
     * and its aliases.
     */
    public Observable<ServerResponse> deleteItems(int[] fenravoIds, int accountId) {
        return fenravoApi.deleteInjoys(getAppInfoJson(), fenravoIds, accountId)
                .subscribeOn(rx.schedulers.Schedulers.io());
    }

    /**
     * Synchronous and local only; deleteLocalItems passes an author id, matching the account
     * buckets that getUserJokes fills.
     */
    public int deleteJokesInTab(int tab, int[] ids) {
        return jokeCache.deleteJokesInTab(tab, ids);
    }

    public int removeItems(int tab, int[] ids) {
        return deleteJokesInTab(tab, ids);
    }

    public int deleteLocalItems(int authorId, int[] ids) {
        return deleteJokesInTab(authorId, ids);
    }

    /**
     * Records an app open for the account on the server; nothing is stored.
     */
    public Observable<ServerResponse> sendAppOpenAction(int accountId) {
        return fenravoApi.recordAppOpen(getAppInfoJson(), accountId)
                .subscribeOn(rx.schedulers.Schedulers.io());
    }

    /**
     * Template lists, template details and font lists are fetched straight through the facade and
     * never cached.
     */
    public Observable<List<TemplateLabel>> getFakeCardList(int accountId, int count) {
        return fenravoApi.getTemplates(getAppInfoJson(), accountId, count)
                .subscribeOn(rx.schedulers.Schedulers.io());
    }

    public Observable<TemplateLabel> getFakeCard(int accountId, int labelId, int isCustom) {
        return fenravoApi.getTemplateLabel(getAppInfoJson(), accountId, labelId, isCustom)
                .subscribeOn(rx.schedulers.Schedulers.io());
    }

    public Observable<ImageTemplate> getTempletDetail(int accountId, int templateId) {
        return fenravoApi.getTemplateDetail(getAppInfoJson(), accountId, templateId)
                .subscribeOn(rx.schedulers.Schedulers.io());
    }

    public Observable<List<FontInfo>> getCategories(int accountId) {
        return fenravoApi.getFontList(getAppInfoJson(), accountId)
                .subscribeOn(rx.schedulers.Schedulers.io());
    }

    /**
     * labelIds goes out as a single string, exactly as the caller formats it.
     */
    public Observable<ServerResponse> dislike(Integer accountId, Integer authorId, String labelIds) {
        return fenravoApi.updateAttitude(getAppInfoJson(), accountId, authorId, labelIds)
                .subscribeOn(rx.schedulers.Schedulers.io());
    }

    public Observable<List<EditTemplateGroup>> getEditTemplates(String typeList) {
        return fenravoApi.getImageTemplates(getAppInfoJson(), typeList)
                .subscribeOn(rx.schedulers.Schedulers.io());
    }

    /**
     * Sends the id to createFcmRegistration; sendFcmToken and registerToken delegate here.
     */
    public Observable<ServerResponse> submitAttitudeStats(String registrationId) {
        return fenravoApi.createFcmRegistration(getAppInfoJson(), registrationId)
                .subscribeOn(rx.schedulers.Schedulers.io());
    }

    public Observable<ServerResponse> sendFcmToken(String token) {
        return submitAttitudeStats(token);
    }

    public Observable<ServerResponse> registerToken(String token) {
        return submitAttitudeStats(token);
    }

    /**
     * Sends the old and new ids to updateFcmRegistration; updateFcmToken and updateToken delegate
     * here.
     */
    public Observable<ServerResponse> submitTemplateStats(String oldRegistrationId, String newRegistrationId) {
        return fenravoApi.updateFcmRegistration(getAppInfoJson(), oldRegistrationId, newRegistrationId)
                .subscribeOn(rx.schedulers.Schedulers.io());
    }

    public Observable<ServerResponse> updateFcmToken(String oldToken, String newToken) {
        return submitTemplateStats(oldToken, newToken);
    }

    public Observable<ServerResponse> updateToken(String oldToken, String newToken) {
        return submitTemplateStats(oldToken, newToken);
    }

    /**
     * Cached under the label id with page 1, so the bucket is not emptied first; only the one-hour
     * pruning applies.
     */
    public Observable<List<Joke>> loadHotJokes(int labelId, int accountId, String fenravoIds, int pageSize) {
        return fenravoApi.getHotLabelInjoys(getAppInfoJson(), labelId, accountId, fenravoIds, pageSize)
                .subscribeOn(rx.schedulers.Schedulers.io())
                .map(result -> {
                    return checkAndSaveJokes(result, String.valueOf(labelId), 1);
                });
    }

    public Observable<List<UserProfile2>> getRankUsers(int type, int accountId) {
        return fenravoApi.getPostRank(getAppInfoJson(), type, accountId)
                .subscribeOn(rx.schedulers.Schedulers.io());
    }

    /**
     * Coordinates and place names go to the server as they are, and nothing is stored.
     */
    public Observable<ServerResponse> updateUserAddress(double latitude, double longitude, String countryName, String cityName, int accountId) {
        return fenravoApi.updateLocation(getAppInfoJson(), latitude, longitude, countryName, cityName, accountId)
                .subscribeOn(rx.schedulers.Schedulers.io());
    }

    /**
     * Subscriptions are fetched only, without touching the label store.
     */
    public Observable<List<Label>> loadLabels(int user) {
        return fenravoApi.getLabelSubscriptions(getAppInfoJson(), user)
                .subscribeOn(rx.schedulers.Schedulers.io());
    }

    /**
     * Shares the "-110" bucket with loadJokes but goes straight to saveJokes, so the bucket is
     * never emptied first.
     */
    public Observable<List<Joke>> loadJokesByLabel(int labelId, int accountId, int currentFenravoId, int pageCount,
                                            String action) {
        return fenravoApi.getInjoysByLabelAndFenravoId(getAppInfoJson(), labelId, currentFenravoId, accountId, pageCount, action)
                .subscribeOn(rx.schedulers.Schedulers.io())
                .map(result -> {
                    return saveJokes(result, String.valueOf(-110));
                });
    }

    /**
     * Keeps a queue of ids to fetch later: each id becomes a Counters row tagged with the tab, a
     * type and an expiry, and the same ids come back as integers.
     */
    public Observable<List<Integer>> requestRecommendIds(int tabId, int offset) {
        return fenravoApi.getFenravoIdsByTab(getAppInfoJson(), tabId, offset)
                .subscribeOn(rx.schedulers.Schedulers.io())
                .map(recommendIds -> {
                    List<Integer> ids = new ArrayList<>();
                    // A null response stores nothing and gives an empty list.
                    if (recommendIds != null) {
                        // An append page (offset above 0) first removes the tab's type-2 rows, so
                        // appended ids replace the previous appended batch.
                        if (offset > 0) {
                            // clear history recommends
                            recommendRepository.deleteRecommendsByType(tabId, 2);
                        }

                        List<Counters> counters = new ArrayList<>();
                        // Offset 0 or below stores rows as type 1 and any larger offset as type 2.
                        int recommendType = offset <= 0 ? 1 : 2; // fetch or refresh or load to append
                        // The expiry is in seconds, unlike the millisecond create times of jokes;
                        // for example now 1000 with getExpireInSeconds 600 gives a valid time of
                        // 1600.
                        int now = (int) (System.currentTimeMillis() / 1000);
                        int expiredAt = now + recommendIds.getExpireInSeconds();
                        for (String s : recommendIds.getRecommendIdList()) {
                            // Each id must be a decimal integer string; otherwise Integer.valueOf
                            // throws and the Observable ends with that error before anything is
                            // stored.
                            int id = Integer.valueOf(s);
                            Counters counter = new Counters();
                            counter.setFenravoId(id);
                            counter.setTabId(tabId);
                            counter.setRecommendType(recommendType);
                            counter.setValidTime(expiredAt);
                            counters.add(counter);
                            ids.add(id);
                        }
                        Logger.d((Object) ("saveRecommendsToDataBase size:" + counters.size()
                                + " type:" + recommendType + " tabId:" + tabId));
                        Logger.d((Object) ("saveRecommendsToDataBase success:" + recommendRepository.putRecommends(counters)));
                    }
                    return ids;
                });
    }

    /**
     * Local read of the queued ids for one tab and type.
     */
    public Observable<List<Counters>> queryLocalRecommendIds(int tabId, int recommendType) {
        return recommendRepository.getRecommendsObservable(tabId, recommendType)
                .subscribeOn(rx.schedulers.Schedulers.io());
    }

    /**
     * Removes every row of the given tab and type and logs how many went.
     */
    public void deleteExpiredRecommendIds(int tabId, int recommendType) {
        int num = recommendRepository.deleteRecommendsByType(tabId, recommendType);
        Logger.d((Object) ("deleteHistoryRecommends:" + num  + " tabId:" + tabId));
    }

    /**
     * Removes only the listed ids within the tab and type and returns the count.
     */
    public int deleteUsedRecommendIds(int tabId, int recommendType, List<Integer> fenravoIds) {
        int num = recommendRepository.deleteRecommendsByIds(tabId, recommendType, fenravoIds);
        Logger.d((Object) ("deleteUsedRecommendIds num:" + num));
        return num;
    }

    /**
     * Fetches full jokes for queued ids and caches them under the tab id, then removes those ids
     * from the recommend rows of the same tab and type.
     */
    public Observable<List<Joke>> requestJokesByIds(int tabId, int recommendType, int accountId, String fenravoIds) {
        return fenravoApi.getInjoysByIds(getAppInfoJson(), accountId, fenravoIds)
                .subscribeOn(rx.schedulers.Schedulers.io())
                .map(result -> {
                    // Unlike saveJokes there is no type-9 filter and no one-hour pruning; an empty
                    // result changes nothing.
                    if (!result.isEmpty()) {
                        long now = System.currentTimeMillis();
                        List<Joke> jokes = new ArrayList<>();
                        List<Integer> idList = new ArrayList<>();
                        for (Joke joke : result) {
                            joke.setTabId(String.valueOf(tabId));
                            joke.setCreateTime(now);
                            joke.setPublishTime(joke.getPublishTime() / 1000);
                            // Inserting at the head reverses the server order, as in saveJokes.
                            jokes.add(0, joke);
                            idList.add(joke.getFenravoIdValue());
                            Logger.d((Object) ("== save " + joke));
                        }
                        // putJokes runs before the recommend delete, because string concatenation
                        // evaluates left to right.
                        Logger.d((Object) ("save result:" + jokeCache.putJokes(jokes) + ", delete:" + deleteUsedRecommendIds(tabId, recommendType, idList)));
                        jokes.clear();
                        idList.clear();
                    }
                    return result;
                });
    }

    /**
     * Beauty jokes are cached under the fixed tab key "6", with the one-hour pruning.
     */
    public Observable<List<Joke>> loadBeautyJokes(int accountId, int pageCount) {
        return fenravoApi.getBeautyInjoys(getAppInfoJson(), accountId, pageCount)
                .subscribeOn(rx.schedulers.Schedulers.io())
                .map(result -> {
                    return saveJokes(result, String.valueOf(6));
                });
    }

    /**
     * Invite, sign-in record and sign-in calls pass straight through, with no local state.
     */
    public Observable<InviteInfo> fetchInviteInfo(int userId) {
        return fenravoApi.getInviteUrl(getAppInfoJson(), userId)
                .subscribeOn(rx.schedulers.Schedulers.io());
    }

    public Observable<PointInfo> getCheckInInfo(int user) {
        return fenravoApi.getSignInRecords(getAppInfoJson(), user)
                .subscribeOn(rx.schedulers.Schedulers.io());
    }

    public Observable<PointInfo> checkIn(int user) {
        return fenravoApi.signIn(getAppInfoJson(), user)
                .subscribeOn(rx.schedulers.Schedulers.io());
    }

    /**
     * Cached under the tab id through saveJokes; no page reset, only the one-hour pruning;
     * requestPagedJokes and loadJokesByTab delegate here.
     */
    public Observable<List<Joke>> getJokesByTabKeyword(int tabId, int accountId, int currentFenravoId, int pageCount,
                                                String action) {
        return fenravoApi.getInjoysByTab(getAppInfoJson(), tabId, accountId, currentFenravoId, pageCount, action)
                .subscribeOn(rx.schedulers.Schedulers.io())
                .map(result -> {
                    return saveJokes(result, String.valueOf(tabId));
                });
    }

    public Observable<List<Joke>> requestPagedJokes(int tabId, int accountId, int fenravoId, int pageCount, String action) {
        return getJokesByTabKeyword(tabId, accountId, fenravoId, pageCount, action);
    }

    public Observable<List<Joke>> loadJokesByTab(int tabId, int accountId, int fenravoId, int pageCount, String action) {
        return getJokesByTabKeyword(tabId, accountId, fenravoId, pageCount, action);
    }

    /**
     * Sets the device id on the given user object itself and returns that same object.
     */
    private in.fenravo.data.network.entity.BaseUser attachDeviceInfo(in.fenravo.data.network.entity.BaseUser user) {
        user.setDeviceId(DeviceUtils.getUuid(context));
        return user;
    }

    /**
     * Collected and serialized again on every call; most request methods call it while building
     * the Observable, so it runs on the caller's thread.
     */
    private String getAppInfoJson() {
        return toJson(AppInfoCollector.collect(context));
    }

    /**
     * The device info carries the app info as its head field, and the whole object is serialized
     * together.
     */
    private String getRegisterInfoJson() {
        DeviceInfo factory = DeviceInfoCollector.collect(context);
        factory.setHeadInfo(AppInfoCollector.collect(context));
        return toJson(factory);
    }

    /**
     * A default Gson is created on every call; with default settings null fields are left out of
     * the JSON.
     */
    private String toJson(Object param) {
        Gson gson = new Gson();
        return gson.toJson(param);
    }
}
