/*
 * Checks for an update and reports what it finds to a listener.
 */
package com.alsatec.center.update;

public interface UpdateSource {
    void checkUpdate();

    void setListener(UpdateResultListener listener);

    interface UpdateResultListener {
        void onResult(UpdateInfo result);
    }
}
