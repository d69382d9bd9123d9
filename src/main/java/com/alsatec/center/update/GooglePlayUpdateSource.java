/*
 * Checks this app's store listing page for a newer version by scraping its HTML. checkUpdate
 * cancels any running GooglePlayCheckTask and starts a new one on the thread pool. The task reads
 * the version text and recent-change notes in the background, then on the main thread builds an
 * UpdateInfo and passes it to the listener. A page that cannot be fetched or parsed yields the
 * empty info from createEmptyInfo.
 */
package com.alsatec.center.update;

import android.content.Context;
import android.os.AsyncTask;

import com.orhanobut.logger.Logger;

import java.io.IOException;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class GooglePlayUpdateSource implements UpdateSource {
    private static final String TAG = "Update.GoogleSource";

    private String packageName;
    private Context context;
    private GooglePlayCheckTask checkTask = null;
    private UpdateSource.UpdateResultListener listener;

    public GooglePlayUpdateSource(Context context, UpdateSource.UpdateResultListener normalResultCallback) {
        this.context = context.getApplicationContext();
        this.packageName = context.getPackageName();

        setListener(normalResultCallback);
    }

    @Override
    public void checkUpdate() {
        // A cancelled AsyncTask calls onCancelled instead of onPostExecute, so only the newest
        // check reports a result.
        if (checkTask != null) {
            checkTask.cancel(true);
        }
        checkTask = new GooglePlayCheckTask();
        checkTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    public void setListener(UpdateSource.UpdateResultListener listener) {
        this.listener = listener;
    }

    /**
     * The empty package name makes PackageUpdate's newer-version check reject this info, so it
     * reads as "no update".
     */
    public UpdateInfo createEmptyInfo() {
        UpdateInfo info = new UpdateInfo();
        info.setDownloadUrl("");
        info.setPackageName("");
        info.setChangelog("");
        info.setVersionCode(0);
        info.setVersionName("");
        return info;
    }

    public class GooglePlayCheckTask extends AsyncTask<String, Integer, String> {
        /**
         * Per-task fields: each check starts with empty text, and onPostExecute later reads
         * changelog from the same instance.
         */
        String versionName = "";
        String changelog = "";

        @Override
        protected String doInBackground(String... voids) {
            Logger.d("doInBackground mAppID:" + packageName);
            try {
                // The system property fenravo.play.url points the check at another page server.
                Document doc = Jsoup.connect(System.getProperty("fenravo.play.url", "https://play.google.com/store/apps/details") + "?id="
                        + packageName +
                        "&hl=en")
                        .timeout(3000)
                        .userAgent("Mozilla/5.0 (Windows; U; WindowsNT 5.1; en-US; rv1.8.1.6) Gecko/20070725 Firefox/2.0.0.6")
                        .referrer("http://www.google.com")
                        .get();

                // Only the first softwareVersion element is used; ownText leaves out the text of
                // child elements.
                Element versionElement = doc.select("div[itemprop=softwareVersion]").first();
                if (versionElement != null) {
                    versionName = versionElement.ownText();
                }

                // Each recent-change element adds its own text plus a newline, so notes "A" and
                // "B" give "A\nB\n".
                Elements elements = doc.getElementsByClass("recent-change");
                if (elements != null) {
                    for (Element mElement : elements) {
                        changelog = changelog + mElement.ownText() + "\n";
                    }
                }
            } catch (IOException e1) {
                // versionName stays "", which onPostExecute rejects.
                Logger.t(TAG).e("google play check fail! " + e1.getLocalizedMessage());
            }

            return versionName;
        }

        @Override
        protected void onPostExecute(String marketVersionName) {
            UpdateInfo result;
            // Accepts only text that starts with "V" and contains a digit. "V1.2.3" passes, while
            // "1.2.3" or a bare "V" produces empty info.
            if (marketVersionName == null
                    || !marketVersionName.startsWith("V")
                    || !marketVersionName.matches(".*\\d.*")) {
                Logger.t(TAG).e("Wrong VersionName: [" + marketVersionName + "]");

                result = createEmptyInfo();
            } else {
                result = new UpdateInfo();
                result.setPackageName(context.getPackageName());
                result.setVersionName(marketVersionName);
                result.setChangelog(changelog);
                result.setVersionCode(parseVersionCode(marketVersionName));
            }

            if (listener != null) {
                listener.onResult(result);
            }
        }
    }

    /**
     * Drops the first character and every dot, then parses what remains: "V1.2.3" gives 123 and
     * "V1.10" gives 110. Anything else that is not numeric, such as "V1.2-beta", is logged and
     * returns -1.
     */
    public int parseVersionCode(String marketVersionName) {
        int marketVersionCode = -1;
        try {
            marketVersionCode = Integer.valueOf(marketVersionName.substring(1).replace(".", ""));
        } catch (NumberFormatException e) {
            Logger.t(TAG).e("Error marketVersionName to version code. " + marketVersionName);
        }
        return marketVersionCode;
    }

}
