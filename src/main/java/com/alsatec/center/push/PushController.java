package com.alsatec.center.push;

import android.content.Context;
import android.content.Intent;

import com.alsatec.center.push.service.FPushService;

/**
 * Entry point of the push part for the app: starts and stops FPushService, tells it when the app
 * is entered, and holds the small icon its notifications use.
 */
public class PushController {

    private static int statusbarIcon = com.alsatec.statistic.R.mipmap.ic_launcher_statusbar;

    /**
     * An intent without action makes the service register and poll.
     */
    public static void start(Context context) {
        context.startService(new Intent(context, FPushService.class));
    }

    public static void stop(Context context) {
        context.stopService(new Intent(context, FPushService.class));
    }

    /**
     * The service stores the enter time and restores the default launcher icon.
     */
    public static void notifyEnterApp(Context context) {
        Intent intent = new Intent(context, FPushService.class);
        intent.setAction("android.intent.action.FP_ACTION_ENTER_APP");
        context.startService(intent);
    }

    public static void setStatusbarIcon(int icon) {
        statusbarIcon = icon;
    }

    public static int getStatusbarIcon() {
        return statusbarIcon;
    }
}
