package com.alsatec.center.push.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Process;

import com.orhanobut.logger.Logger;
import com.alsatec.center.device.DeviceUtils;
import com.alsatec.center.push.FPushRuntime;
import com.alsatec.center.push.api.model.AccountInfo;
import com.alsatec.center.push.api.model.ConfigItem;
import com.alsatec.center.push.api.model.FeedbackMessage;
import com.alsatec.center.push.api.model.FollowCount;
import com.alsatec.center.push.prefs.MagicIconSwitcher;
import com.alsatec.center.push.prefs.SharedPrefsHelper;
import com.alsatec.center.push.service.PushContracts.PushController;
import com.alsatec.center.push.service.PushContracts.PushListener;
import com.alsatec.statistic.R;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;

/**
 * {@link Service} for push api service handling, also receive message through {@link BroadcastReceiver}
 */
public class FPushService extends Service implements PushListener {
    private static final String TAG = "FP.Service";

    private static final String INTENT_ENTER_APP = "android.intent.action.FP_ACTION_ENTER_APP";
    private static final String INTENT_SEND_CRASH = "android.intent.action.FP_ACTION_SEND_CRASH";
    private static final String INTENT_NOTIFICATION = "android.intent.action.FP_ACTION_NOTIFICATION";

    private NetworkStateReceiver networkStateReceiver;
    private TimeTickReceiver timeTickReceiver;
    private NotificationClickReceiver notificationClickReceiver;

    private boolean isNetworkConnected;

    private final int processId = Process.myPid();

    private PushController controller;

    private HashMap<Integer, Integer> pendingActions;


    /**
     * restricted to 6 hours of the update time
     */
    private long firstUpdateDelay = 6 * 60 * 60 * 1000L;
    /**
     * restricted to 11 hours of the update time
     */
    private long intervalUpdateTime = (60 * 60 * 11 * 1000L);

    /**
     * switch the icon when the app was not entered for 2 days
     */
    private long notopenExpireTime = 2 * 60 * 60 * 24 * 1000L;

    private long lastUpdateTime;
    private long lastEnterAppTime;
    private long lastFollowTime;
    private boolean pendingAccountUpdate;

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            Logger.i("handleMessage what:" + msg.what);

            if (msg.what == MSG_UPDATE_MESSAGES) {
                updateMessages();
            } else if (msg.what == MSG_NOTIFICATION_CLICK) {
                startActivitySafely((String) msg.obj);
                logPushClick((String) msg.obj);
                queueAction(msg.arg1, 100);
            } else if (msg.what == MSG_FLUSH_ACTION) {
                flushActionMap();
            } else if (msg.what == MSG_START_AND_PUSH) {
                startPushAndUpdate();
            } else if (msg.what == MSG_SET_YELLOW_ICON) {
                MagicIconSwitcher.switchToYellowIcon(getApplicationContext());
                requestAccountUpdate();
                updateEnterAppTime();
            } else if (msg.what == MSG_CHECK_FOLLOWS) {
                checkFollowsNow();
            }

        }
    };

    private final static int MSG_BASE = 1000;
    private static final int MSG_NOTIFICATION_CLICK = MSG_BASE + 1;
    private static final int MSG_UPDATE_MESSAGES = MSG_BASE + 0;
    private static final int MSG_FLUSH_ACTION = MSG_BASE + 2;
    private static final int MSG_START_AND_PUSH = MSG_BASE + 3;
    private static final int MSG_SET_YELLOW_ICON = MSG_BASE + 4;
    private static final int MSG_CHECK_FOLLOWS = MSG_BASE + 5;

    private DaemonConnection daemonConnection;

    @Override
    public void onCreate() {
        super.onCreate();

        log("onCreate() executed");

        // PushNotifier posts to the channel "push", which Android 8 and later need to exist.
        if (Build.VERSION.SDK_INT >= 26) {
            ((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE)).createNotificationChannel(
                    new NotificationChannel("push", getString(R.string.app_name), NotificationManager.IMPORTANCE_HIGH));
        }

        initStateAndReceivers();
        startForegroundCompat();

        FPushRuntime.initialize(this);
        controller = new PushPresenter(this, this, PushMessageModel.getInstance(this));
        controller.init(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Logger.t(TAG).i("onStartCommand() intent:" + intent);
        if (intent == null || intent.getAction() == null) {
            handler.removeMessages(MSG_START_AND_PUSH);
            handler.sendEmptyMessageDelayed(MSG_START_AND_PUSH, 3000L);
        } else if (intent.getAction().equals(INTENT_ENTER_APP)) {
            updateEnterAppTime();

            MagicIconSwitcher.restoreDefaultIcon(this);

        } else if (intent.getAction().equals(INTENT_SEND_CRASH)) {
            String errorCode;
            errorCode = intent.getStringExtra("error");
            sendCrashAction(errorCode);
        }

        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        log("onDestroy() executed");

        if (daemonConnection != null) {
            unbindService(daemonConnection);
            daemonConnection = null;
        }
        saveActionMap(pendingActions);

        controller.stop();

        unregisterReceiver(timeTickReceiver);
        unregisterReceiver(notificationClickReceiver);
        unregisterReceiver(networkStateReceiver);

        handler.removeMessages(MSG_UPDATE_MESSAGES);
        handler.removeMessages(MSG_NOTIFICATION_CLICK);
        handler.removeMessages(MSG_FLUSH_ACTION);

    }

    private void initStateAndReceivers() {
        pendingActions = loadActionMap();
        lastUpdateTime = SharedPrefsHelper.getLong2(this, SharedPrefsHelper.PREF_NAME_FP_CONFIG,
                SharedPrefsHelper.PREF_KEY_UPDATE_TIME, 0L);
        if (0 == lastUpdateTime) {
            lastUpdateTime = System.currentTimeMillis() - intervalUpdateTime + firstUpdateDelay;
            SharedPrefsHelper.putLong2(this, SharedPrefsHelper.PREF_NAME_FP_CONFIG,
                    SharedPrefsHelper.PREF_KEY_UPDATE_TIME, lastUpdateTime);
        }
        lastEnterAppTime = SharedPrefsHelper.getLong2(this, SharedPrefsHelper.PREF_NAME_FP_CONFIG,
                SharedPrefsHelper.PREF_KEY_ENTER_APP_TIME, 0L);
        if (0 == lastEnterAppTime) {
            lastEnterAppTime = System.currentTimeMillis();
            SharedPrefsHelper.putLong2(this, SharedPrefsHelper.PREF_NAME_FP_CONFIG,
                    SharedPrefsHelper.PREF_KEY_ENTER_APP_TIME, lastEnterAppTime);
        }
        lastFollowTime = SharedPrefsHelper.getLong2(this, SharedPrefsHelper.PREF_NAME_FP_CONFIG,
                SharedPrefsHelper.PREF_KEY_CHECK_FOLLOW_TIME, 0L);
        if (0 == lastFollowTime) {
            lastFollowTime = System.currentTimeMillis();
            SharedPrefsHelper.putLong2(this, SharedPrefsHelper.PREF_NAME_FP_CONFIG,
                    SharedPrefsHelper.PREF_KEY_CHECK_FOLLOW_TIME, lastFollowTime);
        }

        //time tick
        IntentFilter timeFilter = new IntentFilter();
        timeFilter.addAction(Intent.ACTION_TIME_TICK);
        timeFilter.addAction(Intent.ACTION_TIME_CHANGED);
        timeTickReceiver = new TimeTickReceiver();
        registerReceiver(timeTickReceiver, timeFilter);

        IntentFilter clickFilter = new IntentFilter();
        clickFilter.addAction(INTENT_NOTIFICATION);
        notificationClickReceiver = new NotificationClickReceiver();
        registerReceiver(notificationClickReceiver, clickFilter);

        //network change
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        networkStateReceiver = new NetworkStateReceiver();
        registerReceiver(networkStateReceiver, intentFilter);
    }

    private void startForegroundCompat() {
        log("setForeground");
        if (Build.VERSION.SDK_INT < 18) {
            startForeground(processId, buildNotification());

        } else {
            if (daemonConnection == null) {
                daemonConnection = new DaemonConnection();
            }
            bindService(new Intent(this, FPushDaemonService.class), daemonConnection, Context.BIND_AUTO_CREATE);
        }
    }

    private Notification buildNotification() {
        Notification notification;
        notification = new Notification();
        return notification;
    }


    /**
     * Fetch new messages once the update interval has passed
     */
    private void updateMessages() {
        long interval = System.currentTimeMillis() - lastUpdateTime;
        if (Math.abs(interval) >= intervalUpdateTime) {
            Logger.t(TAG).e("updateMessages");

            boolean isNetworkAvailable = isNetworkAvailable();
            if (!isNetworkAvailable) {
                Logger.t(TAG).e("not network, can't updateMessages!");
                return;
            }

            controller.update();
            controller.fetchMessages();

            lastUpdateTime = System.currentTimeMillis();
            SharedPrefsHelper.putLong2(this, SharedPrefsHelper.PREF_NAME_FP_CONFIG,
                    SharedPrefsHelper.PREF_KEY_UPDATE_TIME, lastUpdateTime);

            Observable.just("").delay(10L, TimeUnit.SECONDS)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Subscriber<String>() {
                        @Override
                        public void onCompleted() {

                        }

                        @Override
                        public void onError(Throwable e) {
                            Logger.e(e, "");
                        }

                        @Override
                        public void onNext(String s) {
                            refreshController(s);
                        }

                        public void refreshController(String s) {
                            controller.refresh();
                        }
                    });
        }
    }

    private void startPushAndUpdate() {

        controller.startPush(this);

        updateMessages();
    }

    private void updateEnterAppTime() {
        lastEnterAppTime = System.currentTimeMillis();
        SharedPrefsHelper.putLong2(this, SharedPrefsHelper.PREF_NAME_FP_CONFIG,
                SharedPrefsHelper.PREF_KEY_ENTER_APP_TIME, lastEnterAppTime);
        Logger.i("updateEnterAppTime lastEnterAppTime:" + lastEnterAppTime);
    }

    void dispatchMessage(PushMessageItem item) {
        int type = item.getType();
        switch (type) {
            case 1:
                PushNotifier.showImageTextNotification(this, item);
                break;

            case 2:
                PushNotifier.showImageNotification(this, item);
                break;

            case 3:
                PushNotifier.showBigImageNotification(this, item);
                break;

        }

    }

    /**
     * request account info, the result may show a label or follow notification
     */
    void requestAccountUpdate() {
        pendingAccountUpdate = true;
        controller.loadAccount();
    }

    void sendCrashAction(String error) {
        int action = error.contains("OutOfMemoryError") ? 25 : 26;
        Logger.i("sendCrashAction error:" + error + " action:" + action);
        controller.reportCrashAction(action);
    }

    @Override
    public void onAccountUpdated(AccountInfo account) {
        Logger.i("updateAccout: " + account);

        if (pendingAccountUpdate) {

            if (account != null) {
                String title = null;
                if (account.getLabels() > 0) {
                    title = getString(R.string.label_new_msg);
                } else if (account.getFollows() > 0) {
                    title = getString(R.string.follow_new_msg);
                }

                if (title != null) {
                    PushNotifier.showHomeNotification(this, title, 901);
                }
            }

            pendingAccountUpdate = false;
        }
    }

    /**
     * check follows and remember when it was done
     */
    void checkFollowsNow() {
        controller.checkFollows();
        lastFollowTime = System.currentTimeMillis();
        SharedPrefsHelper.putLong2(this, SharedPrefsHelper.PREF_NAME_FP_CONFIG,
                SharedPrefsHelper.PREF_KEY_CHECK_FOLLOW_TIME, lastFollowTime);
    }

    @Override
    public void onFollowUpdated(FollowCount follows) {
        if (follows != null && follows.getFenravoCount() > 0) {
            PushNotifier.showFollowNotification(this, follows, 902);
        }
    }

    @Override
    public void onConfigUpdated(List<ConfigItem> configList) {
        for (ConfigItem item : configList) {
            Logger.d("____" + item);
            String key = item.getConfigName();


            try {
                if (key.equals("update_interval")) {
                    intervalUpdateTime = Long.valueOf(item.getConfigValue());

                } else if (key.equals("first_delay")) {
                    firstUpdateDelay = Long.valueOf(item.getConfigValue());
                }
            } catch (Exception e) {
                Logger.t(TAG).e("Error config:" + item);
            }
        }

        Logger.t(TAG).e("intervalUpdateTime:" + intervalUpdateTime
                + ", firstUpdateDelay:" + firstUpdateDelay);

        //Fix first update delay
        long delayTime = Math.abs(System.currentTimeMillis() - lastUpdateTime);
        if (delayTime > firstUpdateDelay) {
            lastUpdateTime = System.currentTimeMillis() - intervalUpdateTime + firstUpdateDelay;
            SharedPrefsHelper.putLong2(this, SharedPrefsHelper.PREF_NAME_FP_CONFIG,
                    SharedPrefsHelper.PREF_KEY_UPDATE_TIME, lastUpdateTime);
        }
    }


    @Override
    public void onMessagesReceived(List<PushMessageItem> items) {

        int i = 0;
        for (PushMessageItem item : items) {
            Logger.t(TAG).i(item.getIntent().toUri(0).toString());
            final PushMessageItem itemArg = item;
            Observable.just("").delay(i++, TimeUnit.SECONDS).observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<String>( ) {

                @Override
                public void onCompleted() {

                }

                @Override
                public void onError(Throwable e) {
                    Logger.e(e, "");
                }

                @Override
                public void onNext(String s) {
                    dispatchItem(s);
                }

                public void dispatchItem(String s) {
                    dispatchMessage(itemArg);
                }

            });
        }

    }

    @Override
    public void onFeedbackReceived(List<FeedbackMessage> items) {
        /**show up to three feedback notifications*/
        int i = 0;
        for (FeedbackMessage item : items) {
            if (i < 3) {
                PushNotifier.showFeedbackNotification(this, item, 510 + i);
            } else if (i == 3) {
                /**show a single tip when there are more than 3*/
                PushNotifier.showNewMessageNotification(this, 510 + 3);
                return;
            }
            i++;
        }

    }

    /**
     * Travel pending action to send
     */
    void flushActionMap() {
        if (isNetworkAvailable() && pendingActions.size() != 0) {
            Set<Map.Entry<Integer, Integer>> set1 = pendingActions.entrySet();

            for (Map.Entry<Integer, Integer> item : set1) {
                queueAction(item.getKey(), item.getValue());
            }
            pendingActions.clear();
            saveActionMap(pendingActions);
        }
    }


    /**
     * Report an action, or keep it until the network is available
     *
     * @param id     message id
     * @param action report action
     */
    public void queueAction(int id, int action) {
        if (!isNetworkAvailable()) {
            pendingActions.put(id, action);
            saveActionMap(pendingActions);
        } else if (controller != null) {
            controller.reportAction(id, action);
        }
    }


    @Override
    public void onPresenterStopped() {
    }

    @Override
    public void onRegisterFinished() {
        Logger.t(TAG).e("onFinishRegisterUser");
        if (controller != null) {
            controller.refresh();
        }

    }

    @Override
    public boolean isNetworkAvailable() {
        NetworkInfo activeNetworkInfo = ((ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE))
                .getActiveNetworkInfo();
        boolean connected;
        if (activeNetworkInfo != null && activeNetworkInfo.isConnectedOrConnecting()) {
            isNetworkConnected = true;
            connected = true;
        } else {
            isNetworkConnected = false;
            connected = false;
        }
        return connected;
    }

    /**
     * start safely activity
     */
    void startActivitySafely(String intent) {
        Logger.t(TAG).d("startActivitySafely " + intent);

        Intent launchIntent = PushMessageItem.parseIntent(intent);


        try {
            startActivity(launchIntent);
        } catch (ActivityNotFoundException e) {
            Logger.t(TAG).e(e, "Unable to launch. intent=" + launchIntent);
        }

    }

    void logPushClick(String intent) {
        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.ITEM_ID, "uuid");
        bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, DeviceUtils.getUuid(this));
        bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "PushClick");
        FirebaseAnalytics.getInstance(this).logEvent("PushNotification", bundle);
    }

    /**
     * load pending actions from preferences
     */
    public HashMap<Integer, Integer> loadActionMap() {
        HashMap<Integer, Integer> actionMap = null;

        try {
            String tempMapStr = SharedPrefsHelper.getString2(this, SharedPrefsHelper.PREF_NAME_FP_CONFIG,
                    SharedPrefsHelper.PREF_KEY_ACTION, "");
            Type type = new TypeToken<HashMap<Integer, Integer>>() {
            }.getType();

            actionMap = new Gson().fromJson(tempMapStr, type);
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
        }
        if (actionMap == null) {
            actionMap = new HashMap<Integer, Integer>();
        }
        return actionMap;
    }

    /**
     * store pending actions in preferences
     */
    private void saveActionMap(HashMap<Integer, Integer> actionMap) {
        if (actionMap != null) {
            try {
                Gson gson = new Gson();
                String tempMapStr = gson.toJson(actionMap);
                SharedPrefsHelper.putString2(this, SharedPrefsHelper.PREF_NAME_FP_CONFIG,
                        SharedPrefsHelper.PREF_KEY_ACTION, tempMapStr);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    public class NetworkStateReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            Logger.t("NetworkStateReceiver").i("Connection state change");

            isNetworkAvailable();

            if (isNetworkConnected && pendingActions.size() > 0) {
                handler.removeMessages(MSG_FLUSH_ACTION);
                handler.sendEmptyMessageDelayed(MSG_FLUSH_ACTION, 500L);
            }
        }
    }

    public class TimeTickReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {

            String action = intent.getAction();
            if (action.equals(Intent.ACTION_TIME_TICK) || action.equals(Intent.ACTION_TIME_CHANGED)) {

                if (isNetworkConnected) {

                    long interval = System.currentTimeMillis() - lastUpdateTime;
                    if (Math.abs(interval) > intervalUpdateTime) {
                        handler.removeMessages(MSG_UPDATE_MESSAGES);
                        handler.sendEmptyMessage(MSG_UPDATE_MESSAGES);
                    }


                    int hourOfDay = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
                    Logger.t(TAG).d("onReceive, hour:" + hourOfDay
                            + ", lastFollowUpdateTime:" + lastFollowTime);

                    long followInterval = System.currentTimeMillis() - lastFollowTime;
                    long followPeriod = 12 * 60 * 60 * 1000L;
                    if (hourOfDay >= 8 && hourOfDay <= 23 && Math.abs(followInterval) > followPeriod) {
                        handler.removeMessages(MSG_CHECK_FOLLOWS);
                        handler.sendEmptyMessage(MSG_CHECK_FOLLOWS);
                    }
                }

                if (lastEnterAppTime > 0) {
                    long interval = System.currentTimeMillis() - lastEnterAppTime;
                    if (Math.abs(interval) > notopenExpireTime) {
                        handler.removeMessages(MSG_SET_YELLOW_ICON);
                        handler.sendEmptyMessage(MSG_SET_YELLOW_ICON);
                    }
                }

            }

        }
    }

    public class NotificationClickReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String intentStr = intent.getStringExtra("intent_nf");
            int id = intent.getIntExtra("id", 0);
            if (id > 0 && intentStr != null && !intentStr.equals("")) {
                handler.removeMessages(MSG_NOTIFICATION_CLICK);
                Message message = new Message();
                message.what = MSG_NOTIFICATION_CLICK;
                message.obj = intentStr;
                message.arg1 = id;
                handler.sendMessage(message);
            }
        }
    }

    private static void log(String msg) {
        Logger.t(TAG).i(msg);
    }

    private class DaemonConnection implements ServiceConnection {

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            log("MyService: onServiceConnected");
            FPushDaemonService.DaemonBinder binder = (FPushDaemonService.DaemonBinder) service;
            Service daemonService = binder.getService();
            startForeground(processId, buildNotification());
            daemonService.startForeground(processId, buildNotification());
            daemonService.stopForeground(true);

            unbindService(FPushService.this.daemonConnection);
            daemonConnection = null;

        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            log("MyService: onServiceDisconnected");

        }

    }
}
