/*
 * Handles incoming FCM messages: a data payload is only logged, and a notification payload becomes
 * a system notification. showNotification picks the tap target from the notification link. It
 * fetches the icon URL as the large icon, falling back to the launcher icon, and posts the result
 * under notification ID 0. downloadBitmap is the blocking HTTP GET used for that icon.
 */
package in.fenravo.social.firebase;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;

import com.orhanobut.logger.Logger;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.google.firebase.perf.network.FirebasePerfUrlConnection;

import in.fenravo.R;
import in.fenravo.ui.home.FenravoActivity;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URISyntaxException;
import java.net.URL;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Logger.i("From: " + remoteMessage.getFrom());

        // Check if message contains a data payload.
        if (remoteMessage.getData().size() > 0) {
            Logger.i("Message data payload: " + remoteMessage.getData());
            logShortLivedTask();
        }

        // Check if message contains a notification payload.
        if (remoteMessage.getNotification() != null) {
            Logger.i("Message Notification Body: " + remoteMessage.getNotification().getBody());
            Logger.i("Message Notification Title: " + remoteMessage.getNotification().getTitle());
            Logger.i("Message Notification Link: " + remoteMessage.getNotification().getLink());
            Logger.i("Message Notification icon: " + remoteMessage.getNotification().getIcon());
            showNotification(remoteMessage.getNotification());
        }
    }

    private void logShortLivedTask() {
        Logger.i("Short lived task is done.");
    }

    private void showNotification(RemoteMessage.Notification notification) {
        Intent intent;
        // A link starting with "#Intent" is parsed as an intent URI. Any other link, or no link,
        // opens FenravoActivity.
        if (notification.getLink() != null && notification.getLink().toString().startsWith("#Intent")) {
            try {
                // Flags 0 parse the text as an intent URI; a malformed string is logged and no
                // notification is posted at all.
                intent = Intent.parseUri(notification.getLink().toString(), 0);
            } catch (URISyntaxException e) {
                Logger.e(e, "");
                return;
            }
            // Clearing the selector and the four URI-grant flags means the parsed intent resolves
            // from its own fields and carries no read, write, persistable or prefix URI grants.
            intent.setSelector(null);
            intent.setFlags(intent.getFlags() & ~(Intent.FLAG_GRANT_READ_URI_PERMISSION
                    | Intent.FLAG_GRANT_WRITE_URI_PERMISSION
                    | Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION
                    | Intent.FLAG_GRANT_PREFIX_URI_PERMISSION));
        } else {
            intent = new Intent(this, FenravoActivity.class);
        }
        // CLEAR_TOP is added to either intent, so an existing instance of the target activity is
        // reused and the activities above it are finished.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // With a fixed request code 0 and FLAG_ONE_SHOT, the pending intent can be sent once.
        // Since the notification ID is fixed too, a new message replaces the previous notification
        // rather than adding another.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0 /* Request code */, intent,
                PendingIntent.FLAG_ONE_SHOT);

        Bitmap bitmap = null;
        // The icon string is fetched as a URL on the calling thread; an IOException only prints
        // the stack trace and leaves bitmap null.
        if (notification.getIcon() != null) {
            try {
                bitmap = downloadBitmap(notification.getIcon());
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        Logger.i("Message Notification bitmap: " + bitmap);
        // Null comes from no icon, a non-200 reply, a failed download or undecodable data; each
        // case falls back to the launcher icon.
        if (bitmap == null) {
            bitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher);
        }
        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this)
                .setSmallIcon(R.mipmap.ic_launcher_statusbar)
                .setLargeIcon(bitmap)
                .setContentTitle(notification.getTitle())
                .setContentText(notification.getBody())
                .setAutoCancel(true)
                .setSound(defaultSoundUri)
                .setContentIntent(pendingIntent);

        NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.notify(0 /* ID of notification */, notificationBuilder.build());
    }

    /**
     * Download a bitmap from Internet, may block current thread.
     *
     * @param url the url
     * @return the downloaded bitmap, or null
     */
    public static Bitmap downloadBitmap(String url) throws IOException {
        // The connection is wrapped by Firebase Performance so the request is measured; the cast
        // requires an http or https URL.
        HttpURLConnection urlConnection = (HttpURLConnection) FirebasePerfUrlConnection.instrument(new URL(url).openConnection());
        try {
            urlConnection.setConnectTimeout(5 * 1000);
            urlConnection.setRequestMethod("GET");

            int statusCode = urlConnection.getResponseCode();
            // Any status but 200, including other 2xx codes, returns null without reading the
            // body.
            if (statusCode != HttpURLConnection.HTTP_OK) {
                return null;
            }

            InputStream inputStream = urlConnection.getInputStream();
            try {
                // decodeStream gives null for bytes that are not a decodable image. The inner
                // finally closes the stream and the outer one disconnects, on success or
                // exception.
                return BitmapFactory.decodeStream(inputStream);
            } finally {
                inputStream.close();
            }
        } finally {
            urlConnection.disconnect();
        }
    }
}
