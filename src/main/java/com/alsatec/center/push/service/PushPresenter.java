/*
 * Coordinates the push flow between a view listener and a repository. It holds the registered
 * user, loaded from the fp_config preference or created on the server by registerUser, and most
 * server calls require that user. Each public action first checks that view and model are still
 * present and the network is up. It then subscribes to the repository's Observable and delivers
 * results on the Android main thread back to the view. Feedback, account and follow requests
 * instead use a login account id from the fenravo_prefs store. stop notifies the view and clears
 * both references, which makes every later action and in-flight delivery a no-op.
 */
package com.alsatec.center.push.service;

import android.content.Context;

import com.orhanobut.logger.Logger;
import com.alsatec.center.push.api.model.AccountInfo;
import com.alsatec.center.push.api.model.ConfigItem;
import com.alsatec.center.push.api.model.FeedbackMessage;
import com.alsatec.center.push.api.model.FollowCount;
import com.alsatec.center.push.api.model.ServerResponse;
import com.alsatec.center.push.api.model.UserInfo2;
import com.alsatec.center.push.prefs.SharedPrefsHelper;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.util.List;
import java.util.concurrent.TimeUnit;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;

public class PushPresenter implements PushContracts.PushController {

    /**
     * Seconds of delay applied before refresh and update results are observed. It starts at 0, and
     * nothing in this class assigns it.
     */
    private int timeoutSeconds = 0;
    private PushContracts.PushListener view;
    private PushContracts.PushRepository model;

    private Context context;
    private UserInfo2 userInfo;

    public PushPresenter(Context context,
                         PushContracts.PushListener view,
                         PushContracts.PushRepository model) {
        this.view = view;
        this.model = model;

        this.context = context;
        // Restores any user saved by an earlier run, so a registered device skips registration in
        // init.
        userInfo = loadUserInfo(context);
    }

    @Override
    public void stop() {
        if (null != view) {
            view.onPresenterStopped();
        }
        view = null;
        if (null != model) {
            model.clearPending();
        }
        model = null;
    }

    @Override
    public void init(Context context) {
        if (null == userInfo) {
            userInfo = loadUserInfo(context);
        }
        Logger.d("initUserInfo mUserInfo:" + userInfo);
        if (null == userInfo) {
            registerUser(context);
        }
    }

    @Override
    public void startPush(Context context) {
        if (null == userInfo) {
            init(context);
        }
    }

    /**
     * Skipped when the presenter has been stopped. The result arrives on the main thread, and the
     * success path stores the user and tells the view.
     */
    public void registerUser(final Context context) {
        if (null != view && null != model) {
            Logger.t("FP.Presenter").d("registerUser toServer ");
            model.fetchUser()
                    .observeOn(AndroidSchedulers.mainThread())
                    .retry(1L)
                    .subscribe(new Action1<UserInfo2>() {
                               @Override
                               public void call(UserInfo2 userInfo) {
                                   onUserInfoUploaded(context, userInfo);
                               }
                           },
                            new Action1<Throwable>() {
                                @Override
                                public void call(Throwable error) {
                                    handleUploadError(error);
                                }
                            }
                    );
        }
    }

    /**
     * Saves before caching in memory, so a later presenter built from the constructor finds the
     * same user. The view callback is skipped if stop already ran.
     */
    final void onUserInfoUploaded(Context context, UserInfo2 userInfo) {
        Logger.t("FP.Presenter").d(("uploadUserInfoToServer success , userInfo:" + userInfo));
        saveUserInfo(context, userInfo);
        this.userInfo = userInfo;
        if (null != view) {
            view.onRegisterFinished();
        }
    }

    static void handleUploadError(Throwable error) {
        logUploadError(error);
    }

    private static void logUploadError(Throwable error) {
        Logger.t("FP.Presenter").d(("uploadUserInfoToServer failed " + error));
    }

    private void saveUserInfo(Context context, UserInfo2 userInfo) {
        try {
            if (null != userInfo) {
                SharedPrefsHelper.putString2(context, "fp_config", "user_info", new Gson().toJson(userInfo));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns null when no user was saved or the stored JSON does not parse. init reads that null
     * as the signal to register.
     */
    public static UserInfo2 loadUserInfo(Context context) {
        try {
            String string = SharedPrefsHelper.getString2(context, "fp_config", "user_info", "");
            return new Gson().fromJson(string, UserInfo2.class);
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public void refresh() {
        // Needs a registered user as well as a live view, model and network. Otherwise the call
        // returns without any request.
        if (null == view || null == model || null == userInfo || !view.isNetworkAvailable()) {
            return;
        }
        model.fetchConfigs(userInfo)
                .delay(timeoutSeconds, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<List<ConfigItem>>() {
                    @Override
                    public void onCompleted() {
                        Logger.t("FP.Presenter").d("request server data");
                        unsubscribe();
                    }

                    @Override
                    public void onError(Throwable e) {
                        Logger.t("FP.Presenter").d("request error: " + e.getLocalizedMessage());
                        unsubscribe();
                    }

                    @Override
                    public void onNext(List<ConfigItem> messages) {
                        deliverConfigs(messages);
                    }

                    // Empty results are ignored, so the view only hears about non-empty config
                    // lists. The view and model are rechecked because stop may have run while the
                    // request was in flight.
                    public void deliverConfigs(List<ConfigItem> messages) {
                        Logger.t("FP.Presenter").d("request NFMessage size = " + messages.size());
                        if (null == messages || messages.size() <= 0)
                            return;
                        if (null != view && null != model) {
                            view.onConfigUpdated(messages);
                        }
                    }
                });
    }

    @Override
    public void update() {
        // Same guard as refresh, since fetchNotifications sends the user's account id.
        if (null == view || null == model || null == userInfo || !view.isNetworkAvailable()) {
            return;
        }
        model.fetchNotifications(userInfo)
                .delay(timeoutSeconds, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<List<PushMessageItem>>() {
                    @Override
                    public void onCompleted() {
                        Logger.t("FP.Presenter").d("request server data");
                        unsubscribe();
                    }

                    @Override
                    public void onError(Throwable e) {
                        Logger.t("FP.Presenter").d("request error: " + e.getLocalizedMessage());
                        unsubscribe();
                    }

                    @Override
                    public void onNext(List<PushMessageItem> messageItems) {
                        deliverMessages(messageItems);
                    }

                    // Returns early for an empty list, so an empty poll neither touches the cache
                    // nor calls the view.
                    public void deliverMessages(List<PushMessageItem> messageItems) {
                        Logger.t("FP.Presenter").d("request NFMessage size = " + messageItems.size());
                        if (null == messageItems || messageItems.size() <= 0)
                            return;
                        if (null != view && null != model) {
                            // Saving first records the ids in the model's cache before the view
                            // sees them. This happens even if the view callback fails, so the next
                            // update filters out these messages.
                            model.saveNotifications(messageItems);
                            view.onMessagesReceived(messageItems);
                        }
                    }
                });
    }

    @Override
    public void reportAction(final int msgId, int action) {
        if (null == view || null == model || null == userInfo || !view.isNetworkAvailable()) {
            return;
        }
        model.reportAction(userInfo, msgId, action)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<ServerResponse>() {
                    @Override
                    public void call(ServerResponse response) {
                        logPostAction(response);
                    }
                },
                new Action1<Throwable>() {
                    @Override
                    public void call(Throwable error) {
                        handlePostError(error);
                    }
                });
    }

    static void handlePostError(Throwable error) {
        logPostError(error);
    }

    private static void logPostAction(ServerResponse response) {
        Logger.t("FP.Presenter").d(response.getStatus());
    }

    private static void logPostError(Throwable error) {
        Logger.t("FP.Presenter").e(("postUserAction failed " + error));
    }

    @Override
    public void fetchMessages() {
        if (null == view || null == model || !view.isNetworkAvailable()) {
            return;
        }
        int loginAccountId = SharedPrefsHelper.getInt2(context, "fenravo_prefs", "login_account_id", 0);
        if (loginAccountId > 0) {
            // last_msg_id defaults to 0 when nothing is stored, and is passed through to the
            // server as the starting point.
            int feedbackId = SharedPrefsHelper.getInt2(context, "fenravo_prefs", "last_msg_id", 0);
            Logger.d("subscribeMessageNotifyList loginAccountId:" + loginAccountId + " lastMsgId:" + feedbackId);
            model.fetchFeedbackMessages(loginAccountId, feedbackId)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Subscriber<List<FeedbackMessage>>() {
                        @Override
                        public void onCompleted() {
                            Logger.t("FP.Presenter").d("request server data");
                            unsubscribe();
                        }

                        @Override
                        public void onError(Throwable e) {
                            Logger.t("FP.Presenter").d("request error: " + e.getLocalizedMessage());
                            unsubscribe();
                        }

                        @Override
                        public void onNext(List<FeedbackMessage> messages) {
                            deliverFeedback(messages);
                        }

                        public void deliverFeedback(List<FeedbackMessage> messages) {
                            Logger.t("FP.Presenter").d("request FenravoMessage size = " + messages.size());
                            if (null == messages || messages.size() <= 0)
                                return;
                            if (null != view && null != model) {
                                view.onFeedbackReceived(messages);
                            }
                        }
                    });
        }
    }

    @Override
    public void loadAccount() {
        if (null == view || null == model || !view.isNetworkAvailable()) {
            return;
        }
        int loginAccountId = SharedPrefsHelper.getInt2(context, "fenravo_prefs", "login_account_id", 0);
        Logger.d("getAccountInfo loginAccountId:" + loginAccountId);
        if (loginAccountId > 0) {
            model.fetchAccount(loginAccountId)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Subscriber<AccountInfo>() {
                        @Override
                        public void onCompleted() {
                            unsubscribe();
                        }

                        // A failure is reported to the view as a null account, so the view hears
                        // back on both success and failure.
                        @Override
                        public void onError(Throwable e) {
                            Logger.d("onError:" + e);
                            if (null != view) {
                                view.onAccountUpdated(null);
                            }
                            unsubscribe();
                        }

                        @Override
                        public void onNext(AccountInfo accountInfo) {
                            deliverAccount(accountInfo);
                        }

                        public void deliverAccount(AccountInfo accountInfo) {
                            Logger.d("onNext account:" + accountInfo);
                            if (null != view) {
                                view.onAccountUpdated(accountInfo);
                            }
                        }
                    });
        }
    }

    @Override
    public void checkFollows() {
        if (null == view || null == model || !view.isNetworkAvailable()) {
            return;
        }
        int loginAccountId = SharedPrefsHelper.getInt2(context, "fenravo_prefs", "login_account_id", 0);
        if (loginAccountId > 0) {
            model.fetchFollowCount(loginAccountId)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Subscriber<FollowCount>() {
                        @Override
                        public void onCompleted() {
                        }

                        @Override
                        public void onError(Throwable e) {
                            Logger.d("onError:" + e);
                        }

                        @Override
                        public void onNext(FollowCount followCount) {
                            deliverFollowCount(followCount);
                        }

                        public void deliverFollowCount(FollowCount followCount) {
                            if (null != view) {
                                view.onFollowUpdated(followCount);
                            }
                        }
                    });
        }
    }

    @Override
    public void reportCrashAction(final int action) {
        if (null == view || null == model || !view.isNetworkAvailable()) {
            return;
        }
        int accountId = (null != userInfo) ? userInfo.getAccountId() : 0;
        model.postUserAction(accountId, action)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<ServerResponse>() {
                    @Override
                    public void call(ServerResponse response) {
                        logSendAction(response);
                    }
                },
                new Action1<Throwable>() {
                    @Override
                    public void call(Throwable error) {
                        handleSendError(error);
                    }
                });
    }

    static void handleSendError(Throwable error) {
        logSendError(error);
    }

    private static void logSendAction(ServerResponse response) {
        Logger.t("FP.Presenter").d(response.getStatus());
    }

    private static void logSendError(Throwable error) {
        Logger.t("FP.Presenter").e(("sendUserActionForFenravo failed " + error));
    }
}
