/*
 * Looks up one YouTube video's snippet through the YouTube Data API client. fetchVideoSnippet
 * builds a client whose request initializer adds two headers to every outgoing request: the app's
 * package name and the SHA-1 fingerprint of its signing certificate, which signatureSha1 computes.
 * It then requests the snippet part for a single id and returns the first result. An API error, an
 * I/O failure or an empty result all come back as null, so callers must handle a null snippet.
 */
package in.fenravo.ui.youtube;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;

import com.orhanobut.logger.Logger;
import com.google.api.client.googleapis.json.GoogleJsonResponseException;
import com.google.api.client.http.HttpRequest;
import com.google.api.client.http.HttpRequestInitializer;
import com.google.api.client.http.javanet.NetHttpTransport;
import com.google.api.client.json.jackson2.JacksonFactory;
import com.google.api.services.youtube.YouTube;
import com.google.api.services.youtube.model.Video;
import com.google.api.services.youtube.model.VideoListResponse;
import com.google.api.services.youtube.model.VideoSnippet;

import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.List;

public class VideoSnippetFetcher {

    /**
     * Get SHA-1 fingerprint of the package's first signing certificate, or null
     */
    private static String signatureSha1(Context context, String packageName) {
        PackageInfo packageInfo;
        try {
            packageInfo = context.getPackageManager().getPackageInfo(packageName,
                    PackageManager.GET_SIGNATURES);
            Signature[] signatures = packageInfo.signatures;
            if (signatures.length > 0) {
                byte[] cert = signatures[0].toByteArray();
                MessageDigest md = MessageDigest.getInstance("SHA-1");
                md.update(cert);
                // Guava's base16 encoding gives uppercase hex, so the 20-byte digest becomes a
                // 40-character string.
                return com.google.common.io.BaseEncoding.base16().encode(md.digest());
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        // Reached when the package has no signatures or either lookup threw, so the caller
        // receives null.
        return null;
    }

    public static VideoSnippet fetchVideoSnippet(final Context context, String videoId) {
        YouTube youtube = new YouTube.Builder(new NetHttpTransport(),
                JacksonFactory.getDefaultInstance(),
                new HttpRequestInitializer() {
                    @Override
                    public void initialize(HttpRequest request) throws IOException {
                        // Runs for each request, so the package lookup and the hash are recomputed
                        // every time rather than cached.
                        String packageName = context.getPackageName();
                        String shaFingerPrint = signatureSha1(context, packageName);
                        request.getHeaders().set("X-Android-Package", packageName);
                        request.getHeaders().set("X-Android-Cert", shaFingerPrint);
                    }
                }).setApplicationName(context.getPackageName()).build();
        // execute() is a blocking network call, so this method must be called off the Android main
        // thread.
        try {
            VideoListResponse videoListResponse = youtube.videos()
                    .list("snippet")
                    .setKey("YOUR_YOUTUBE_API_KEY")
                    .setId(videoId)
                    .execute();

            List<Video> videoList = videoListResponse.getItems();
            if (videoList.isEmpty()) {
                return null;
            } else {
                // Only the first returned item is used.
                return videoList.get(0).getSnippet();
            }
        } catch (GoogleJsonResponseException e) {
            Logger.e("GoogleJsonResponseException: " + e);
        } catch (IOException e) {
            Logger.e("IOException: " + e);
        }

        return null;
    }
}
