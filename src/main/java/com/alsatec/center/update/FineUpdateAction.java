/*
 * Downloads an update APK through the system DownloadManager to a fixed name in the public
 * Downloads folder, then installs it or hands it on once the download completes. start applies its
 * checks and calls downloadUpdate, which deletes any old file, enqueues the request, stores its id
 * in a static field and registers DownloadReceiver for completion broadcasts. The receiver ignores
 * other downloads, checks the file and its signing against the installed app, and then calls
 * installApk. installApk acts according to updateType and unregisters the receiver. cancel
 * unregisters the receiver and resets the id so that a later completion is not acted on.
 */
package com.alsatec.center.update;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Environment;

import com.orhanobut.logger.Logger;
import com.alsatec.center.update.UpdateAction.DownloadListener;

import java.io.File;
import java.util.Arrays;
import java.util.HashSet;

public class FineUpdateAction implements UpdateAction {
    private static final String TAG = "Update.FineUpdateAction";
    private IntentFilter downloadFilter;
    /**
     * Static, so the id is shared by every instance; the receiver compares each completion against
     * it.
     */
    private static long downloadId;

    private DownloadReceiver downloadReceiver;

    private Context context;
    // 0: none, 1: normal update, 2: automatic update
    private int updateType;
    private DownloadListener updateListener;

    public FineUpdateAction(Context context) {
        this.context = context;

        downloadFilter = new IntentFilter();
        downloadFilter.addAction(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
    }

    private static long getDownloadId() {
        return downloadId;
    }

    private static void setDownloadId(long mDownloadId) {
        downloadId = mDownloadId;
    }

    /**
     * With type 0, the download only goes ahead on Wi-Fi and when canAutoInstall allows it; types
     * 1 and 2 go straight to downloadUpdate. The listener is stored after the enqueue and is first
     * read in installApk, which runs from a later completion broadcast.
     */
    @Override
    public void start(UpdateInfo updateInfo, int type, DownloadListener downloadListener) {
        if (type == 0) {
            if (!NetworkUtils.isWifiConnected(context)) {
                Logger.t(TAG).w("autoCheck error! not Wifi");
                return;
            }
            if (!canAutoInstall(context)) {
                Logger.t(TAG).e("doAutoUpdate, not allowed install");
                return;
            }
        }

        downloadUpdate(updateInfo, type);
        updateListener = downloadListener;
    }

    @Override
    public void cancel() {
        // The null check matters because unregistering a receiver that is not registered throws
        // IllegalArgumentException.
        if (downloadReceiver != null) {
            context.unregisterReceiver(downloadReceiver);
            downloadReceiver = null;
        }
        // Replaces the stored id so that the cancelled download's completion broadcast no longer
        // matches it and is ignored.
        setDownloadId(-999999999L);
    }

    public static boolean canAutoInstall(Context context) {
        return true;
    }

    public void downloadUpdate(UpdateInfo info, int type) {
        Uri uri = Uri.parse(info.getDownloadUrl());
        Logger.t(TAG).i("downloadApk, uri:" + uri + ", type:" + type);

        DownloadManager dm = (DownloadManager)context.getSystemService(Context.DOWNLOAD_SERVICE);
        DownloadManager.Request request = new DownloadManager.Request(uri);
        request.setAllowedOverRoaming(false);
        // deleteOldApk and the receiver rebuild this same fixed name to find the file, so all
        // three must agree on it.
        request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, "PrivacySpace.apk");
        // Automatic updates (type 2) download only over Wi-Fi, with the system download
        // notification hidden. Other types may use mobile data and show that notification.
        if (type == 2) {
            request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI);
            request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_HIDDEN);
        } else {
            request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_MOBILE | DownloadManager.Request.NETWORK_WIFI);
        }

        // Deleting first keeps the fixed path free, so the file found there on completion comes
        // from this download.
        deleteOldApk();
        long mDownloadId = dm.enqueue(request);

        Logger.t(TAG).i("downloadApk, downloadId:" + mDownloadId);
        setDownloadId(mDownloadId);
        // Reuses the existing receiver object if there is one; it is registered again on each
        // call, with a filter for ACTION_DOWNLOAD_COMPLETE only.
        if (downloadReceiver == null) {
            downloadReceiver = new DownloadReceiver();
        }
        context.registerReceiver(downloadReceiver, downloadFilter);

        // installApk reads this to choose between opening the installer and handing the file to
        // the listener.
        updateType = type;
    }

    private void deleteOldApk() {
        File path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        Uri uri = Uri.withAppendedPath(Uri.fromFile(path), "PrivacySpace.apk");
        File file = new File(uri.getPath());

        if (file.exists()) {
            file.delete();
        }
    }

    /**
     * Returns true only when the archive parses, has at least one signature, declares this app's
     * package name, and has the same set of signatures as the installed app. Sets ignore order and
     * duplicates, so [A,B] matches [B,A]. Any missing data or lookup failure gives false.
     */
    private boolean isSignedAsInstalled(File apk) {
        PackageManager pm = context.getPackageManager();
        PackageInfo archive = pm.getPackageArchiveInfo(apk.getPath(), PackageManager.GET_SIGNATURES);
        if (archive == null || archive.signatures == null || archive.signatures.length == 0
                || !context.getPackageName().equals(archive.packageName)) {
            return false;
        }
        try {
            PackageInfo installed = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
            if (installed.signatures == null || installed.signatures.length == 0) {
                return false;
            }
            return new HashSet<Signature>(Arrays.asList(installed.signatures))
                    .equals(new HashSet<Signature>(Arrays.asList(archive.signatures)));
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Type 1 opens the system package installer on the file. Type 2 passes the URI to
     * onDownloadFinished when Wi-Fi is still active and canAutoInstall allows it; otherwise it
     * deletes the file. In every case the type resets to 0, onInstallFinished fires and the
     * receiver is unregistered, so one registration serves one completed download.
     */
    private void installApk(Uri apkUri) {
        Logger.t(TAG).d("installApk, mUpdateType" + updateType + ", uri:" + apkUri);
        if (updateType == 1) {
            Intent mIntent = new Intent();
            mIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            mIntent.setAction(Intent.ACTION_VIEW);
            mIntent.setDataAndType(apkUri, "application/vnd.android.package-archive");
            context.startActivity(mIntent);

        } else if (updateType == 2) {
            boolean isWifi = NetworkUtils.isWifiActive(context);
            if (isWifi && canAutoInstall(context)) {
                Logger.t(TAG).d("installApk background");
                if (updateListener != null) {
                    updateListener.onDownloadFinished(apkUri.toString());
                }

            } else {
                Logger.t(TAG).w("UPDATE_AUTO fail! user enter app");
                deleteOldApk();
            }
        }
        updateType = 0;
        if (updateListener != null) {
            updateListener.onInstallFinished();
        }
        context.unregisterReceiver(downloadReceiver);
        downloadReceiver = null;
    }

    public class DownloadReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            long mDownloadId;
            // Reads -1 when the broadcast carries no download id.
            mDownloadId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
            Logger.t("DownloadReceiver").d("ACTION_DOWNLOAD_COMPLETE: " +
                    "downloadId:" + mDownloadId + ", action:" + action);

            // Completions of other downloads fail this check and leave the receiver registered.
            if (getDownloadId() == mDownloadId) {
                String filename = Environment.DIRECTORY_DOWNLOADS;
                Uri uri = Uri.withAppendedPath(Uri.fromFile(Environment.getExternalStoragePublicDirectory(filename)),
                        "PrivacySpace.apk");
                File file = new File(uri.getPath());
                Logger.t("DownloadReceiver").d("ACTION_DOWNLOAD_COMPLETE: getTotalSpace:" + file.getTotalSpace());
                // The file must exist and getTotalSpace must exceed 100 before the signature is
                // checked; otherwise the receiver is only unregistered.
                if (file.exists() && file.getTotalSpace() > 100) {
                    if (isSignedAsInstalled(file)) {
                        installApk(uri);
                    } else {
                        Logger.t("DownloadReceiver").w("apk signature mismatch!");
                        deleteOldApk();
                        // Uses the outer instance's context, because onReceive's own context
                        // parameter shadows that name and the registration was made on the outer
                        // one.
                        FineUpdateAction.this.context.unregisterReceiver(downloadReceiver);
                        downloadReceiver = null;
                    }
                } else {
                    Logger.t("DownloadReceiver").d("file error!");
                    FineUpdateAction.this.context.unregisterReceiver(downloadReceiver);
                    downloadReceiver = null;
                }
            }
        }
    }
}
