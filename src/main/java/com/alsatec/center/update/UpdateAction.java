/*
 * Starts or cancels fetching an update and reports download and install completion to a listener.
 */
package com.alsatec.center.update;

public interface UpdateAction {
    void start(UpdateInfo updateInfo, int type, DownloadListener downloadListener);
    void cancel();
    interface DownloadListener {
        public void onDownloadFinished(String apkPath);
        public void onInstallFinished();
    }
}
