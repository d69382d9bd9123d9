/*
 * Builds analytics event records for user actions and hands them to sendEvent. Every log method
 * stamps a record with the current UTC time from currentTimestamp, an event name, the current
 * account id from SocialManager2 as the acting entity, and a target id for the content, tab, label
 * or user. sendEvent only writes the event name to the debug log; the other fields are set but not
 * read in this class. Only logView keeps state: it remembers viewed ids in viewedIds so each id is
 * logged once per process.
 */
package in.fenravo.utils;

import in.fenravo.data.network.entity.EventRecord;
import in.fenravo.social.SocialManager2;

import com.orhanobut.logger.Logger;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.SimpleTimeZone;

/**
 * 事件采集定义
 */
public class EventTracker {

    /**
     * Process-wide record of ids already reported by logView. It only grows, and List.contains
     * makes each check linear in its size.
     */
    public static List<Integer> viewedIds = new ArrayList<>();

    public static String currentTimestamp() {
        // A new formatter per call avoids sharing SimpleDateFormat, which isn't thread-safe,
        // between callers.
        DateFormat globalDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
        // The trailing 'Z' is literal text, so the zone must be UTC with zero offset for that
        // suffix to hold. The output has millisecond precision, for example ending in .123Z.
        SimpleTimeZone utcZone = new SimpleTimeZone(0, "UTC");
        globalDateFormat.setTimeZone(utcZone);
        Date now = new Date(System.currentTimeMillis());
        return globalDateFormat.format(now);
    }

    /**
     * 输出事件日志
     */
    public static void sendEvent(EventRecord eventRecord) {
        // Only the event name reaches the log; the time and entity ids are not written here.
        Logger.d("sendCollectEventToServer: " + eventRecord.getEvent());
    }

    /**
     * 点赞
     */
    public static void logLike(int id) {
        EventRecord eventRecord;
        eventRecord = new EventRecord();
        eventRecord.setEventTime(currentTimestamp());
        // Each log method differs only in this event name and in how the target id is supplied.
        eventRecord.setEvent("like");
        // The acting entity is the current account id converted to a string, and the target is the
        // content id passed in.
        eventRecord.setEntityId(String.valueOf(SocialManager2.getInstance().getAccountId()));
        eventRecord.setTargetEntityId(String.valueOf(id));
        sendEvent(eventRecord);
    }

    /**
     * 吐槽
     */
    public static void logDislike(int id) {
        EventRecord eventRecord;
        eventRecord = new EventRecord();
        eventRecord.setEventTime(currentTimestamp());
        eventRecord.setEvent("dislike");
        eventRecord.setEntityId(String.valueOf(SocialManager2.getInstance().getAccountId()));
        eventRecord.setTargetEntityId(String.valueOf(id));
        sendEvent(eventRecord);
    }

    /**
     * 查看详情
     */
    public static void logViewDetail(int id) {
        EventRecord eventRecord;
        eventRecord = new EventRecord();
        eventRecord.setEventTime(currentTimestamp());
        eventRecord.setEvent("view-detail");
        eventRecord.setEntityId(String.valueOf(SocialManager2.getInstance().getAccountId()));
        eventRecord.setTargetEntityId(String.valueOf(id));
        sendEvent(eventRecord);
    }

    /**
     * 播放视频
     */
    public static void logPlayVideo(int id) {
        EventRecord eventRecord;
        eventRecord = new EventRecord();
        eventRecord.setEventTime(currentTimestamp());
        eventRecord.setEvent("play-video");
        eventRecord.setEntityId(String.valueOf(SocialManager2.getInstance().getAccountId()));
        eventRecord.setTargetEntityId(String.valueOf(id));
        sendEvent(eventRecord);
    }


    /**
     * 播放进度：小于20记 play-video-20，不小于80记 play-video-80，其余不记录
     */
    public static void logPlayVideoProgress(int progress, int id) {
        String event = null;
        // Example: progress 10 records play-video-20, and progress 85 records play-video-80.
        // Progress 50 leaves event null, so the method returns without building a record. Values
        // aren't clamped, so any negative progress also counts as below 20.
        if (progress < 20) {
            event = "play-video-20";
        } else if (progress >= 80) {
            event = "play-video-80";
        }
        if (event == null) {
            return;
        }
        EventRecord eventRecord;
        eventRecord = new EventRecord();
        eventRecord.setEventTime(currentTimestamp());
        eventRecord.setEvent(event);
        eventRecord.setEntityId(String.valueOf(SocialManager2.getInstance().getAccountId()));
        eventRecord.setTargetEntityId(String.valueOf(id));
        sendEvent(eventRecord);
    }

    /**
     * 播放gif
     */
    public static void logPlayGif(int id) {
        EventRecord eventRecord;
        eventRecord = new EventRecord();
        eventRecord.setEventTime(currentTimestamp());
        eventRecord.setEvent("play-gif");
        eventRecord.setEntityId(String.valueOf(SocialManager2.getInstance().getAccountId()));
        eventRecord.setTargetEntityId(String.valueOf(id));
        sendEvent(eventRecord);
    }

    /**
     * 保存视频
     */
    public static void logDownloadVideo(int id) {
        EventRecord eventRecord;
        eventRecord = new EventRecord();
        eventRecord.setEventTime(currentTimestamp());
        eventRecord.setEvent("download-video");
        eventRecord.setEntityId(String.valueOf(SocialManager2.getInstance().getAccountId()));
        eventRecord.setTargetEntityId(String.valueOf(id));
        sendEvent(eventRecord);
    }

    /**
     * 保存GIF
     */
    public static void logDownloadGif(int id) {
        EventRecord eventRecord;
        eventRecord = new EventRecord();
        eventRecord.setEventTime(currentTimestamp());
        eventRecord.setEvent("download-gif");
        eventRecord.setEntityId(String.valueOf(SocialManager2.getInstance().getAccountId()));
        eventRecord.setTargetEntityId(String.valueOf(id));
        sendEvent(eventRecord);
    }

    /**
     * 保存图片
     */
    public static void logDownloadImage(int id) {
        EventRecord eventRecord;
        eventRecord = new EventRecord();
        eventRecord.setEventTime(currentTimestamp());
        eventRecord.setEvent("download-image");
        eventRecord.setEntityId(String.valueOf(SocialManager2.getInstance().getAccountId()));
        eventRecord.setTargetEntityId(String.valueOf(id));
        sendEvent(eventRecord);
    }

    /**
     * 分享
     */
    public static void logShare(int id) {
        EventRecord eventRecord;
        eventRecord = new EventRecord();
        eventRecord.setEventTime(currentTimestamp());
        eventRecord.setEvent("share");
        eventRecord.setEntityId(String.valueOf(SocialManager2.getInstance().getAccountId()));
        eventRecord.setTargetEntityId(String.valueOf(id));
        sendEvent(eventRecord);
    }


    /**
     * 查看Tab标签
     */
    public static void logViewTab(String tabId) {
        EventRecord eventRecord;
        eventRecord = new EventRecord();
        eventRecord.setEventTime(currentTimestamp());
        eventRecord.setEvent("view-tab");
        eventRecord.setEntityId(String.valueOf(SocialManager2.getInstance().getAccountId()));
        // Tab ids arrive as strings and are stored as given, without conversion.
        eventRecord.setTargetEntityId(tabId);
        sendEvent(eventRecord);
    }

    /**
     * 查看子标签
     */
    public static void logViewLabel(String labelId) {
        EventRecord eventRecord;
        eventRecord = new EventRecord();
        eventRecord.setEventTime(currentTimestamp());
        eventRecord.setEvent("view-label");
        eventRecord.setEntityId(String.valueOf(SocialManager2.getInstance().getAccountId()));
        // Label ids pass through unchanged, as in logJoinLabel and logBlockLabel.
        eventRecord.setTargetEntityId(labelId);
        sendEvent(eventRecord);
    }


    /**
     * 查看
     */
    public static void logView(int id) {
        // Duplicate guard: a second call with the same id does nothing until the process restarts,
        // because viewedIds is a static field.
        if (!viewedIds.contains(id)) {
            EventRecord eventRecord;
            eventRecord = new EventRecord();
            eventRecord.setEventTime(currentTimestamp());
            eventRecord.setEvent("view");
            eventRecord.setEntityId(String.valueOf(SocialManager2.getInstance().getAccountId()));
            eventRecord.setTargetEntityId(String.valueOf(id));
            sendEvent(eventRecord);
            // The id is added only after sendEvent returns, so an exception while building or
            // sending leaves it unrecorded and a later call tries again.
            viewedIds.add(id);
        }
    }

    /**
     * 添加喜欢
     */
    public static void logAddFavourite(int id) {
        EventRecord eventRecord;
        eventRecord = new EventRecord();
        eventRecord.setEventTime(currentTimestamp());
        eventRecord.setEvent("add-favourite");
        eventRecord.setEntityId(String.valueOf(SocialManager2.getInstance().getAccountId()));
        eventRecord.setTargetEntityId(String.valueOf(id));
        sendEvent(eventRecord);
    }

    /**
     * 加入标签
     */
    public static void logJoinLabel(String labelId) {
        EventRecord eventRecord;
        eventRecord = new EventRecord();
        eventRecord.setEventTime(currentTimestamp());
        eventRecord.setEvent("join-label");
        eventRecord.setEntityId(String.valueOf(SocialManager2.getInstance().getAccountId()));
        eventRecord.setTargetEntityId(labelId);
        sendEvent(eventRecord);
    }

    /**
     * 屏蔽标签
     */
    public static void logBlockLabel(String labelId) {
        EventRecord eventRecord;
        eventRecord = new EventRecord();
        eventRecord.setEventTime(currentTimestamp());
        eventRecord.setEvent("block-label");
        eventRecord.setEntityId(String.valueOf(SocialManager2.getInstance().getAccountId()));
        eventRecord.setTargetEntityId(labelId);
        sendEvent(eventRecord);
    }

    /**
     * 屏蔽用户
     */
    public static void logBlockUser(String userId) {
        EventRecord eventRecord;
        eventRecord = new EventRecord();
        eventRecord.setEventTime(currentTimestamp());
        eventRecord.setEvent("block-user");
        eventRecord.setEntityId(String.valueOf(SocialManager2.getInstance().getAccountId()));
        // User ids are taken as strings and stored as given, whereas logBlockPost converts an int
        // id.
        eventRecord.setTargetEntityId(userId);
        sendEvent(eventRecord);
    }

    /**
     * 屏蔽赞文
     */
    public static void logBlockPost(int id) {
        EventRecord eventRecord;
        eventRecord = new EventRecord();
        eventRecord.setEventTime(currentTimestamp());
        eventRecord.setEvent("block-post");
        eventRecord.setEntityId(String.valueOf(SocialManager2.getInstance().getAccountId()));
        eventRecord.setTargetEntityId(String.valueOf(id));
        sendEvent(eventRecord);
    }

    /**
     * 评论
     */
    public static void logComment(int id) {
        EventRecord eventRecord;
        eventRecord = new EventRecord();
        eventRecord.setEventTime(currentTimestamp());
        eventRecord.setEvent("comment");
        eventRecord.setEntityId(String.valueOf(SocialManager2.getInstance().getAccountId()));
        eventRecord.setTargetEntityId(String.valueOf(id));
        sendEvent(eventRecord);
    }

    /**
     * 回复
     */
    public static void logCommentReply(int id) {
        EventRecord eventRecord;
        eventRecord = new EventRecord();
        eventRecord.setEventTime(currentTimestamp());
        eventRecord.setEvent("comment-reply");
        eventRecord.setEntityId(String.valueOf(SocialManager2.getInstance().getAccountId()));
        eventRecord.setTargetEntityId(String.valueOf(id));
        sendEvent(eventRecord);
    }
}
