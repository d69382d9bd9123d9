package com.alsatec.center.update;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * With the Play Store installed, an update is made there: a user-requested update opens the app's
 * store page. Nothing is downloaded here, so automatic updates do nothing.
 */
public class GooglePlayUpdateAction implements UpdateAction {

    private Context context;

    public GooglePlayUpdateAction(Context context) {
        this.context = context;
    }

    @Override
    public void start(UpdateInfo updateInfo, int type, DownloadListener downloadListener) {
        if (type == 1) {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + context.getPackageName()));
            intent.setPackage("com.android.vending");
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            try {
                context.startActivity(intent);
            } catch (ActivityNotFoundException e) {
                intent.setPackage(null);
                intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=" + context.getPackageName()));
                context.startActivity(intent);
            }
        }
        // The store takes over, so this update is finished for PackageUpdate.
        if (downloadListener != null) {
            downloadListener.onInstallFinished();
        }
    }

    @Override
    public void cancel() {
    }
}
