/*
 * Stand-in for the app's servers, which can't be had: the main backend (FenravoRepository,
 * http://www.jokeapp.example/, paths Fenravo/..., Push/fcm/..., fakebook/...), the upload host of
 * FileUploadApi, the center host of CenterConfig (update check, PushApi, event and feedback
 * uploads), the ad host of AdApi, the YouTube Data API list that VideoSnippetFetcher reads and the
 * store details page that GooglePlayUpdateSource reads (store/apps/details?id=, fenravo.play.url).
 * One in-memory server on a loopback port serves all of them; their paths don't collide. The app
 * is pointed at it by the system properties fenravo.server.url, fenravo.upload.url,
 * fenravo.center.url, fenravo.ad.url and fenravo.youtube.url, and fenravo.play.url for the store
 * page (pointApp() sets them all).
 * It starts empty; loadSeed() reads stubs/server/seed.json (or the file named by fenravo.seed).
 *
 * Center endpoints whose callers were missing classes (UpdateApi, EventStore, FeedbackManager):
 *   GET/POST update/check  the AppInfo JSON in the head_info header (or as the body, or form field
 *                          "appInfo"). Answers a bare UpdateInfo (downloadUrl, packageName,
 *                          changelog, versionCode, versionName), not the ServerResponse envelope.
 *   POST event/upload      ActionRequest JSON {"actionList":[EventRecord JSON strings],"headInfo"};
 *                          also {"eventList":[...]} or a bare array.
 *   POST event/baseinfo    the DeviceInfo JSON;  POST event/applist  the AppListRequest JSON.
 *   POST feedback/create   form (or JSON) fields accountId, content, title, contact. The receipt
 *                          comes back to the account through user/message/notify/list.
 * Run alone: mvn -q -B test-compile exec:java -Dexec.mainClass=stubs.server.FenravoServer
 *            -Dexec.classpathScope=test [-Dfenravo.port=8089]
 */
package stubs.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

public class FenravoServer {
    public static final String[] URL_PROPERTIES = {"fenravo.server.url", "fenravo.upload.url",
            "fenravo.center.url", "fenravo.ad.url", "fenravo.youtube.url"};
    private static final long DAY = 24L * 3600 * 1000;

    private final Gson gson = new GsonBuilder().create();
    private final List<Route> routes = new ArrayList<>();
    private HttpServer http;
    private ExecutorService executor;
    private String baseUrl;

    // state
    private final Map<Integer, User> users = new LinkedHashMap<>();
    private final Map<Integer, Post> posts = new LinkedHashMap<>();
    private final Map<Integer, Label> labels = new LinkedHashMap<>();
    private final List<Tab> tabs = new ArrayList<>();
    private final Map<Integer, Comment> comments = new LinkedHashMap<>();
    private final Map<Integer, Reply> replies = new LinkedHashMap<>();
    private final List<Msg> messages = new ArrayList<>();
    private final Map<String, Relation> relations = new LinkedHashMap<>();
    private final Map<Integer, LinkedHashSet<Integer>> subscriptions = new HashMap<>();
    private final Map<Integer, LinkedHashSet<Integer>> collections = new HashMap<>();
    private final Map<Integer, Set<Integer>> hiddenAuthors = new HashMap<>();
    private final Map<Integer, Set<Integer>> hiddenLabels = new HashMap<>();
    private final Map<Integer, Set<Integer>> beautyServed = new HashMap<>();
    private final Map<Integer, Long> followCountChecked = new HashMap<>();
    private final Map<String, JsonObject> pushDevices = new LinkedHashMap<>();
    private final List<JsonObject> notices = new ArrayList<>();
    private final Set<String> fcmTokens = new LinkedHashSet<>();
    private final Map<String, List<JsonElement>> received = new LinkedHashMap<>();
    private final Map<String, byte[]> files = new HashMap<>();
    private JsonObject seed = new JsonObject();
    private int nextId = 1;

    // ---- stored entities; field names are the JSON keys the app reads ----

    static class User {
        int accountId;
        JsonObject p = new JsonObject();
        int integral, seriesDays, openCount;
        long lastSignDay = Long.MIN_VALUE / 2, createTime;
    }

    static class Post {
        int fenravoId, fenravoType = 1, authorId, width, height, mediaSize, isAnonymous, status = 1;
        int upCount, downCount, commentCount, playCount, shareCount;
        String title = "", summary = "", mediaUrl = "", mediaPreviewUrl = "", mediaUrlNew = "",
                mediaPreviewUrlNew = "", mediaUrlMp4 = "", param = "";
        long createTime, publishTime;
        List<Integer> labelArr = new ArrayList<>();
        JsonArray fenravoResources = new JsonArray();
        transient boolean deleted;
        transient int reviewPass, reviewFail;
        transient Map<Integer, Integer> votes = new HashMap<>();
        transient Set<Integer> reviewers = new HashSet<>();
    }

    static class Label {
        int labelId, labelPosition, weight, status, isDeleted;
        String labelName = "", labelImage = "", labelContent = "";
        long createTime, updateTime;
    }

    static class Tab {
        int tabId;
        String tabName = "";
        List<Integer> types = new ArrayList<>();
    }

    static class Comment {
        int commentId, fenravoId, accountId, likeCount, replyCount, isGod, isDeleted;
        String content = "";
        long createTime;
        transient Set<Integer> likers = new HashSet<>();
    }

    static class Reply {
        int replyId, commentId, accountId, status = 1, likeCount, isDeleted;
        String content = "";
        long createTime, updateTime;
        transient Set<Integer> likers = new HashSet<>();
    }

    static class Msg {
        int id, messageType, referenceId, fenravoId, accountId;
        long createTime;
        String nickname = "", userImage = "", userImageNew = "", content = "", summary = "",
                mediaPreviewUrl = "", link = "";
        transient int to;
    }

    static class Relation {
        int id, followersId, followingId, status = 1, isDeleted;
        long createTime, updateTime;
    }

    // ---- start, stop, seed ----

    public static FenravoServer start(int port) throws IOException {
        FenravoServer server = new FenravoServer();
        server.http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "fenravo-server");
            t.setDaemon(true);
            return t;
        });
        server.http.setExecutor(server.executor);
        server.http.createContext("/", server::serve);
        server.routes();
        server.http.start();
        server.baseUrl = "http://127.0.0.1:" + server.http.getAddress().getPort() + "/";
        return server;
    }

    public String getBaseUrl() {
        return baseUrl;
    }

    /** Points every base URL setting of the app at this server. */
    public FenravoServer pointApp() {
        for (String key : URL_PROPERTIES) {
            System.setProperty(key, baseUrl);
        }
        System.setProperty("fenravo.play.url", baseUrl + "store/apps/details");
        return this;
    }

    public void stop() {
        http.stop(0);
        executor.shutdownNow();
    }

    /** What the center uploads brought in, by path ("event/upload", "feedback/create"...). */
    public synchronized List<JsonElement> received(String path) {
        return new ArrayList<>(received.getOrDefault(path, new ArrayList<>()));
    }

    public FenravoServer loadSeed() throws IOException {
        Path file = Paths.get(System.getProperty("fenravo.seed", "stubs/server/seed.json"));
        String text = new String(Files.readAllBytes(file), StandardCharsets.UTF_8).replace("{base}", baseUrl);
        synchronized (this) {
            seed = new JsonParser().parse(text).getAsJsonObject();
            for (JsonElement e : arr(seed, "images")) {
                JsonObject o = e.getAsJsonObject();
                String name = o.get("name").getAsString();
                files.put(name, image(o.get("width").getAsInt(), o.get("height").getAsInt(),
                        Color.decode(o.get("color").getAsString()), name.endsWith(".gif") ? "gif" : "png"));
            }
            for (JsonElement e : arr(seed, "fonts")) {
                JsonObject o = e.getAsJsonObject();
                Path font = Paths.get(o.remove("file").getAsString());
                if (Files.isReadable(font)) {
                    byte[] bytes = Files.readAllBytes(font);
                    files.put(font.getFileName().toString(), bytes);
                    o.addProperty("fontUrl", baseUrl + "files/" + font.getFileName());
                    o.addProperty("size", bytes.length);
                }
            }
            for (JsonElement e : arr(seed, "tabs")) {
                tabs.add(gson.fromJson(e, Tab.class));
            }
            for (JsonElement e : arr(seed, "labels")) {
                Label l = gson.fromJson(e, Label.class);
                labels.put(l.labelId, l);
            }
            for (JsonElement e : arr(seed, "users")) {
                JsonObject o = e.getAsJsonObject().deepCopy();
                User u = new User();
                u.accountId = o.remove("accountId").getAsInt();
                u.integral = o.has("integral") ? o.remove("integral").getAsInt() : 0;
                u.createTime = now();
                u.p = o;
                users.put(u.accountId, u);
                nextId = Math.max(nextId, u.accountId + 1);
            }
            long time = now() - arr(seed, "posts").size() * 3600_000L;
            for (JsonElement e : arr(seed, "posts")) {
                Post p = gson.fromJson(e, Post.class);
                p.createTime = p.publishTime = time += 3600_000L;
                posts.put(p.fenravoId, p);
                nextId = Math.max(nextId, p.fenravoId + 1);
            }
            for (JsonElement e : arr(seed, "comments")) {
                JsonObject o = e.getAsJsonObject();
                addComment(o.get("accountId").getAsInt(), o.get("fenravoId").getAsInt(), o.get("content").getAsString());
            }
        }
        return this;
    }

    public static void main(String[] args) throws Exception {
        FenravoServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : Integer.getInteger("fenravo.port", 8089)).loadSeed();
        System.out.println("Fenravo server stand-in listening on " + server.getBaseUrl());
        new CountDownLatch(1).await();
    }

    // ---- the endpoints ----

    private void routes() {
        // main backend: Fenravo/..., Push/fcm/..., fakebook/...
        on("POST", "Fenravo/location/info", r -> {
            User u = user(r.i("accountId"));
            if (u == null) return fail("no such user");
            u.p.addProperty("lat", r.s("latitude"));
            u.p.addProperty("lon", r.s("longitude"));
            u.p.addProperty("country", r.s("countryName"));
            u.p.addProperty("city", r.s("cityName"));
            return ok(null);
        });
        on("GET", "Fenravo/tab/list/{accountId}", r -> ok(tabs.stream().map(t -> {
            JsonObject o = new JsonObject();
            o.addProperty("tabId", t.tabId);
            o.addProperty("tabName", t.tabName);
            return o;
        }).collect(Collectors.toList())));
        on("GET", "Fenravo/label/listall", r -> ok(labelsJson(new ArrayList<>(labels.values()), r.i("loginUserId"))));
        on("GET", "Fenravo/detail/byIds/{accountId}", r -> {
            List<Post> list = new ArrayList<>();
            for (String id : r.list("fenravoIds")) {
                Post p = posts.get(toInt(id));
                if (p != null && !p.deleted) list.add(p);
            }
            return ok(jokes(list, r.i("accountId"), null));
        });
        on("GET", "Fenravo/detail/list/search", r -> {
            String text = r.s("summary").toLowerCase();
            int viewer = r.i("accountId");
            return ok(jokes(page(feed(viewer, p -> p.summary.toLowerCase().contains(text)
                    || p.title.toLowerCase().contains(text)), r.i("pageNo"), r.i("pageSize"), 1), viewer, null));
        });
        on("GET", "Fenravo/detail/label/hot/list", r -> {
            Set<String> shown = new HashSet<>(r.list("fenravoIds"));
            int label = r.i("labelId"), viewer = r.i("accountId");
            List<Post> list = feed(viewer, p -> (label <= 0 || p.labelArr.contains(label))
                    && !shown.contains(String.valueOf(p.fenravoId)));
            list.sort(Comparator.comparingInt((Post p) -> -p.upCount).thenComparingInt(p -> -p.fenravoId));
            return ok(jokes(limit(list, r.i("pageSize")), viewer, null));
        });
        on("GET", "Fenravo/detail/listbylabelId/{labelId}/{accountId}/{page}/{pageCount}", r -> {
            int label = r.i("labelId"), viewer = r.i("accountId");
            return ok(jokes(page(feed(viewer, p -> p.labelArr.contains(label)), r.i("page"), r.i("pageCount"), 1), viewer, null));
        });
        on("GET", "Fenravo/detail/listbyaccount/{accountId}/{status}/{page}/{pageCount}", r -> {
            int author = r.i("accountId"), status = r.i("status");
            List<Post> list = newest(p -> !p.deleted && p.authorId == author && (status == 0 || p.status == status));
            return ok(jokes(page(list, r.i("page"), r.i("pageCount"), 0), r.i("loginUserId"), null));
        });
        Handler byLabelAround = r -> {
            int label = r.i("labelId"), viewer = r.i("accountId");
            return ok(jokes(around(feed(viewer, p -> p.labelArr.contains(label)), r.i("currentFenravoId"),
                    r.i("pageCount"), r.s("action")), viewer, null));
        };
        on("GET", "Fenravo/detail/listbylabelIdAndFenravoId/{labelId}/{currentFenravoId}/{accountId}/{pageCount}/{action}", byLabelAround);
        on("GET", "Fenravo/detail/show/list/{labelId}/{currentFenravoId}/{accountId}/{pageCount}/{action}", byLabelAround);
        on("GET", "Fenravo/detail/listbytab", r -> {
            Tab tab = tab(r.i("tabId"));
            if (tab == null) return fail("no such tab");
            int viewer = r.i("accountId");
            return ok(jokes(around(feed(viewer, p -> inTab(tab, p)), r.i("currentFenravoId"), r.i("pageCount"),
                    r.s("action")), viewer, tab.tabId));
        });
        on("GET", "Fenravo/detail/fenravoIds/byTab/{tabId}/{accountId}", r -> {
            Tab tab = tab(r.i("tabId"));
            if (tab == null) return fail("no such tab");
            int viewer = r.i("accountId");
            JsonObject o = new JsonObject();
            JsonArray ids = new JsonArray();
            limit(feed(viewer, p -> inTab(tab, p) && !p.votes.containsKey(viewer)), 50)
                    .forEach(p -> ids.add(String.valueOf(p.fenravoId)));
            o.add("recommendIdList", ids);
            o.addProperty("expireInSeconds", 600);
            return ok(o);
        });
        on("GET", "Fenravo/detail/beauty/list", r -> {
            int viewer = r.i("accountId"), label = seed.has("beautyLabelId") ? seed.get("beautyLabelId").getAsInt() : 0;
            Set<Integer> served = beautyServed.computeIfAbsent(viewer, k -> new HashSet<>());
            List<Post> all = feed(viewer, p -> p.labelArr.contains(label));
            if (all.stream().allMatch(p -> served.contains(p.fenravoId))) served.clear();
            List<Post> list = limit(all.stream().filter(p -> !served.contains(p.fenravoId))
                    .collect(Collectors.toList()), r.i("pageCount"));
            list.forEach(p -> served.add(p.fenravoId));
            return ok(jokes(list, viewer, null));
        });
        on("GET", "Fenravo/detail/listreview/{accountId}/{page}/{pageCount}", r -> {
            int viewer = r.i("accountId");
            return ok(jokes(page(newest(p -> !p.deleted && p.status == 1 && p.authorId != viewer
                    && !p.reviewers.contains(viewer)), r.i("page"), r.i("pageCount"), 0), viewer, null));
        });
        on("GET", "Fenravo/detail/{fenravoId}/{accountId}", r -> {
            Post p = posts.get(r.i("fenravoId"));
            return p == null || p.deleted ? fail("no such item") : ok(joke(p, r.i("accountId"), null));
        });
        on("POST", "Fenravo/detail/create", r -> {
            JsonObject body = r.json().getAsJsonObject();
            Post p = gson.fromJson(body, Post.class);
            User author = user(p.authorId);
            if (author == null) return fail("no such user");
            if (p.labelArr == null) p.labelArr = new ArrayList<>();
            for (String key : new String[]{"labelIds", "labels"}) {
                if (body.has(key) && body.get(key).isJsonArray()) {
                    body.get(key).getAsJsonArray().forEach(e -> p.labelArr.add(e.getAsInt()));
                }
            }
            p.labelArr.removeIf(id -> id == null || !labels.containsKey(id));
            p.fenravoId = nextId++;
            p.status = 1;
            p.upCount = p.downCount = p.commentCount = p.playCount = p.shareCount = 0;
            p.createTime = p.publishTime = now();
            posts.put(p.fenravoId, p);
            return ok(joke(p, p.authorId, null));
        });
        on("POST", "Fenravo/detail/delete", r -> {
            int owner = r.i("accountId"), count = 0;
            for (String id : r.list("fenravoIds")) {
                Post p = posts.get(toInt(id));
                if (p != null && p.authorId == owner && !p.deleted) {
                    p.deleted = true;
                    count++;
                }
            }
            return ok(count);
        });
        Handler userAction = r -> {
            int account = r.i("accountId"), action = r.i("actionType");
            Post p = posts.get(r.i("fenravoId"));
            received.computeIfAbsent("useraction/action", k -> new ArrayList<>()).add(r.fields());
            if (p == null) return ok(null);
            if (action == 0 || action == 1) {
                Integer old = p.votes.put(account, action);
                if (old == null || old != action) {
                    if (old != null) {
                        if (old == 0) p.upCount--; else p.downCount--;
                    }
                    if (action == 0) {
                        p.upCount++;
                        tell(p.authorId, 3, account, p, p.fenravoId, "");
                    } else {
                        p.downCount++;
                    }
                }
            } else if (action == 3) {
                p.shareCount++;
            } else if (action == 7 || action == 8) {
                if (p.authorId != account && p.reviewers.add(account)) {
                    if (action == 7) p.reviewPass++; else p.reviewFail++;
                    if (p.reviewFail >= 3 && p.reviewFail > p.reviewPass) {
                        p.status = -1;
                        tell(p.authorId, 5, 0, p, p.fenravoId, "");
                    }
                }
            } else if (action == 13 || action == 17) {
                p.playCount++;
            }
            return ok(null);
        };
        on("POST", "Fenravo/useraction/action", userAction);
        on("POST", "useraction/action", userAction);
        on("POST", "Fenravo/complain/create", r -> {
            if (!posts.containsKey(r.i("fenravoId"))) return fail("no such item");
            received.computeIfAbsent("Fenravo/complain/create", k -> new ArrayList<>()).add(r.fields());
            return ok(null);
        });
        on("POST", "Fenravo/comment/create", r -> {
            Comment c = addComment(r.i("accountId"), r.i("fenravoId"), r.s("content"));
            return c == null ? fail("no such item or user") : ok(commentJson(c));
        });
        on("GET", "Fenravo/comment/list/{fenravoId}/{accountId}/{page}/{pageSize}", r -> {
            int id = r.i("fenravoId");
            return ok(page(commentsWhere(c -> c.fenravoId == id), r.i("page"), r.i("pageSize"), 1)
                    .stream().map(this::commentJson).collect(Collectors.toList()));
        });
        on("GET", "Fenravo/comment/listbyuser/{accountId}/{page}/{pageSize}", r -> {
            int id = r.i("accountId");
            return ok(page(commentsWhere(c -> c.accountId == id), r.i("page"), r.i("pageSize"), 1)
                    .stream().map(this::commentJson).collect(Collectors.toList()));
        });
        on("GET", "Fenravo/comment/detail", r -> {
            Comment c = comments.get(r.i("commentId"));
            return c == null || c.isDeleted == 1 ? fail("no such comment") : ok(commentJson(c));
        });
        on("GET", "Fenravo/comment/like/{commentId}/{accountId}", r -> {
            Comment c = comments.get(r.i("commentId"));
            if (c == null || c.isDeleted == 1) return fail("no such comment");
            int account = r.i("accountId");
            if (c.likers.add(account)) {
                c.likeCount++;
                tell(c.accountId, 6, account, posts.get(c.fenravoId), c.commentId, c.content);
            }
            return ok(c.likeCount);
        });
        on("POST", "Fenravo/comment/delete", r -> {
            int count = 0;
            for (JsonElement e : r.json().getAsJsonArray()) {
                Comment c = comments.get(e.getAsInt());
                if (c != null && c.isDeleted == 0) {
                    c.isDeleted = 1;
                    posts.get(c.fenravoId).commentCount--;
                    count++;
                }
            }
            return ok(count);
        });
        on("POST", "Fenravo/commentreply/create", r -> {
            Comment c = comments.get(r.i("commentId"));
            User u = user(r.i("accountId"));
            if (c == null || c.isDeleted == 1 || u == null) return fail("no such comment or user");
            Reply reply = new Reply();
            reply.replyId = nextId++;
            reply.commentId = c.commentId;
            reply.accountId = u.accountId;
            reply.content = r.s("content");
            reply.createTime = reply.updateTime = now();
            replies.put(reply.replyId, reply);
            c.replyCount++;
            tell(c.accountId, 7, u.accountId, posts.get(c.fenravoId), c.commentId, reply.content);
            return ok(replyJson(reply));
        });
        on("GET", "Fenravo/commentreply/listall/{commentId}/{page}/{pageSize}", r -> {
            int id = r.i("commentId");
            List<Reply> list = replies.values().stream().filter(x -> x.commentId == id && x.isDeleted == 0)
                    .collect(Collectors.toList());
            return ok(page(list, r.i("page"), r.i("pageSize"), 0).stream().map(this::replyJson).collect(Collectors.toList()));
        });
        on("GET", "Fenravo/commentreply/like/{replyId}/{accountId}", r -> {
            Reply reply = replies.get(r.i("replyId"));
            if (reply == null || reply.isDeleted == 1) return fail("no such reply");
            if (reply.likers.add(r.i("accountId"))) reply.likeCount++;
            return ok(reply.likeCount);
        });
        on("POST", "Fenravo/user/register", r -> {
            JsonObject body = r.json().getAsJsonObject();
            String third = str(body, "thirdAccountId"), device = str(body, "deviceId");
            User u = users.values().stream().filter(x -> third.isEmpty()
                    ? !device.isEmpty() && device.equals(str(x.p, "deviceId")) && str(x.p, "thirdAccountId").isEmpty()
                    : third.equals(str(x.p, "thirdAccountId"))).findFirst().orElse(null);
            int firstPoint = 0;
            if (u == null) {
                u = new User();
                u.accountId = nextId++;
                u.createTime = now();
                firstPoint = seed.has("registerPoints") ? seed.get("registerPoints").getAsInt() : 0;
                u.integral = firstPoint;
                users.put(u.accountId, u);
            }
            for (Map.Entry<String, JsonElement> e : body.entrySet()) {
                if (!e.getKey().equals("accountId") && !e.getValue().isJsonNull()
                        && (!u.p.has(e.getKey()) || str(u.p, e.getKey()).isEmpty())) {
                    u.p.add(e.getKey(), e.getValue());
                }
            }
            JsonObject o = userJson(u, u.accountId);
            o.addProperty("firstPoint", firstPoint);
            return ok(o);
        });
        Handler homepage = r -> {
            User u = user(r.i("accountId"));
            return u == null ? fail("no such user") : ok(userJson(u, 0));
        };
        on("GET", "Fenravo/userhomepage/{accountId}", homepage);
        on("GET", "userhomepage/{accountId}", homepage);
        on("POST", "Fenravo/userhomepage/homepage/update", r -> {
            JsonObject body = r.json().getAsJsonObject();
            User u = user(body.has("accountId") ? body.get("accountId").getAsInt() : 0);
            if (u == null) return fail("no such user");
            body.entrySet().stream().filter(e -> !e.getKey().equals("accountId") && !e.getValue().isJsonNull())
                    .forEach(e -> u.p.add(e.getKey(), e.getValue()));
            return ok(userJson(u, u.accountId));
        });
        on("POST", "Fenravo/user/upload/image", r -> {
            Part part = r.filePart();
            if (part == null) return fail("no file");
            String url = store(part.filename, part.data);
            BufferedImage img = ImageIO.read(new ByteArrayInputStream(part.data));
            String small = url;
            if (img != null) {
                int size = Math.min(160, Math.max(img.getWidth(), img.getHeight()));
                BufferedImage thumb = new BufferedImage(size, size, BufferedImage.TYPE_INT_RGB);
                Graphics2D g = thumb.createGraphics();
                g.drawImage(img, 0, 0, size, size, null);
                g.dispose();
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                ImageIO.write(thumb, "png", out);
                small = store("icon.png", out.toByteArray());
            }
            JsonObject o = new JsonObject();
            o.addProperty("urlFile", url);
            o.addProperty("userImageOriginal", url);
            o.addProperty("userImageNew", small);
            return ok(o);
        });
        on("GET", "Fenravo/user/followers/list", r -> {
            int id = r.i("followingId");
            List<User> list = relationsWhere(x -> x.followingId == id).stream().map(x -> users.get(x.followersId))
                    .collect(Collectors.toList());
            return ok(page(list, r.i("pageNo"), r.i("pageSize"), 1).stream()
                    .map(u -> userJson(u, r.i("loginUserId"))).collect(Collectors.toList()));
        });
        on("GET", "Fenravo/user/following/list", r -> {
            int id = r.i("followersId");
            List<User> list = relationsWhere(x -> x.followersId == id).stream().map(x -> users.get(x.followingId))
                    .collect(Collectors.toList());
            return ok(page(list, r.i("pageNo"), r.i("pageSize"), 1).stream()
                    .map(u -> userJson(u, r.i("loginUserId"))).collect(Collectors.toList()));
        });
        on("POST", "Fenravo/user/follow", r -> {
            int from = r.i("followersId"), to = r.i("followingId");
            if (user(from) == null || user(to) == null || from == to) return fail("bad follow");
            Relation x = relations.computeIfAbsent(from + ">" + to, k -> {
                Relation n = new Relation();
                n.id = nextId++;
                n.followersId = from;
                n.followingId = to;
                n.createTime = now();
                n.status = 0;
                return n;
            });
            if (x.status != 1) {
                x.status = 1;
                x.isDeleted = 0;
                x.updateTime = now();
                tell(to, 2, from, null, x.id, "");
            }
            return ok(userJson(users.get(to), from).get("fans"));
        });
        on("POST", "Fenravo/user/unfollow", r -> {
            Relation x = relations.get(r.i("followersId") + ">" + r.i("followingId"));
            if (x != null && x.status == 1) {
                x.status = 0;
                x.isDeleted = 1;
                x.updateTime = now();
            }
            return ok(null);
        });
        on("GET", "Fenravo/user/isfollow", r -> {
            Relation x = relations.get(r.i("followersId") + ">" + r.i("followingId"));
            if (x == null) {
                x = new Relation();
                x.followersId = r.i("followersId");
                x.followingId = r.i("followingId");
                x.status = 0;
            }
            return ok(x);
        });
        on("POST", "Fenravo/user/attitude", r -> {
            int account = r.i("accountId");
            if (r.i("authorId") > 0) hiddenAuthors.computeIfAbsent(account, k -> new HashSet<>()).add(r.i("authorId"));
            r.list("labelIds").forEach(id -> hiddenLabels.computeIfAbsent(account, k -> new HashSet<>()).add(toInt(id)));
            return ok(null);
        });
        on("GET", "Fenravo/user/list/search", r -> {
            String text = r.s("nickNameQuery").toLowerCase();
            List<User> list = users.values().stream().filter(u -> str(u.p, "nickName").toLowerCase().contains(text))
                    .collect(Collectors.toList());
            return ok(page(list, r.i("pageNo"), r.i("pageSize"), 1).stream()
                    .map(u -> userJson(u, r.i("accountId"))).collect(Collectors.toList()));
        });
        on("POST", "Fenravo/user/app/open", r -> {
            User u = user(r.i("accountId"));
            if (u != null) u.openCount++;
            return ok(null);
        });
        on("POST", "Fenravo/user/collect", r -> {
            if (!posts.containsKey(r.i("fenravoId")) || user(r.i("accountId")) == null) return fail("no such item or user");
            collections.computeIfAbsent(r.i("accountId"), k -> new LinkedHashSet<>()).add(r.i("fenravoId"));
            return ok(null);
        });
        on("POST", "Fenravo/user/uncollect", r -> {
            Set<Integer> set = collections.getOrDefault(r.i("accountId"), new LinkedHashSet<>());
            r.list("fenravoIds").forEach(id -> set.remove(toInt(id)));
            return ok(null);
        });
        on("GET", "Fenravo/user/collect/list", r -> {
            int viewer = r.i("accountId");
            List<Post> list = new ArrayList<>();
            collections.getOrDefault(viewer, new LinkedHashSet<>()).forEach(id -> {
                if (!posts.get(id).deleted) list.add(0, posts.get(id));
            });
            return ok(jokes(page(list, r.i("pageNo"), r.i("pageSize"), 1), viewer, null));
        });
        on("GET", "Fenravo/user/invite/url", r -> {
            User u = user(r.i("accountId"));
            if (u == null) return fail("no such user");
            JsonObject o = new JsonObject();
            o.addProperty("accountId", u.accountId);
            o.addProperty("inviteUrl", inviteUrl(u));
            return ok(o);
        });
        on("POST", "Fenravo/user/signin", r -> {
            User u = user(r.i("accountId"));
            if (u == null) return fail("no such user");
            long today = now() / DAY;
            int points = 0;
            if (u.lastSignDay != today) {
                u.seriesDays = u.lastSignDay == today - 1 ? u.seriesDays + 1 : 1;
                u.lastSignDay = today;
                points = signInPoints(u.seriesDays);
                u.integral += points;
            }
            return ok(pointInfo(u, points));
        });
        on("GET", "Fenravo/user/signin/record", r -> {
            User u = user(r.i("accountId"));
            if (u == null) return fail("no such user");
            long today = now() / DAY;
            if (u.lastSignDay < today - 1) u.seriesDays = 0;
            return ok(pointInfo(u, u.lastSignDay == today ? signInPoints(u.seriesDays) : signInPoints(u.seriesDays + 1)));
        });
        on("GET", "Fenravo/user/message/list", r -> {
            int to = r.i("accountId"), after = r.i("id");
            List<Msg> list = messages.stream().filter(m -> m.to == to && m.id > after).collect(Collectors.toList());
            Collections.reverse(list);
            return ok(list);
        });
        on("GET", "Fenravo/user/message/count", r -> {
            int to = r.i("accountId"), after = r.i("id");
            JsonObject o = new JsonObject();
            o.addProperty("messageCount", messages.stream().filter(m -> m.to == to && m.id > after).count());
            return ok(o);
        });
        on("GET", "Fenravo/user/post/rank", r -> {
            int type = r.i("type"), viewer = r.i("loginUserId");
            long since = type == 1 ? now() - DAY : type == 2 ? now() - 7 * DAY : 0;
            Map<Integer, Integer> counts = new HashMap<>();
            posts.values().stream().filter(p -> !p.deleted && p.status == 1 && p.isAnonymous == 0 && p.createTime >= since)
                    .forEach(p -> counts.merge(p.authorId, 1, Integer::sum));
            return ok(counts.entrySet().stream().filter(e -> users.containsKey(e.getKey()))
                    .sorted((a, b) -> b.getValue() - a.getValue()).limit(50).map(e -> {
                        JsonObject o = userJson(users.get(e.getKey()), viewer);
                        o.addProperty("postCount", e.getValue());
                        return o;
                    }).collect(Collectors.toList()));
        });
        on("GET", "Fenravo/label/list", r -> {
            int viewer = r.i("accountId"), weight = r.i("weight");
            Set<Integer> mine = subscriptions.getOrDefault(viewer, new LinkedHashSet<>());
            List<Label> list = labels.values().stream().filter(l -> l.weight >= weight && !mine.contains(l.labelId))
                    .sorted(Comparator.comparingInt((Label l) -> -l.weight).thenComparingInt(l -> l.labelId))
                    .collect(Collectors.toList());
            return ok(labelsJson(page(list, r.i("pageNo"), r.i("pageSize"), 1), viewer));
        });
        on("GET", "Fenravo/label/list/search", r -> {
            String text = r.s("labelNameQuery").toLowerCase();
            List<Label> list = labels.values().stream().filter(l -> l.labelName.toLowerCase().contains(text))
                    .collect(Collectors.toList());
            return ok(labelsJson(page(list, r.i("pageNo"), r.i("pageSize"), 1), r.i("accountId")));
        });
        on("GET", "Fenravo/label/detail", r -> {
            Label l = labels.get(r.i("labelId"));
            return l == null ? fail("no such label") : ok(labelsJson(Arrays.asList(l), r.i("accountId")).get(0));
        });
        on("GET", "Fenravo/label/subscribe/list", r -> ok(labelsJson(page(subscribed(r.i("accountId")),
                r.i("pageNo"), r.i("pageSize"), 1), r.i("accountId"))));
        on("GET", "Fenravo/label/sub/list", r -> ok(labelsJson(subscribed(r.i("loginUserId")), r.i("loginUserId"))));
        on("POST", "Fenravo/label/subscribe", r -> {
            if (!labels.containsKey(r.i("labelId")) || user(r.i("accountId")) == null) return fail("no such label or user");
            subscriptions.computeIfAbsent(r.i("accountId"), k -> new LinkedHashSet<>()).add(r.i("labelId"));
            return ok(null);
        });
        on("POST", "Fenravo/label/unsubscribe", r -> {
            subscriptions.getOrDefault(r.i("accountId"), new LinkedHashSet<>()).remove(r.i("labelId"));
            return ok(null);
        });
        on("GET", "Fenravo/recommend/getDetail/{recommendId}/{accountId}", r -> {
            int viewer = r.i("accountId");
            for (JsonElement e : arr(seed, "recommends")) {
                JsonObject rec = e.getAsJsonObject().deepCopy();
                if (rec.get("id").getAsInt() != r.i("recommendId")) continue;
                int showType = rec.get("showType").getAsInt();
                if (showType <= 1) {
                    Set<Integer> mine = subscriptions.getOrDefault(viewer, new LinkedHashSet<>());
                    JsonArray data = new JsonArray();
                    labels.values().stream().sorted(Comparator.comparingInt(l -> -subscribers(l.labelId))).limit(10)
                            .forEach(l -> {
                                JsonObject o = labelsJson(Arrays.asList(l), viewer).get(0);
                                o.addProperty("id", l.labelId);
                                o.addProperty("status", mine.contains(l.labelId) ? 1 : 0);
                                data.add(o);
                            });
                    rec.add("data", data);
                } else if (showType <= 3) {
                    JsonArray data = new JsonArray();
                    users.values().stream().filter(u -> u.accountId != viewer)
                            .sorted(Comparator.comparingInt(u -> -fans(u.accountId))).limit(10).forEach(u -> {
                                JsonObject o = userJson(u, viewer);
                                o.addProperty("id", u.accountId);
                                o.addProperty("status", o.get("isFollow").getAsInt());
                                o.addProperty("authorIcon", str(o, "userImage"));
                                o.addProperty("summary", str(o, "signature"));
                                data.add(o);
                            });
                    rec.add("data", data);
                }
                return ok(rec);
            }
            return fail("no such recommend");
        });
        on("GET", "Fenravo/image/edit/template", r -> {
            Set<String> types = new HashSet<>(r.list("typeList"));
            JsonArray out = new JsonArray();
            arr(seed, "editTemplates").forEach(e -> {
                if (types.contains(e.getAsJsonObject().get("type").getAsString())) out.add(e);
            });
            return ok(out);
        });
        on("POST", "Push/fcm/info/create", r -> {
            fcmTokens.add(r.s("registrationId"));
            return ok(null);
        });
        on("POST", "Push/fcm/info/update", r -> {
            fcmTokens.remove(r.s("oldRegistrationId"));
            fcmTokens.add(r.s("newRegistrationId"));
            return ok(null);
        });
        on("GET", "fakebook/font/list", r -> {
            JsonArray out = new JsonArray();
            arr(seed, "fonts").forEach(e -> {
                if (e.getAsJsonObject().has("fontUrl")) out.add(e);
            });
            return ok(out);
        });
        on("GET", "fakebook/template/list", r -> {
            int count = r.i("count");
            JsonArray out = new JsonArray();
            for (JsonElement e : arr(seed, "templateLabels")) {
                JsonObject o = e.getAsJsonObject().deepCopy();
                JsonArray all = o.getAsJsonArray("templates"), some = new JsonArray();
                for (int i = 0; i < all.size() && (count <= 0 || i < count); i++) some.add(all.get(i));
                o.add("templates", some);
                o.addProperty("more", all.size() > some.size() ? 1 : 0);
                o.addProperty("total", String.valueOf(all.size()));
                out.add(o);
            }
            return ok(out);
        });
        on("GET", "fakebook/template/label", r -> {
            for (JsonElement e : arr(seed, "templateLabels")) {
                JsonObject o = e.getAsJsonObject().deepCopy();
                if (o.get("labelId").getAsInt() == r.i("labelId") && o.get("isCustom").getAsInt() == r.i("isCustom")) {
                    o.addProperty("more", 0);
                    o.addProperty("total", String.valueOf(o.getAsJsonArray("templates").size()));
                    return ok(o);
                }
            }
            return fail("no such template label");
        });
        on("GET", "fakebook/template/detail", r -> {
            for (JsonElement e : arr(seed, "templateLabels")) {
                for (JsonElement t : e.getAsJsonObject().getAsJsonArray("templates")) {
                    if (t.getAsJsonObject().get("id").getAsInt() == r.i("id")) return ok(t);
                }
            }
            return fail("no such template");
        });

        // upload host
        on("POST", "content/fileUpload", r -> {
            Part part = r.filePart();
            if (part == null) return fail("no file");
            String url = store(part.filename, part.data);
            JsonObject o = new JsonObject();
            BufferedImage img = ImageIO.read(new ByteArrayInputStream(part.data));
            String preview = url, param = "";
            if (img != null) {
                o.addProperty("width", img.getWidth());
                o.addProperty("height", img.getHeight());
            } else {
                preview = store("preview.png", image(320, 180, Color.DARK_GRAY, "png"));
                long ms = mp4Duration(part.data);
                if (ms >= 0) {
                    param = String.format("{\"duration\":\"%02d:%02d:%02d.%02d\"}", ms / 3600000, ms / 60000 % 60,
                            ms / 1000 % 60, ms % 1000 / 10);
                }
            }
            o.addProperty("url", url);
            o.addProperty("fileName", url.substring(url.lastIndexOf('/') + 1));
            o.addProperty("previewUrl", preview);
            o.addProperty("mediaUrlNew", url);
            o.addProperty("mediaPreviewUrlNew", preview);
            o.addProperty("param", param);
            o.addProperty("mediaSize", part.data.length);
            o.addProperty("fenravoType", r.i("fenravoType"));
            return ok(o);
        });
        on("GET", "files/{name}", r -> {
            byte[] data = files.get(r.s("name"));
            return data == null ? new Raw(404, "text/plain", "not found".getBytes()) : new Raw(200, type(r.s("name")), data);
        });

        // center host: push, update, events, feedback
        on("GET", "Push/user/register", r -> {
            JsonObject info = r.headInfo();
            String key = str(info, "userId").isEmpty() ? str(info, "imei") : str(info, "userId");
            JsonObject device = pushDevices.computeIfAbsent(key, k -> {
                JsonObject o = new JsonObject();
                o.addProperty("accountId", nextId++);
                o.addProperty("uuid", str(info, "userId"));
                o.addProperty("imei", str(info, "imei"));
                o.addProperty("packageName", str(info, "packageName"));
                o.addProperty("createTime", now());
                return o;
            });
            return ok(device);
        });
        on("GET", "Push/detail/list/{accountId}", r -> {
            JsonArray out = new JsonArray();
            long now = now();
            arr(seed, "pushMessages").forEach(e -> {
                JsonObject o = e.getAsJsonObject();
                if (num(o, "publishTime") <= now && (num(o, "endTime") == 0 || now <= num(o, "endTime"))) out.add(o);
            });
            return ok(out);
        });
        on("POST", "Push/action", r -> {
            received.computeIfAbsent("Push/action", k -> new ArrayList<>()).add(r.fields());
            return ok(null);
        });
        on("GET", "Push/config/info/{accountId}", r -> {
            JsonObject o = new JsonObject();
            o.add("configList", arr(seed, "configs"));
            return ok(o);
        });
        on("GET", "user/message/notify/list", r -> {
            int to = r.i("accountId"), after = r.i("id");
            return ok(notices.stream().filter(n -> n.get("accountId").getAsInt() == to && n.get("id").getAsInt() > after)
                    .collect(Collectors.toList()));
        });
        on("GET", "user/follow/count", r -> {
            int viewer = r.i("accountId");
            long since = followCountChecked.getOrDefault(viewer, now() - DAY);
            followCountChecked.put(viewer, now());
            Map<Integer, Integer> counts = new HashMap<>();
            relationsWhere(x -> x.followersId == viewer).forEach(x -> posts.values().stream()
                    .filter(p -> p.authorId == x.followingId && !p.deleted && p.isAnonymous == 0 && p.createTime > since)
                    .forEach(p -> counts.merge(p.authorId, 1, Integer::sum)));
            JsonObject o = new JsonObject();
            counts.entrySet().stream().max(Map.Entry.comparingByValue()).ifPresent(e -> {
                o.addProperty("accountId", e.getKey());
                o.addProperty("nickName", str(users.get(e.getKey()).p, "nickName"));
            });
            o.addProperty("fenravoCount", counts.values().stream().mapToInt(Integer::intValue).max().orElse(0));
            return ok(o);
        });
        Handler updateCheck = r -> {
            JsonObject info = r.appInfo();
            String pkg = str(info, "packageName");
            int code = toInt(str(info, "appVersionCode"));
            JsonObject o = new JsonObject();
            o.addProperty("packageName", pkg);
            o.addProperty("versionCode", code);
            o.addProperty("versionName", str(info, "appVersion"));
            o.addProperty("changelog", "");
            o.addProperty("downloadUrl", "");
            for (JsonElement e : arr(seed, "releases")) {
                JsonObject rel = e.getAsJsonObject();
                if (pkg.equals(str(rel, "packageName")) && rel.get("versionCode").getAsInt() > code) {
                    o = rel.deepCopy();
                    String name = pkg + "-" + str(rel, "versionName") + ".apk";
                    if (!files.containsKey(name)) {
                        ByteArrayOutputStream out = new ByteArrayOutputStream();
                        try (ZipOutputStream zip = new ZipOutputStream(out)) {
                            zip.putNextEntry(new ZipEntry("changelog.txt"));
                            zip.write(str(rel, "changelog").getBytes(StandardCharsets.UTF_8));
                        }
                        files.put(name, out.toByteArray());
                    }
                    o.addProperty("downloadUrl", baseUrl + "files/" + name);
                }
            }
            return o;
        };
        on("GET", "update/check", updateCheck);
        on("POST", "update/check", updateCheck);
        on("GET", "store/apps/details", r -> {
            StringBuilder page = new StringBuilder("<html><body><h1>").append(escape(r.s("id"))).append("</h1>");
            for (JsonElement e : arr(seed, "releases")) {
                JsonObject rel = e.getAsJsonObject();
                if (r.s("id").equals(str(rel, "packageName"))) {
                    page.append("<div itemprop=\"softwareVersion\">V").append(escape(str(rel, "versionName"))).append("</div>");
                    for (String line : str(rel, "changelog").split("\n")) {
                        page.append("<div class=\"recent-change\">").append(escape(line)).append("</div>");
                    }
                }
            }
            return new Raw(200, "text/html; charset=utf-8", page.append("</body></html>").toString().getBytes(StandardCharsets.UTF_8));
        });
        on("POST", "event/upload", r -> {
            JsonElement body = r.json();
            JsonArray events = body.isJsonArray() ? body.getAsJsonArray() : arr(body.getAsJsonObject(), "eventList");
            for (JsonElement e : arr(body.isJsonObject() ? body.getAsJsonObject() : new JsonObject(), "actionList")) {
                try {
                    events.add(new JsonParser().parse(e.getAsString()));
                } catch (RuntimeException notJson) {
                    events.add(e);
                }
            }
            received.computeIfAbsent("event/upload", k -> new ArrayList<>()).addAll(toList(events));
            return ok(events.size());
        });
        Handler keep = r -> {
            received.computeIfAbsent(r.path, k -> new ArrayList<>()).add(r.json());
            return ok(null);
        };
        on("POST", "event/baseinfo", keep);
        on("POST", "event/applist", keep);
        on("POST", "feedback/create", r -> {
            JsonObject f = r.fields();
            if (str(f, "content").isEmpty()) return fail("empty feedback");
            received.computeIfAbsent("feedback/create", k -> new ArrayList<>()).add(f);
            JsonObject n = new JsonObject();
            n.addProperty("id", nextId++);
            n.addProperty("accountId", toInt(str(f, "accountId")));
            n.addProperty("messageType", 1);
            n.addProperty("title", str(f, f.has("title") ? "title" : "subject"));
            n.addProperty("content", str(f, "content"));
            notices.add(n);
            return ok(n);
        });

        // ad host
        on("GET", "infos/{fineAdIds}", r -> {
            JsonArray out = new JsonArray();
            for (String id : r.list("fineAdIds")) {
                arr(seed, "ads").forEach(e -> {
                    if (id.equals(str(e.getAsJsonObject(), "boothId"))) out.add(e);
                });
            }
            return ok(out);
        });

        // YouTube Data API v3, videos.list with part=snippet
        on("GET", "youtube/v3/videos", r -> {
            JsonArray items = new JsonArray();
            for (String id : r.list("id")) {
                posts.values().stream().filter(p -> p.fenravoType == 9 && !p.deleted
                        && p.mediaUrl.matches(".*(/|v=)" + Pattern.quote(id) + "([?&].*)?")).findFirst().ifPresent(p -> {
                    JsonObject snippet = new JsonObject(), thumbs = new JsonObject();
                    String[][] sizes = {{"default", "120", "90"}, {"medium", "320", "180"}, {"high", "480", "360"}};
                    for (String[] s : sizes) {
                        JsonObject t = new JsonObject();
                        t.addProperty("url", p.mediaPreviewUrl);
                        t.addProperty("width", Integer.parseInt(s[1]));
                        t.addProperty("height", Integer.parseInt(s[2]));
                        thumbs.add(s[0], t);
                    }
                    snippet.addProperty("publishedAt", Instant.ofEpochMilli(p.createTime).toString());
                    snippet.addProperty("title", p.title);
                    snippet.addProperty("description", p.summary);
                    snippet.addProperty("channelTitle", user(p.authorId) == null ? "" : str(user(p.authorId).p, "nickName"));
                    snippet.add("thumbnails", thumbs);
                    JsonObject item = new JsonObject();
                    item.addProperty("kind", "youtube#video");
                    item.addProperty("id", id);
                    item.add("snippet", snippet);
                    items.add(item);
                });
            }
            JsonObject o = new JsonObject(), info = new JsonObject();
            info.addProperty("totalResults", items.size());
            info.addProperty("resultsPerPage", items.size());
            o.addProperty("kind", "youtube#videoListResponse");
            o.add("pageInfo", info);
            o.add("items", items);
            return o;
        });
    }

    // ---- the work behind the endpoints ----

    private Comment addComment(int accountId, int fenravoId, String content) {
        Post p = posts.get(fenravoId);
        if (p == null || p.deleted || user(accountId) == null) return null;
        Comment c = new Comment();
        c.commentId = nextId++;
        c.fenravoId = fenravoId;
        c.accountId = accountId;
        c.content = content;
        c.createTime = now();
        comments.put(c.commentId, c);
        p.commentCount++;
        tell(p.authorId, 1, accountId, p, c.commentId, content);
        return c;
    }

    private void tell(int to, int type, int from, Post p, int referenceId, String content) {
        if (to <= 0 || to == from) return;
        Msg m = new Msg();
        m.id = nextId++;
        m.to = to;
        m.messageType = type;
        m.referenceId = referenceId;
        m.accountId = from;
        m.createTime = now();
        m.content = content == null ? "" : content;
        User u = user(from);
        if (u != null) {
            m.nickname = str(u.p, "nickName");
            m.userImage = str(u.p, "userImage");
            m.userImageNew = str(u.p, "userImageNew");
        }
        if (p != null) {
            // a reply (type 7) carries the replied comment's id there, which the app opens
            m.fenravoId = type == 7 ? referenceId : p.fenravoId;
            m.summary = p.summary;
            m.mediaPreviewUrl = p.mediaPreviewUrl;
        }
        messages.add(m);
    }

    private User user(int id) {
        return users.get(id);
    }

    private Tab tab(int id) {
        return tabs.stream().filter(t -> t.tabId == id).findFirst().orElse(null);
    }

    private static boolean inTab(Tab tab, Post p) {
        return tab.types.isEmpty() || tab.types.contains(p.fenravoType);
    }

    /** Posts that the viewer may see, newest first. */
    private List<Post> feed(int viewer, Predicate<Post> filter) {
        Set<Integer> authors = hiddenAuthors.getOrDefault(viewer, new HashSet<>());
        Set<Integer> hidden = hiddenLabels.getOrDefault(viewer, new HashSet<>());
        return newest(p -> !p.deleted && p.status == 1 && !authors.contains(p.authorId)
                && p.labelArr.stream().noneMatch(hidden::contains) && filter.test(p));
    }

    private List<Post> newest(Predicate<Post> filter) {
        List<Post> list = posts.values().stream().filter(filter).collect(Collectors.toList());
        list.sort(Comparator.comparingInt((Post p) -> -p.fenravoId));
        return list;
    }

    /** "up" pages to older posts than current, anything else to newer ones; current 0 starts at the newest. */
    private static List<Post> around(List<Post> newestFirst, int current, int count, String action) {
        if (count <= 0) count = 10;
        if (current <= 0) return limit(newestFirst, count);
        if ("up".equals(action)) {
            return limit(newestFirst.stream().filter(p -> p.fenravoId < current).collect(Collectors.toList()), count);
        }
        List<Post> newer = newestFirst.stream().filter(p -> p.fenravoId > current).collect(Collectors.toList());
        return new ArrayList<>(newer.subList(Math.max(0, newer.size() - count), newer.size()));
    }

    private static <T> List<T> limit(List<T> list, int count) {
        return new ArrayList<>(list.subList(0, Math.min(list.size(), count <= 0 ? 10 : count)));
    }

    private static <T> List<T> page(List<T> list, int page, int size, int firstPage) {
        if (size <= 0) size = 10;
        int from = Math.max(page - firstPage, 0) * size;
        return from >= list.size() ? new ArrayList<>() : new ArrayList<>(list.subList(from, Math.min(list.size(), from + size)));
    }

    private List<Comment> commentsWhere(Predicate<Comment> filter) {
        List<Comment> list = comments.values().stream().filter(c -> c.isDeleted == 0 && filter.test(c))
                .collect(Collectors.toList());
        Collections.reverse(list);
        return list;
    }

    private List<Relation> relationsWhere(Predicate<Relation> filter) {
        return relations.values().stream().filter(x -> x.status == 1 && filter.test(x))
                .sorted(Comparator.comparingLong((Relation x) -> -x.updateTime)).collect(Collectors.toList());
    }

    private List<Label> subscribed(int account) {
        return subscriptions.getOrDefault(account, new LinkedHashSet<>()).stream().map(labels::get).collect(Collectors.toList());
    }

    private int subscribers(int labelId) {
        return (int) subscriptions.values().stream().filter(s -> s.contains(labelId)).count();
    }

    private int fans(int accountId) {
        return relationsWhere(x -> x.followingId == accountId).size();
    }

    private int signInPoints(int day) {
        JsonArray table = arr(seed, "signInPoints");
        return day <= 0 || table.size() == 0 ? 0 : table.get(Math.min(day, table.size()) - 1).getAsInt();
    }

    private String inviteUrl(User u) {
        return baseUrl + "Fenravo/userhomepage/" + u.accountId;
    }

    // ---- JSON shapes ----

    private List<JsonObject> jokes(List<Post> list, int viewer, Integer tabId) {
        return list.stream().map(p -> joke(p, viewer, tabId)).collect(Collectors.toList());
    }

    private JsonObject joke(Post p, int viewer, Integer tabId) {
        JsonObject o = gson.toJsonTree(p).getAsJsonObject();
        o.remove("labelArr");
        User a = user(p.authorId);
        JsonObject author = a == null ? new JsonObject() : a.p;
        o.addProperty("authorName", str(author, "nickName"));
        o.addProperty("authorIcon", str(author, "userImage"));
        o.addProperty("authorIconNew", str(author, "userImageNew"));
        o.addProperty("isVerified", toInt(str(author, "isVerified")));
        o.addProperty("userCityName", str(author, "city"));
        o.addProperty("userCountryName", str(author, "country"));
        o.addProperty("userAction", String.valueOf(p.votes.getOrDefault(viewer, -1)));
        o.addProperty("isFollow", following(viewer, p.authorId) ? 1 : 0);
        o.addProperty("injoys", (int) collections.values().stream().filter(s -> s.contains(p.fenravoId)).count());
        o.addProperty("shareUrl", baseUrl + "Fenravo/detail/" + p.fenravoId + "/0");
        o.addProperty("tabId", String.valueOf(tabId == null ? 0 : tabId));
        o.addProperty("yesterdayRankFlag", 0);
        o.addProperty("lastWeekRankFlag", 0);
        JsonArray ls = new JsonArray();
        for (int id : p.labelArr) {
            Label l = labels.get(id);
            if (l == null) continue;
            JsonObject lo = new JsonObject();
            lo.addProperty("labelId", l.labelId);
            lo.addProperty("labelName", l.labelName);
            lo.addProperty("weight", l.weight);
            ls.add(lo);
        }
        o.add("labels", ls);
        Comment god = god(p.fenravoId);
        if (god != null) {
            JsonObject g = commentJson(god);
            g.addProperty("status", 1);
            o.add("godComment", g);
        }
        return o;
    }

    /** The most liked comment of a post, once it has a like. */
    private Comment god(int fenravoId) {
        return comments.values().stream().filter(c -> c.fenravoId == fenravoId && c.isDeleted == 0 && c.likeCount > 0)
                .max(Comparator.comparingInt(c -> c.likeCount)).orElse(null);
    }

    private JsonObject commentJson(Comment c) {
        JsonObject o = gson.toJsonTree(c).getAsJsonObject();
        Comment god = god(c.fenravoId);
        o.addProperty("isGod", god != null && god.commentId == c.commentId ? 1 : 0);
        o.addProperty("summary", posts.get(c.fenravoId).summary);
        addAuthor(o, c.accountId);
        return o;
    }

    private JsonObject replyJson(Reply reply) {
        JsonObject o = gson.toJsonTree(reply).getAsJsonObject();
        addAuthor(o, reply.accountId);
        return o;
    }

    private void addAuthor(JsonObject o, int accountId) {
        User u = user(accountId);
        JsonObject p = u == null ? new JsonObject() : u.p;
        o.addProperty("nickName", str(p, "nickName"));
        o.addProperty("userImage", str(p, "userImage"));
        o.addProperty("userImageNew", str(p, "userImageNew"));
    }

    private boolean following(int from, int to) {
        Relation x = relations.get(from + ">" + to);
        return x != null && x.status == 1;
    }

    /** One shape for BaseUser, Account, AccountInfo, UserInfo2, UserInfo3 and UserProfile2. */
    private JsonObject userJson(User u, int viewer) {
        JsonObject o = u.p.deepCopy();
        for (String key : new String[]{"nickName", "userImage", "userImageNew", "userImageOriginal", "signature",
                "coverUrl", "coverUrlOriginal", "country", "city"}) {
            o.addProperty(key, str(u.p, key));
        }
        int postCount = (int) posts.values().stream().filter(p -> p.authorId == u.accountId && !p.deleted
                && p.status == 1 && p.isAnonymous == 0).count();
        o.addProperty("accountId", u.accountId);
        o.addProperty("isVerified", toInt(str(u.p, "isVerified")));
        // a profile always tells the gender, 2 (not told) until the user sets one
        o.addProperty("gender", u.p.has("gender") && !u.p.get("gender").isJsonNull() ? u.p.get("gender").getAsInt() : 2);
        o.addProperty("fans", fans(u.accountId));
        o.addProperty("follows", relationsWhere(x -> x.followersId == u.accountId).size());
        o.addProperty("integral", u.integral);
        o.addProperty("point", u.integral);
        o.addProperty("level", 1 + u.integral / 100);
        o.addProperty("comments", (int) comments.values().stream().filter(c -> c.accountId == u.accountId && c.isDeleted == 0).count());
        o.addProperty("favorites", collections.getOrDefault(u.accountId, new LinkedHashSet<>()).size());
        o.addProperty("labels", subscriptions.getOrDefault(u.accountId, new LinkedHashSet<>()).size());
        o.addProperty("injoys", postCount);
        o.addProperty("fenravoCount", postCount);
        o.addProperty("postCount", postCount);
        o.addProperty("isFollow", following(viewer, u.accountId) ? 1 : 0);
        o.addProperty("isLoginUser", viewer == u.accountId ? 1 : 0);
        o.addProperty("inviteUrl", inviteUrl(u));
        return o;
    }

    private List<JsonObject> labelsJson(List<Label> list, int viewer) {
        Set<Integer> mine = subscriptions.getOrDefault(viewer, new LinkedHashSet<>());
        long dayAgo = now() - DAY;
        return list.stream().map(l -> {
            JsonObject o = gson.toJsonTree(l).getAsJsonObject();
            List<Post> in = newest(p -> !p.deleted && p.status == 1 && p.labelArr.contains(l.labelId));
            o.addProperty("detailCount", in.size());
            o.addProperty("detailCountNew", in.stream().filter(p -> p.createTime > dayAgo).count());
            o.addProperty("subscriptionCount", subscribers(l.labelId));
            o.addProperty("status", mine.contains(l.labelId) ? 1 : 0);
            return o;
        }).collect(Collectors.toList());
    }

    private JsonObject pointInfo(User u, int points) {
        JsonObject o = new JsonObject();
        o.addProperty("id", u.accountId);
        o.addProperty("accountId", u.accountId);
        o.addProperty("seriesDays", u.seriesDays);
        o.addProperty("integralValue", points);
        o.addProperty("describe", "");
        o.addProperty("point", String.valueOf(u.integral));
        o.addProperty("isSignIn", u.lastSignDay == now() / DAY ? 1 : 0);
        return o;
    }

    private JsonObject ok(Object data) {
        JsonObject o = new JsonObject();
        o.addProperty("code", "200");
        o.addProperty("status", 1);
        o.addProperty("success", true);
        o.add("data", gson.toJsonTree(data));
        o.addProperty("message", "ok");
        return o;
    }

    private static JsonObject fail(String message) {
        JsonObject o = new JsonObject();
        o.addProperty("code", "400");
        o.addProperty("status", 0);
        o.addProperty("success", false);
        o.addProperty("message", message);
        return o;
    }

    // ---- files ----

    private String store(String original, byte[] data) {
        String name = "u" + nextId++ + "-" + (original == null ? "file" : original.replaceAll("[^A-Za-z0-9._-]", "_"));
        files.put(name, data);
        return baseUrl + "files/" + name;
    }

    private static byte[] image(int width, int height, Color color, String format) throws IOException {
        BufferedImage img = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(color);
        g.fillRect(0, 0, width, height);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, format, out);
        return out.toByteArray();
    }

    /** The duration in ms from an MP4's mvhd box, or -1. */
    private static long mp4Duration(byte[] d) {
        for (int i = 4; i + 28 < d.length; i++) {
            if (d[i] == 'm' && d[i + 1] == 'v' && d[i + 2] == 'h' && d[i + 3] == 'd') {
                boolean v1 = d[i + 4] == 1;
                long scale = be(d, i + (v1 ? 24 : 16), 4), length = be(d, i + (v1 ? 28 : 20), v1 ? 8 : 4);
                return scale == 0 ? -1 : length * 1000 / scale;
            }
        }
        return -1;
    }

    private static long be(byte[] d, int at, int n) {
        long v = 0;
        for (int i = 0; i < n && at + i < d.length; i++) v = (v << 8) | (d[at + i] & 0xff);
        return v;
    }

    private static String type(String name) {
        String ext = name.substring(name.lastIndexOf('.') + 1).toLowerCase();
        switch (ext) {
            case "png": return "image/png";
            case "gif": return "image/gif";
            case "jpg": case "jpeg": return "image/jpeg";
            case "mp4": return "video/mp4";
            case "ttf": return "font/ttf";
            case "apk": return "application/vnd.android.package-archive";
            default: return "application/octet-stream";
        }
    }

    // ---- small JSON helpers ----

    private static JsonArray arr(JsonObject o, String key) {
        return o.has(key) && o.get(key).isJsonArray() ? o.getAsJsonArray(key) : new JsonArray();
    }

    private static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? "" : e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    private static long num(JsonObject o, String key) {
        return o.has(key) ? o.get(key).getAsLong() : 0;
    }

    private static int toInt(String s) {
        try {
            return Integer.parseInt(s.trim());
        } catch (RuntimeException e) {
            return 0;
        }
    }

    private static List<JsonElement> toList(JsonArray a) {
        List<JsonElement> list = new ArrayList<>();
        a.forEach(list::add);
        return list;
    }

    private static long now() {
        return System.currentTimeMillis();
    }

    // ---- HTTP plumbing ----

    interface Handler {
        Object handle(Req r) throws Exception;
    }

    static class Route {
        String verb;
        Pattern pattern;
        List<String> names = new ArrayList<>();
        Handler handler;
    }

    static class Raw {
        final int code;
        final String type;
        final byte[] body;

        Raw(int code, String type, byte[] body) {
            this.code = code;
            this.type = type;
            this.body = body;
        }
    }

    static class Part {
        String name, filename;
        byte[] data;
    }

    private void on(String verb, String path, Handler handler) {
        Route route = new Route();
        route.verb = verb;
        Matcher m = Pattern.compile("\\{(\\w+)}").matcher(path);
        StringBuffer regex = new StringBuffer();
        while (m.find()) {
            route.names.add(m.group(1));
            m.appendReplacement(regex, "([^/]+)");
        }
        m.appendTail(regex);
        route.pattern = Pattern.compile(regex.toString());
        route.handler = handler;
        routes.add(route);
    }

    private void serve(HttpExchange ex) throws IOException {
        Object result;
        try {
            String path = ex.getRequestURI().getRawPath().replaceAll("^/+|/+$", "");
            Req req = new Req(ex);
            req.path = path;
            result = fail("no such endpoint: " + ex.getRequestMethod() + " " + path);
            int code = 404;
            for (Route route : routes) {
                Matcher m = route.pattern.matcher(path);
                if (route.verb.equals(ex.getRequestMethod()) && m.matches()) {
                    for (int i = 0; i < route.names.size(); i++) {
                        req.params.put(route.names.get(i), new ArrayList<>(Arrays.asList(decode(m.group(i + 1)))));
                    }
                    synchronized (this) {
                        result = route.handler.handle(req);
                    }
                    code = 200;
                    break;
                }
            }
            if (!(result instanceof Raw)) {
                result = new Raw(code, "application/json; charset=utf-8", gson.toJson(result).getBytes(StandardCharsets.UTF_8));
            }
        } catch (Exception e) {
            result = new Raw(500, "application/json; charset=utf-8",
                    gson.toJson(fail(String.valueOf(e))).getBytes(StandardCharsets.UTF_8));
        }
        Raw raw = (Raw) result;
        ex.getResponseHeaders().set("Content-Type", raw.type);
        ex.sendResponseHeaders(raw.code, raw.body.length == 0 ? -1 : raw.body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(raw.body);
        }
    }

    private static String decode(String s) {
        return URLDecoder.decode(s, StandardCharsets.UTF_8);
    }

    /** One request: path, query, form and multipart values under one lookup, and the body. */
    static class Req {
        final Map<String, List<String>> params = new LinkedHashMap<>();
        final List<Part> parts = new ArrayList<>();
        final HttpExchange ex;
        final byte[] body;
        String path;

        Req(HttpExchange ex) throws IOException {
            this.ex = ex;
            body = ex.getRequestBody().readAllBytes();
            addPairs(ex.getRequestURI().getRawQuery());
            String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
            if (type.startsWith("application/x-www-form-urlencoded")) {
                addPairs(new String(body, StandardCharsets.UTF_8));
            } else if (type.startsWith("multipart/")) {
                parseMultipart(type.replaceAll(".*boundary=\"?([^\";]+)\"?.*", "$1"));
            }
        }

        private void addPairs(String raw) {
            if (raw == null || raw.isEmpty()) return;
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                String key = decode(eq < 0 ? pair : pair.substring(0, eq));
                params.computeIfAbsent(key, k -> new ArrayList<>()).add(eq < 0 ? "" : decode(pair.substring(eq + 1)));
            }
        }

        private void parseMultipart(String boundary) {
            byte[] mark = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
            int at = indexOf(body, mark, 0);
            while (at >= 0) {
                int start = at + mark.length + 2, next = indexOf(body, mark, start);
                if (next < 0) break;
                int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
                String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
                Part part = new Part();
                part.data = Arrays.copyOfRange(body, headEnd + 4, next - 2);
                Matcher name = Pattern.compile("name=\"([^\"]*)\"").matcher(head);
                Matcher file = Pattern.compile("filename=\"([^\"]*)\"").matcher(head);
                part.name = name.find() ? name.group(1) : "";
                part.filename = file.find() ? file.group(1) : null;
                parts.add(part);
                if (part.filename == null) {
                    String value = new String(part.data, StandardCharsets.UTF_8).trim().replaceAll("^\"|\"$", "");
                    params.computeIfAbsent(part.name, k -> new ArrayList<>()).add(value);
                }
                at = next;
            }
        }

        private static int indexOf(byte[] data, byte[] mark, int from) {
            outer:
            for (int i = Math.max(from, 0); i <= data.length - mark.length; i++) {
                for (int j = 0; j < mark.length; j++) {
                    if (data[i + j] != mark[j]) continue outer;
                }
                return i;
            }
            return -1;
        }

        String s(String key) {
            List<String> values = params.get(key);
            return values == null || values.isEmpty() ? "" : values.get(0);
        }

        int i(String key) {
            return toInt(s(key));
        }

        /** All values of a key, repeated fields and comma-joined values alike. */
        List<String> list(String key) {
            List<String> out = new ArrayList<>();
            for (String v : params.getOrDefault(key, new ArrayList<>())) {
                for (String item : v.replaceAll("[\\[\\]\\s]", "").split(",")) {
                    if (!item.isEmpty()) out.add(item);
                }
            }
            return out;
        }

        JsonElement json() {
            return new JsonParser().parse(new String(body, StandardCharsets.UTF_8));
        }

        /** The form, query and path values as one JSON object, or the JSON body when there is one. */
        JsonObject fields() {
            if (params.isEmpty() && body.length > 0) return json().getAsJsonObject();
            JsonObject o = new JsonObject();
            params.forEach((k, v) -> o.addProperty(k, v.get(0)));
            return o;
        }

        Part filePart() {
            return parts.stream().filter(p -> p.filename != null).findFirst().orElse(null);
        }

        JsonObject headInfo() {
            String head = ex.getRequestHeaders().getFirst("head_info");
            try {
                return head == null ? new JsonObject() : new JsonParser().parse(head).getAsJsonObject();
            } catch (RuntimeException e) {
                return new JsonObject();
            }
        }

        /** The app info of an update check: a JSON object or JSON string body, form field appInfo, or head_info. */
        JsonObject appInfo() {
            JsonElement e = null;
            if (!s("appInfo").isEmpty()) {
                e = new JsonParser().parse(s("appInfo"));
            } else if (params.isEmpty() && body.length > 0) {
                e = json();
                if (e.isJsonPrimitive()) e = new JsonParser().parse(e.getAsString());
            }
            return e != null && e.isJsonObject() ? e.getAsJsonObject() : headInfo();
        }
    }
}
