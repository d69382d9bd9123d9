/*
 * Builds and posts status-bar notifications for push messages and in-app events. Plain-text
 * notifications go through showNotification, which takes a ready PendingIntent from its caller.
 * Item-based notifications wrap the item's intent in a package-scoped broadcast through
 * createBroadcastPendingIntent, so a tap reaches a receiver for that action instead of opening the
 * target directly. Every post uses channel id "push" and is keyed by the caller's id, so posting
 * again with the same id replaces the earlier notification. hideRightIcon runs after build()
 * because it edits the RemoteViews that the built Notification already holds.
 */
package com.alsatec.center.push.service;

import android.R;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.view.View;
import android.widget.RemoteViews;

import com.orhanobut.logger.Logger;
import com.alsatec.center.push.api.model.FeedbackMessage;
import com.alsatec.center.push.api.model.FollowCount;

public class PushNotifier {
    /**
     * Stores the target intent as a URI string (toUri(0)) in extra "intent_nf", together with the
     * id, on an action that setPackage limits to this app. The request code is msgId, so distinct
     * ids get distinct PendingIntents. FLAG_UPDATE_CURRENT makes a repeat with the same id
     * overwrite the earlier extras rather than keep stale ones.
     */
    private static PendingIntent createBroadcastPendingIntent(Context context, Intent intent, int msgId) {
        Intent actionIntent = new Intent("android.intent.action.FP_ACTION_NOTIFICATION");
        actionIntent.setPackage(context.getPackageName());
        actionIntent.putExtra("intent_nf", intent.toUri(0));
        actionIntent.putExtra("id", msgId);
        return PendingIntent.getBroadcast(context, msgId, actionIntent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * Hides the framework's "right_icon" view in each of the notification's layouts that exists. R
     * here is android.R, so the id is looked up in the platform package; a result of 0 means no
     * such id, and nothing is changed. Below API 21 the method returns early, because the
     * headsUpContentView field only exists from that level on.
     */
    private static void hideRightIcon(Context context, Notification notification) {
        if (Build.VERSION.SDK_INT < 21) {
            return;
        }
        int right_icon_id = context.getResources().getIdentifier("right_icon", "id", R.class.getPackage().getName());
        if (right_icon_id != 0) {
            if (notification.contentView != null) {
                notification.contentView.setViewVisibility(right_icon_id, View.INVISIBLE);
            }
            if (notification.headsUpContentView != null) {
                notification.headsUpContentView.setViewVisibility(right_icon_id, View.INVISIBLE);
            }
            if (notification.bigContentView != null) {
                notification.bigContentView.setViewVisibility(right_icon_id, View.INVISIBLE);
            }
        }
    }

    public static void showNotification(Context context, String title, String content, PendingIntent contentIntent, int msgId) {
        // The large icon is decoded from the app's own launcher icon resource on every call.
        Bitmap largeIcon = BitmapFactory.decodeResource(context.getResources(),
                context.getApplicationInfo().icon);
        Notification notification = new NotificationCompat.Builder(context, "push")
                .setLargeIcon(largeIcon)
                .setSmallIcon(com.alsatec.statistic.R.mipmap.ic_launcher_statusbar)
                .setTicker(title)
                .setContentTitle(title)
                .setContentText(content)
                .setWhen(System.currentTimeMillis())
                .setPriority(Notification.PRIORITY_MAX)
                .setAutoCancel(true)
                .setOngoing(false)
                .setDefaults(Notification.DEFAULT_VIBRATE)
                .setContentIntent(contentIntent)
                .build();
        hideRightIcon(context, notification);
        Logger.d("sendNotification msgId:" + msgId);
        ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).notify(msgId, notification);
    }

    /**
     * Uses the same text-and-icon layout as showNotification, but the icons and the id come from
     * the item. A tap goes through the broadcast from createBroadcastPendingIntent.
     */
    public static void showImageTextNotification(Context context, PushMessageItem item) {
        Logger.d("showImageTextNotification");
        Notification notification = new NotificationCompat.Builder(context, "push")
                .setLargeIcon(item.getIcon())
                .setSmallIcon(item.getSmallIcon())
                .setTicker(item.getTitle())
                .setContentTitle(item.getTitle())
                .setContentText(item.getContent())
                .setWhen(System.currentTimeMillis())
                .setPriority(Notification.PRIORITY_MAX)
                .setAutoCancel(true)
                .setOngoing(false)
                .setDefaults(Notification.DEFAULT_VIBRATE)
                .setContentIntent(createBroadcastPendingIntent(context, item.getIntent(), item.getMsgId()))
                .build();
        hideRightIcon(context, notification);
        ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).notify(item.getMsgId(), notification);
    }

    /**
     * Replaces the standard body with the notification_image layout, which is given only the
     * item's icon. hideRightIcon is not applied here because the standard layout is not in use.
     */
    public static void showImageNotification(Context context, PushMessageItem item) {
        RemoteViews contentView = new RemoteViews(context.getPackageName(), com.alsatec.statistic.R.layout.notification_image);
        contentView.setImageViewBitmap(com.alsatec.statistic.R.id.custom_icon, item.getIcon());
        Notification notification = new NotificationCompat.Builder(context, "push")
                .setContent(contentView)
                .setSmallIcon(item.getSmallIcon())
                .setTicker(item.getTitle())
                .setContentTitle(item.getTitle())
                .setContentText(item.getContent())
                .setWhen(System.currentTimeMillis())
                .setPriority(Notification.PRIORITY_MAX)
                .setAutoCancel(true)
                .setOngoing(false)
                .setDefaults(Notification.DEFAULT_VIBRATE)
                .setContentIntent(createBroadcastPendingIntent(context, item.getIntent(), item.getMsgId()))
                .build();

        ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).notify(item.getMsgId(), notification);
    }

    /**
     * Fills the notification_custom layout with the item's icon, title and text, and forces both
     * texts to black. Unlike the other item-based methods, it sets no vibrate default and no
     * content title or text on the builder, so the custom view alone carries them.
     */
    public static void showBigImageNotification(Context context, PushMessageItem item) {
        RemoteViews remoteViews = new RemoteViews(context.getPackageName(), com.alsatec.statistic.R.layout.notification_custom);
        Logger.d("showBigImageNotification bitmap:" + item.getIcon());
        remoteViews.setImageViewBitmap(com.alsatec.statistic.R.id.rectangle_icon, item.getIcon());
        remoteViews.setTextViewText(com.alsatec.statistic.R.id.tv_custom_title, item.getTitle());
        remoteViews.setTextColor(com.alsatec.statistic.R.id.tv_custom_title, Color.BLACK);
        remoteViews.setTextViewText(com.alsatec.statistic.R.id.tv_custom_content, item.getContent());
        remoteViews.setTextColor(com.alsatec.statistic.R.id.tv_custom_content, Color.BLACK);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "push");
        builder.setContent(remoteViews)
                .setContentIntent(createBroadcastPendingIntent(context, item.getIntent(), item.getMsgId()))
                .setWhen(System.currentTimeMillis())
                .setTicker(item.getTitle())
                .setPriority(Notification.PRIORITY_MAX)
                .setAutoCancel(true)
                .setOngoing(false)
                .setSmallIcon(item.getSmallIcon());
        Notification notification = builder.build();
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Logger.d("showBigImageNotification notify:");
        manager.notify(item.getMsgId(), notification);
    }

    /**
     * A tap opens the message activity, named explicitly by class, with enter_mode 1. The activity
     * PendingIntent uses id as its request code, so each id keeps its own intent. The feedback's
     * title and content become the notification text.
     */
    public static void showFeedbackNotification(Context context, FeedbackMessage msg,
                                                int id) {
        Intent intent = new Intent();
        ComponentName componentName = new ComponentName(context, "in.fenravo.ui.message.FenravoMessageActivity");
        intent.putExtra("enter_mode", 1);
        intent.setComponent(componentName);
        PendingIntent pendingIntent = PendingIntent.getActivity(context, id, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        Logger.d("showFeedbackMsgNotification msg:" + msg);
        showNotification(context, msg.getTitle(), msg.getContent(), pendingIntent, id);
    }

    /**
     * Same target and enter_mode as showFeedbackNotification, but with a fixed title and the
     * localized new-message string as text.
     */
    public static void showNewMessageNotification(Context context, int id) {
        String msgContent = context.getString(com.alsatec.statistic.R.string.notification_new_msg);
        Intent intent = new Intent();
        ComponentName componentName = new ComponentName(context, "in.fenravo.ui.message.FenravoMessageActivity");
        intent.putExtra("enter_mode", 1);
        intent.setComponent(componentName);
        PendingIntent pendingIntent = PendingIntent.getActivity(context, id, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        showNotification(context, "Fenravo", msgContent, pendingIntent, id);
    }

    /**
     * A tap opens the home activity with no extras; the caller supplies the text.
     */
    public static void showHomeNotification(Context context, String msgContent, final int id) {
        Intent intent = new Intent();
        ComponentName componentName = new ComponentName(context, "in.fenravo.ui.home.FenravoActivity");
        intent.setComponent(componentName);
        PendingIntent pendingIntent = PendingIntent.getActivity(context, id, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        showNotification(context, "Fenravo", msgContent, pendingIntent, id);
    }

    /**
     * The text is follow_update_msg formatted with the nickname and then the count. The tap intent
     * is implicit by action but restricted to this package. It carries the account id and a
     * two-element user_data array whose second entry is empty.
     */
    public static void showFollowNotification(Context context, FollowCount item, final int id) {
        String followUpdate = context.getResources().getString(com.alsatec.statistic.R.string.follow_update_msg,
                item.getNickName(), item.getFenravoCount());

        Intent userIntent = new Intent();
        userIntent.setPackage(context.getPackageName());
        userIntent.setAction("android.intent.action.FENRAVO_USER_CENTER");
        userIntent.putExtra("account_id", item.getAccountId());
        userIntent.putExtra("user_data", new String[] {item.getNickName(), ""});
        PendingIntent pendingIntent = PendingIntent.getActivity(context, id, userIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        showNotification(context, "Fenravo", followUpdate, pendingIntent, id);
    }
}
