package com.alsatec.center.push.service;

import android.content.Context;

import com.alsatec.center.push.api.model.AccountInfo;
import com.alsatec.center.push.api.model.ConfigItem;
import com.alsatec.center.push.api.model.FeedbackMessage;
import com.alsatec.center.push.api.model.FollowCount;
import com.alsatec.center.push.api.model.ServerResponse;
import com.alsatec.center.push.api.model.UserInfo2;

import java.util.List;

import rx.Observable;

public class PushContracts {
    public interface PushListener {
        /**
         * Receiver {@link PushMessageItem}
         */
        void onMessagesReceived(List<PushMessageItem> items);

        /**
         * Receiver {@link FeedbackMessage}
         */
        void onFeedbackReceived(List<FeedbackMessage> items);

        /**
         * return required network connectivity
         */
        boolean isNetworkAvailable();

        void onPresenterStopped();

        void onRegisterFinished();

        void onConfigUpdated(List<ConfigItem> configList);

        /**
         * send to {@link FPushService#onAccountUpdated}
         */
        void onAccountUpdated(AccountInfo account);

        /**
         * send to {@link FPushService#onFollowUpdated}
         */
        void onFollowUpdated(FollowCount follows);
    }

    public interface PushController {
        void init(Context context);

        void startPush(Context context);

        void stop();

        void refresh();

        void fetchMessages();

        void reportAction(int id, int action);

        void reportCrashAction(int action);

        void update();

        void loadAccount();

        void checkFollows();
    }

    public interface PushRepository {
        void clearPending();
        void saveNotifications(List<PushMessageItem> items);
        Observable<UserInfo2> fetchUser();
        Observable<List<FeedbackMessage>> fetchFeedbackMessages(int accountId, int lastId);
        Observable<AccountInfo> fetchAccount(int userId);
        Observable<List<ConfigItem>> fetchConfigs(UserInfo2 userInfo);
        Observable<FollowCount> fetchFollowCount(int userId);
        Observable<ServerResponse> postUserAction(int accountId, int actionType);
        Observable<List<PushMessageItem>> fetchNotifications(UserInfo2 userInfo);
        Observable<ServerResponse> reportAction(UserInfo2 userInfo, final int msgId,final int actionType);
    }
}
