package com.alsatec.center.push;

import android.content.Context;

import com.alsatec.center.device.AppInfoCollector;
import com.alsatec.center.push.api.model.AccountInfo;
import com.alsatec.center.push.api.model.ConfigItem;
import com.alsatec.center.push.api.model.FeedbackMessage;
import com.alsatec.center.push.api.model.FollowCount;
import com.alsatec.center.push.api.model.MessageInfo;
import com.alsatec.center.push.api.model.ServerResponse;
import com.alsatec.center.push.api.model.UserInfo2;
import com.alsatec.center.push.api.repository.PushDataSource;
import com.google.gson.Gson;

import java.util.List;

import rx.Observable;
import rx.schedulers.Schedulers;

/**
 * Calls the push server for PushMessageModel. Every call sends the collected AppInfo as head_info
 * and runs on the io scheduler.
 */
public class PushManager {

    private static PushManager instance;

    private final Context context;
    private final PushDataSource repository;

    private PushManager(Context context, PushDataSource repository) {
        this.context = context.getApplicationContext();
        this.repository = repository;
    }

    static synchronized void init(Context context, PushDataSource repository) {
        instance = new PushManager(context, repository);
    }

    /**
     * Throws until FPushRuntime.initialize has run.
     */
    public static synchronized PushManager requireInstance() {
        if (instance == null) {
            throw new IllegalStateException("FPushRuntime.initialize was not called");
        }
        return instance;
    }

    private String headInfo() {
        return new Gson().toJson(AppInfoCollector.collect(context));
    }

    public Observable<UserInfo2> createUserAccount() {
        return repository.registerUser(headInfo()).subscribeOn(Schedulers.io());
    }

    public Observable<List<ConfigItem>> fetchConfigs(int accountId) {
        return repository.getConfigs(headInfo(), accountId).subscribeOn(Schedulers.io());
    }

    public Observable<List<MessageInfo>> fetchMessageList(int accountId) {
        return repository.getMessageList(headInfo(), accountId).subscribeOn(Schedulers.io());
    }

    /**
     * Reports what was done with a push message.
     */
    public Observable<ServerResponse> reportAction(int accountId, int msgId, int actionType) {
        return repository.reportAction(headInfo(), accountId, msgId, actionType).subscribeOn(Schedulers.io());
    }

    public Observable<List<FeedbackMessage>> fetchFeedbackMessages(int accountId, int lastId) {
        return repository.getNotifications(headInfo(), accountId, lastId).subscribeOn(Schedulers.io());
    }

    public Observable<AccountInfo> fetchAccountHomepage(int accountId) {
        return repository.getAccountHomepage(headInfo(), accountId).subscribeOn(Schedulers.io());
    }

    public Observable<FollowCount> fetchFollowCount(int accountId) {
        return repository.getFollowCount(headInfo(), accountId).subscribeOn(Schedulers.io());
    }

    /**
     * Sends a user action that concerns no item, such as a crash report.
     */
    public Observable<ServerResponse> postUserAction(int accountId, int actionType) {
        return repository.postUserAction(headInfo(), accountId, 0, actionType).subscribeOn(Schedulers.io());
    }
}
