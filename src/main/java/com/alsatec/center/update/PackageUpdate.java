/*
 * Coordinates update checks and downloads for the app. The constructor uses a store-based source
 * and action when the Play Store package is installed, and otherwise the server-backed source with
 * the DownloadManager action; it also reads the installed version. Source results arrive on
 * callbacks that repost them through handler, so normalUpdate and autoUpdate run one at a time on
 * the handler's thread. updateState tracks whether a download is under way. updatePackage and
 * automatic Wi-Fi updates set it to 2, while onInstallFinished, cancellation or clearing the
 * listener return it to 0. After release, checkUpdate returns false because the context is gone.
 */
package com.alsatec.center.update;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Message;

import com.orhanobut.logger.Logger;
import com.alsatec.center.update.UpdateAction.DownloadListener;

public class PackageUpdate implements DownloadListener {
    private static final String TAG = "Update.PackageUpdate";

    /**
     * Static, so checks from every instance are serialized on the same lock.
     */
    private static Object updateLock = new Object();

    private Context context;
    private UpdateListener updateListener;

    private int versionCode;
    // 0: idle, 2: download started
    private int updateState;
    private String versionName;
    private UpdateSource autoUpdateSource;
    private UpdateSource normalUpdateSource;
    private UpdateAction updateAction;

    private static final int UPDATE_AUTO_RESULT = 1001;
    private static final int UPDATE_NORMAL_RESULT = 1000;
    /**
     * Handler() binds to the Looper of the thread that constructs this object, and both result
     * types are handled there.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case UPDATE_NORMAL_RESULT:
                    normalUpdate((UpdateInfo) msg.obj, false);
                    break;
                case UPDATE_AUTO_RESULT:
                    autoUpdate((UpdateInfo) msg.obj);
                    break;
            }
        }
    };

    /**
     * Drops any pending automatic result and posts the new one 200 ms later, so a burst of results
     * collapses to the last one.
     */
    private UpdateSource.UpdateResultListener autoResultCallback = new UpdateSource.UpdateResultListener() {
        @Override
        public void onResult(UpdateInfo bean) {
            handler.removeMessages(UPDATE_AUTO_RESULT);

            Message msg = new Message();
            msg.what = UPDATE_AUTO_RESULT;
            msg.obj = bean;
            handler.sendMessageDelayed(msg, 200L);
        }
    };
    /**
     * Same replace-pending pattern as the automatic callback, but posted without delay.
     */
    private UpdateSource.UpdateResultListener normalResultCallback = new UpdateSource.UpdateResultListener() {
        @Override
        public void onResult(UpdateInfo bean) {
            handler.removeMessages(UPDATE_NORMAL_RESULT);

            Message msg = new Message();
            msg.what = UPDATE_NORMAL_RESULT;
            msg.obj = bean;
            handler.sendMessage(msg);
        }
    };

    /**
     * The Play Store check decides the source and action pair once. The two sources of a pair are
     * separate instances with their own callbacks. If the package lookup fails, versionCode stays
     * 0 and versionName stays null.
     */
    public PackageUpdate(Context context) {
        this.context = context.getApplicationContext();
        if (!isGooglePlayInstalled(context)) {
            updateAction = new FineUpdateAction(this.context);
            autoUpdateSource = new RetrofitUpdateSource(this.context, autoResultCallback);
            normalUpdateSource = new RetrofitUpdateSource(this.context, normalResultCallback);
            Logger.t(TAG).w("PackageUpdate F");
        } else {
            updateAction = new GooglePlayUpdateAction(this.context);
            autoUpdateSource = new GooglePlayUpdateSource(this.context, autoResultCallback);
            normalUpdateSource = new GooglePlayUpdateSource(this.context, normalResultCallback);
            Logger.t(TAG).w("PackageUpdate G");
        }

        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            versionName = info.versionName;
            versionCode = info.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Clearing the listener resets the state to idle without cancelling a running download.
     */
    public void setUpdateListener(UpdateListener updateListener) {
        this.updateListener = updateListener;
        if (this.updateListener == null) {
            updateState = 0;
        }
    }

    /**
     * Type 1 is the normal update type, and the state is marked as downloading before the action
     * starts.
     */
    public void updatePackage(UpdateInfo updateInfo) {
        Logger.t(TAG).d("update package, info:" + updateInfo);
        updateState = 2;
        updateAction.start(updateInfo, 1, this);
    }

    /**
     * Returns true when a check was issued, and false when there is no context or no network. A
     * download still marked as active is cancelled first, so that normalUpdate's state check does
     * not block the new result. The do-while(false) is a block that break can leave.
     */
    public boolean checkUpdate() {
        Logger.t(TAG).d("....check update... mContext:" + context);
        boolean isDownloadRunning = false;
        do {
            if (context == null) {
                break;
            }
            synchronized (updateLock) {
                boolean canCheck = NetworkUtils.isNetworkAvailable(context);
                if (!canCheck) {
                    break;
                }
                if (updateState != 0) {
                    cancelPendingUpdate();
                }

                normalUpdateSource.checkUpdate();
            }
            isDownloadRunning = true;
        } while (false);

        return isDownloadRunning;
    }

    /**
     * Only state 2 has a download to cancel.
     */
    private void cancelPendingUpdate() {
        if (updateState == 2) {
            updateAction.cancel();
        }

        updateState = 0;
    }

    @Override
    public void onInstallFinished() {
        updateState = 0;
    }

    @Override
    public void onDownloadFinished(String apkPath) {

    }

    /**
     * The package name must match this app's. A positive versionCode is compared numerically:
     * installed 120 and offered 123 counts as newer. With a code of 0 or less, any non-empty name
     * that differs from the installed one counts as newer. Empty info fails the package check and
     * is never newer.
     */
    private boolean isNewerVersion(UpdateInfo updateInfo) {
        boolean isNew = false;
        Logger.t(TAG).i(
                "VersionCode[now:" + versionCode + ", new:" + updateInfo.getVersionCode()
                        + "], VersionName[now:" + versionName + ", new:"
                        + updateInfo.getVersionName() + "]");

        do {
            if (!context.getPackageName().equals(updateInfo.getPackageName())) {
                Logger.t(TAG).w("diff package name, name:" + updateInfo.getPackageName() + "--" + context.getPackageName());
                break;
            }
            // server return versioncode
            if (updateInfo.getVersionCode() > 0) {
                if (versionCode < updateInfo.getVersionCode()) {
                    isNew = true;
                }
                break;
            }

            if (updateInfo.getVersionName() != null
                    && !"".equals(updateInfo.getVersionName())) {
                isNew = !updateInfo.getVersionName().equals(versionName);
                break;
            }
        } while (false);

        return isNew;
    }

    /**
     * Runs from the delayed automatic result. A null info falls back to the saved one. A newer
     * version downloads silently on Wi-Fi; without Wi-Fi it goes through normalUpdate in silent
     * mode, so the listener is offered the update but no "not found" is reported. Whenever a newer
     * version is found, the info is saved.
     */
    private void autoUpdate(UpdateInfo updateInfo) {
        Logger.t(TAG).i("doAutoUpdate");
        handler.removeMessages(PackageUpdate.UPDATE_AUTO_RESULT);
        handler.removeMessages(PackageUpdate.UPDATE_NORMAL_RESULT);

        if (updateState != 0) {
            Logger.t(TAG).w("doAutoUpdate, state error! mUpdateState:" + updateState);
            return;
        }

        if (updateInfo == null)
            updateInfo = UpdateInfo.load(context);
        if (updateInfo == null) {
            Logger.t(TAG).e("autoCheck2 null info");
            return;
        }
        boolean isPass = isNewerVersion(updateInfo);
        if (!isPass) {
            Logger.t(TAG).w("doAutoUpdate, not found new version");
            return;
        }

        boolean isWifi = NetworkUtils.isWifiActive(context);
        if (!isWifi) {
            normalUpdate(updateInfo, true);
        } else {
            updateAction.start(updateInfo, 2, this);
            updateState = 2;
        }
        UpdateInfo.save(context, updateInfo);
    }

    /**
     * Returns early while a download is active. Otherwise it reports onUpdateNotFound when nothing
     * is newer (unless silent), or onApkUpdate with the version name as the message.
     */
    private void normalUpdate(UpdateInfo updateInfo, boolean isSilence) {
        Logger.t(TAG).i("doNormalUpdate");
        handler.removeMessages(UPDATE_AUTO_RESULT);
        handler.removeMessages(UPDATE_NORMAL_RESULT);

        if (updateState != 0) {
            Logger.t(TAG).w("state error! mUpdateState:" + updateState);
            return;
        }

        boolean isPass = isNewerVersion(updateInfo);
        if (!isPass) {
            if (!isSilence && updateListener != null) {
                updateListener.onUpdateNotFound();
            }
            Logger.t(TAG).w("not found new version! ");
        } else {
            if (updateListener != null) {
                String message = updateInfo.getVersionName();
                updateListener.onApkUpdate(updateInfo, message);
                Logger.t(TAG).d("mUpdateListener.onApkUpdate");
            } else {
                Logger.t(TAG).w("UpdateListener null");
            }
        }
    }

    /**
     * Detaches the sources' listeners and clears the context, so pending and later results are
     * dropped and checkUpdate returns false.
     */
    public void release() {
        handler.removeMessages(PackageUpdate.UPDATE_NORMAL_RESULT);
        handler.removeMessages(PackageUpdate.UPDATE_AUTO_RESULT);

        autoUpdateSource.setListener(null);
        normalUpdateSource.setListener(null);
        this.updateListener = null;
        this.updateState = 0;
        this.normalResultCallback = null;
        this.context = null;
    }

    public interface UpdateListener {
        public void onUpdateNotFound();

        public void onApkUpdate(UpdateInfo updateInfo, String message);
    }

    /**
     * Detects the Play Store by its package name; any lookup failure, including a runtime
     * exception, counts as not installed.
     */
    private boolean isGooglePlayInstalled(Context context) {
        boolean installed = false;
        PackageManager pm = context.getPackageManager();
        try {
            pm.getPackageInfo("com.android.vending", PackageManager.GET_ACTIVITIES);
            installed = true;
        } catch (PackageManager.NameNotFoundException e) {
            Logger.w("google play NameNotFoundException");

        } catch (RuntimeException e) {
            e.printStackTrace();
        }

        if (!installed) {
            Logger.t(TAG).w("Not find google play");
        }

        return installed;
    }
}
