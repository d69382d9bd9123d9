/*
 * Turns a server MessageInfo into a ready-to-show notification item. fromResponse copies the text
 * fields and stamps the current time. It builds a launch Intent from the message's action URI
 * through parseIntent, and fetches the large icon over HTTP through downloadBitmap. A failed icon
 * download is swallowed and an unparsable action yields a null intent, so the item is still
 * returned.
 */
package com.alsatec.center.push.service;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.alsatec.center.push.PushController;
import com.alsatec.center.push.api.model.MessageInfo;
import com.google.firebase.perf.network.FirebasePerfUrlConnection;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URISyntaxException;
import java.net.URL;

public class PushMessageItem {
    /**
     * msgId and type start at -1 and title and content start empty, so an item built with the
     * no-argument constructor and never filled has placeholder values rather than unset ones.
     */
    private Integer msgId = -1;
    private Integer type = -1;
    private String title = "";
    private String content = "";
    private Bitmap icon = null;
    private Intent intent;
    private int smallIcon;
    private long timestamp;

    public Integer getMsgId() {
        return msgId;
    }

    public void setMsgId(Integer msgId) {
        this.msgId = msgId;
    }

    public Integer getType() {
        return type;
    }

    public void setType(Integer type) {
        this.type = type;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public Bitmap getIcon() {
        return icon;
    }

    public void setIcon(Bitmap icon) {
        this.icon = icon;
    }

    public Intent getIntent() {
        return intent;
    }

    public void setIntent(Intent intent) {
        this.intent = intent;
    }

    public int getSmallIcon() {
        return smallIcon;
    }

    public void setSmallIcon(int smallIcon) {
        this.smallIcon = smallIcon;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    /**
     * Runs synchronously, including the image download. When called from the map step in
     * PushMessageModel.fetchNotifications, this happens on the upstream emission thread, because
     * the presenter's observeOn comes after that map.
     */
    public static PushMessageItem fromResponse(MessageInfo info) {
        PushMessageItem item = new PushMessageItem();
        item.setMsgId(info.getMessageId());
        item.setType(info.getMsgType());
        item.setContent(info.getSummary());
        item.setTitle(info.getTitle());
        item.setIntent(parseIntent(info.getAction()));
        item.setTimestamp(System.currentTimeMillis());
        item.setSmallIcon(PushController.getStatusbarIcon());
        // An IOException, including MalformedURLException for a bad image URL, leaves icon null
        // but still returns the item.
        try {
            item.setIcon(downloadBitmap(info.getImageUrl()));
        } catch (IOException e) {
            e.printStackTrace();
        }
        return item;
    }

    /**
     * Returns null if the URI does not parse. Otherwise it normalizes the intent so it can be
     * started from a notification outside any activity.
     */
    public static Intent parseIntent(String action) {
        Intent intent = null;
        try {
            intent = Intent.parseUri(action, 0);
            // Clearing the selector and the grant flags means the intent launches only what its
            // own fields name, and passes on no URI read or write grants.
            intent.setSelector(null);
            intent.setFlags(intent.getFlags() & ~(Intent.FLAG_GRANT_READ_URI_PERMISSION
                    | Intent.FLAG_GRANT_WRITE_URI_PERMISSION
                    | Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION
                    | Intent.FLAG_GRANT_PREFIX_URI_PERMISSION));
            // With no action the intent defaults to ACTION_VIEW. A MAIN intent in the LAUNCHER
            // category also gets RESET_TASK_IF_NEEDED, so it behaves like a tap on the launcher
            // icon.
            if (intent.getAction() == null) {
                intent.setAction(Intent.ACTION_VIEW);
            } else if (intent.getAction().equals(Intent.ACTION_MAIN) && intent.getCategories() != null && intent.getCategories().contains(Intent.CATEGORY_LAUNCHER)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
            }
            // NEW_TASK is added in every parsed case, since the intent may be started from a
            // non-activity context.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        } catch (URISyntaxException e) {
            e.printStackTrace();
        }
        return intent;
    }

    /**
     * Returns null for any status other than 200, or when BitmapFactory cannot decode the body.
     * Connection and read failures propagate as IOException.
     */
    public static Bitmap downloadBitmap(String path) throws IOException {
        URL url = new URL(path);
        // The connection is wrapped by Firebase Performance so the request is recorded, and the
        // cast still holds for http and https URLs.
        HttpURLConnection urlConnection = (HttpURLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());
        try {
            urlConnection.setConnectTimeout(5 * 1000);
            urlConnection.setRequestMethod("GET");
            int code = urlConnection.getResponseCode();
            if (code == HttpURLConnection.HTTP_OK) {
                try (InputStream inputStream = urlConnection.getInputStream()) {
                    // 转换为bitmap
                    return BitmapFactory.decodeStream(inputStream);
                }
            }

            return null;
        } finally {
            // Runs on every path, including the early null return and thrown exceptions.
            urlConnection.disconnect();
        }
    }
}
