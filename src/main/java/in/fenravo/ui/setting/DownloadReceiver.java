/*
 * Reacts to a download-complete broadcast. The id from the intent must equal the stored one, then
 * the fixed file in the public Downloads directory must exist, be large enough and pass the
 * signature comparison. Only then is an install view intent started. Every rejected file is
 * logged.
 */
package in.fenravo.ui.setting;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Environment;

import com.orhanobut.logger.Logger;
import in.fenravo.utils.StoragePaths;

import java.io.File;
import java.util.Arrays;

/**
 * On download completion, opens the installer for Fenravo.apk. This happens only for the download id
 * stored in StoragePaths.lastClearTime and only when the file carries this app's signature.
 */
public class DownloadReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        // Defaults to -1 when the extra is absent.
        long id = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
        Logger.t("DownloadReceiver").d("ACTION_DOWNLOAD_COMPLETE: " + "downloadId:" + id + ", action:" + intent.getAction());
        if(StoragePaths.lastClearTime!=id){
            return;
        }
        Uri uri = Uri.withAppendedPath(Uri.fromFile(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)), "Fenravo.apk");
        File file = new File(uri.getPath());
        // Files of 100 bytes or less are rejected before the signature check has to parse them.
        if (file.exists() && file.length() > 100 && isSignedAsThisApp(context, file)) {
            Intent downloadComplete = new Intent();
            // Required because the receiver's context is not an activity.
            downloadComplete.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            downloadComplete.setAction(Intent.ACTION_VIEW);
            downloadComplete.setDataAndType(uri, "application/vnd.android.package-archive");
            context.startActivity(downloadComplete);
        } else {
            Logger.t("DownloadReceiver").d("file error!");
        }
    }

    private static boolean isSignedAsThisApp(Context context, File file) {
        PackageManager pm = context.getPackageManager();
        PackageInfo archive = pm.getPackageArchiveInfo(file.getPath(), PackageManager.GET_SIGNATURES);
        // The archive must parse and must declare the same package name as this app.
        if (archive == null || !context.getPackageName().equals(archive.packageName)) {
            return false;
        }
        try {
            PackageInfo installed = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
            Signature[] expected = installed.signatures;
            Signature[] actual = archive.signatures;
            // Arrays.equals compares element by element in order, so both arrays must match in
            // count and order; an empty installed set never matches.
            return expected != null && expected.length > 0 && actual != null && Arrays.equals(expected, actual);
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
