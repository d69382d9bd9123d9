// Stand-in for Firebase Performance's AppStartTrace: the served firebase-perf needs a Firebase
// stack that doesn't go with this app's, and its monitoring service is not rebuilt. The launch
// times the activities report go nowhere.
package com.google.firebase.perf.metrics;

public class AppStartTrace {
    public static void setLauncherActivityOnCreateTime(String activity) {
    }

    public static void setLauncherActivityOnStartTime(String activity) {
    }

    public static void setLauncherActivityOnResumeTime(String activity) {
    }
}
