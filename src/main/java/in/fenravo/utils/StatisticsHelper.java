/*
 * Reports analytics events through EventReporter.reportEvent, with one static method per user
 * action. Each method builds a fresh map of string parameters, converting numbers and booleans
 * with String.valueOf, and sends it under a fixed event name. The exception is trackTabStayTime,
 * which builds the name from the tab id. Many simple counters send only count=1 to mark a single
 * occurrence. Nothing is kept between calls; the only outside read is the current account id in
 * trackHomeRefresh.
 */
package in.fenravo.utils;

import android.content.Context;

import com.alsatec.center.analytics.EventReporter;

import in.fenravo.social.SocialManager2;

import java.util.HashMap;

public class StatisticsHelper {

    public static void trackCollection(Context context) {
        HashMap<String, String> map = new HashMap<>();
        // Each call sends count=1 for one occurrence.
        map.put("count", "1");
        EventReporter.reportEvent(context, "APPStar_collection", map);
    }

    public static void trackClick(Context context) {
        HashMap<String, String> map = new HashMap<>();
        map.put("count", "1");
        EventReporter.reportEvent(context, "APPStar_click", map);
    }

    /**
     * 首页刷新事件
     */
    public static void trackHomeRefresh(Context context, int tabId) {
        HashMap<String, String> map = new HashMap<>();
        // Reads the current account id from SocialManager2 at call time rather than taking it as a
        // parameter.
        map.put("account_id", String.valueOf(SocialManager2.getInstance().getAccountId()));

        map.put("tab_id", String.valueOf(tabId));
        EventReporter.reportEvent(context, "home_refresh", map);
    }

    /**
     * 阅读或浏览详情页面
     */
    public static void trackScanJoke(Context context, int jokeId) {
        HashMap<String, String> map = new HashMap<>();
        map.put("fenravo_id", String.valueOf(jokeId));
        EventReporter.reportEvent(context, "scan_joke", map);
    }

    /**
     * 点击作者
     */
    public static void trackAuthorClick(Context context, String authorName, int authorId) {
        HashMap<String, String> map = new HashMap<>();
        // authorName goes in unchanged. HashMap accepts a null value, which is then passed on to
        // the reporter as is.
        map.put("author_name", authorName);
        map.put("author_id", String.valueOf(authorId));
        EventReporter.reportEvent(context, "author_click", map);
    }


    /**
     * 保存媒体资料
     */
    public static void trackSaveMedia(Context context, int jokeId) {
        HashMap<String, String> map = new HashMap<>();
        map.put("fenravo_id", String.valueOf(jokeId));
        // Uses the same save_media event name as trackSaveMediaPosition, which also adds position
        // and tab_id when position isn't negative.
        EventReporter.reportEvent(context, "save_media", map);
    }

    /**
     * 保存媒体资料，position 不小于0时附带位置和tab
     */
    public static void trackSaveMediaPosition(Context context,
                                              int jokeId,
                                              int position,
                                              int tabId) {
        HashMap<String, String> map = new HashMap<>();
        map.put("fenravo_id", String.valueOf(jokeId));
        // A negative position drops both position and tab_id. Example: -1 sends only fenravo_id.
        if (position >= 0) {
            map.put("position", String.valueOf(position));
            map.put("tab_id", String.valueOf(tabId));
        }
        EventReporter.reportEvent(context, "save_media", map);
    }


    /**
     * 分享媒体资料
     */
    public static void trackShareMedia(Context context,
                                       int jokeId,
                                       int position,
                                       int tabId) {
        HashMap<String, String> map = new HashMap<>();
        map.put("fenravo_id", String.valueOf(jokeId));
        // Same rule as trackSaveMediaPosition: a negative position omits both position and tab_id,
        // so position -1 sends only fenravo_id.
        if (position >= 0) {
            map.put("position", String.valueOf(position));
            map.put("tab_id", String.valueOf(tabId));
        }
        EventReporter.reportEvent(context, "share_media", map);
    }

    /**
     * 赞文和笑话分享
     */
    public static void trackShareFenravo(Context context,
                                       int jokeId,
                                       String sharePlatform) {
        HashMap<String, String> map = new HashMap<>();
        map.put("fenravo_id", String.valueOf(jokeId));
        // The platform string is passed through unchanged under the key type.
        map.put("type", sharePlatform);
        EventReporter.reportEvent(context, "share_fenravo", map);
    }

    /**
     * 评论分享
     */
    public static void trackShareComment(Context context,
                                       int commentId,
                                       String sharePlatform) {
        HashMap<String, String> map = new HashMap<>();
        map.put("comment_id", String.valueOf(commentId));
        map.put("type", sharePlatform);
        EventReporter.reportEvent(context, "share_comment", map);
    }


    /**
     * 记录APP使用时间
     */
    public static void trackAppUsedTime(Context context, long usedTime, String exitReason) {
        HashMap<String, String> map = new HashMap<>();
        // usedTime is sent as its decimal string, in whatever unit the caller measured.
        map.put("used_time", String.valueOf(usedTime));
        map.put("exit_reason", exitReason);
        EventReporter.reportEvent(context, "app_used_time", map);
    }


    /**
     * 分享图片事件
     */
    public static void trackSharePicture(Context context, String path, String type) {
        HashMap<String, String> map = new HashMap<>();
        map.put("pic_path", path);
        map.put("type", type);
        EventReporter.reportEvent(context, "share_picture", map);
    }

    /**
     * 用户在详情页滑动事件
     */
    public static void trackDetailScroll(Context context, int currentJokeId, int lastJokeId) {
        HashMap<String, String> map = new HashMap<>();
        map.put("current_fenravo_id", String.valueOf(currentJokeId));
        map.put("last_fenravo_id", String.valueOf(lastJokeId));
        EventReporter.reportEvent(context, "detail_scroll", map);
    }

    /**
     * 访问用户主页
     */
    public static void trackViewFakebook(Context context, int accountId) {
        HashMap<String, String> map = new HashMap<>();
        map.put("account_id", String.valueOf(accountId));
        EventReporter.reportEvent(context, "view_fakebook", map);
    }

    /**
     * 详情页面打开并传入赞文ID
     */
    public static void trackDetailPage(Context context, int fenravoId) {
        HashMap<String, String> map = new HashMap<>();
        map.put("count", "1");
        // This event sends the id under joke_id, unlike the fenravo_id key used by the other
        // content events.
        map.put("joke_id", String.valueOf(fenravoId));
        EventReporter.reportEvent(context, "detail_page", map);
    }

    /**
     * 连续点击计算，position 从1开始上报
     */
    public static void trackMultipleClick(Context context, int fenravoId, int position, int tabId) {
        HashMap<String, String> map = new HashMap<>();
        map.put("fenravo_id", String.valueOf(fenravoId));
        // Example: a zero-based position of 0 is reported as 1, and 4 as 5.
        map.put("position", String.valueOf(position + 1));
        map.put("tab_id", String.valueOf(tabId));
        EventReporter.reportEvent(context, "multiple_click", map);
    }

    /**
     * 用户在TAB上面的停留时间
     */
    public static void trackTabStayTime(Context context, final int tabId, long stayTime) {
        HashMap<String, String> map = new HashMap<>();
        map.put("stay_time", String.valueOf(stayTime));
        // Each tab gets its own event name, with only stay_time as a parameter. tabId 3 reports
        // event tab_3, and tabId -1 reports tab_-1.
        EventReporter.reportEvent(context, "tab_" + String.valueOf(tabId), map);
    }

    /**
     * 用户在标签上面的停留时间
     */
    public static void trackLabelStayTime(Context context, int labelId, long stayTime) {
        HashMap<String, String> map = new HashMap<>();
        // The event name lable and the key labelId are sent exactly as spelled; renaming either
        // would report a different event or key.
        map.put("labelId", String.valueOf(labelId));
        map.put("stay_time", String.valueOf(stayTime));
        EventReporter.reportEvent(context, "lable", map);
    }

    /**
     * 清空缓存点击
     */
    public static void trackClearCache(Context context) {
        HashMap<String, String> map = new HashMap<>();
        map.put("count", "1");
        EventReporter.reportEvent(context, "clear_cache", map);
    }

    /**
     * 设置昼夜模式点击采集
     */
    public static void trackThemeChange(Context context, boolean isNightTheme) {
        HashMap<String, String> map = new HashMap<>();
        // String.valueOf on a boolean sends the text true or false.
        map.put("is_night_theme", String.valueOf(isNightTheme));
        EventReporter.reportEvent(context, "change_theme", map);
    }


    /**
     * 分享App 事件统计
     */
    public static void trackShareApp(Context context) {
        HashMap<String, String> map = new HashMap<>();
        map.put("count", "1");
        EventReporter.reportEvent(context, "share_app", map);
    }

    public static void trackFollowUs(Context context) {
        HashMap<String, String> map = new HashMap<>();
        map.put("count", "1");
        EventReporter.reportEvent(context, "follow_us", map);
    }

    public static void trackFeedback(Context context) {
        HashMap<String, String> map = new HashMap<>();
        map.put("count", "1");
        EventReporter.reportEvent(context, "feedback", map);
    }

    public static void trackNotifications(Context context) {
        HashMap<String, String> map = new HashMap<>();
        map.put("count", "1");
        EventReporter.reportEvent(context, "notifications", map);
    }

    /**
     * 打开APP 事件统计
     */
    public static void trackAppOpen(Context context) {
        HashMap<String, String> map = new HashMap<>();
        map.put("count", "1");
        // Event names are case-sensitive strings, and AppOpen is sent in this exact casing.
        EventReporter.reportEvent(context, "AppOpen", map);
    }

    public static void trackPhotoTempletClick(Context context, int accountId, int templetId) {
        HashMap<String, String> map = new HashMap<>();
        // The account id comes from the caller here, not from SocialManager2.
        map.put("account_id", String.valueOf(accountId));
        map.put("templet_id", String.valueOf(templetId));
        EventReporter.reportEvent(context, "photo_templet_click", map);
    }


    public static void trackCancelShare(Context context, int sharePlat) {
        HashMap<String, String> map = new HashMap<>();
        // The share platform is an int here and is sent as its decimal string, while
        // trackShareFenravo takes it as a string.
        map.put("share_plat", String.valueOf(sharePlat));
        EventReporter.reportEvent(context, "cancel_share", map);
    }
}
