/*
 * Adapts PushApi calls into Observables of model objects. Each getter maps the Retrofit Observable
 * through a function that checks the envelope status. Message list, notification, config and
 * registration replies go through separate Func1 classes that call back into the package-private
 * extract methods here. Homepage and follow count replies use inline anonymous functions instead.
 * The only state is the PushApi passed to the constructor, so calls are independent and can be
 * made in any order.
 */
package com.alsatec.center.push.api.repository;

import com.orhanobut.logger.Logger;
import com.alsatec.center.push.api.PushApi;
import com.alsatec.center.push.api.model.AccountInfo;
import com.alsatec.center.push.api.model.ConfigItem;
import com.alsatec.center.push.api.model.ConfigList;
import com.alsatec.center.push.api.model.FeedbackMessage;
import com.alsatec.center.push.api.model.FollowCount;
import com.alsatec.center.push.api.model.MessageInfo;
import com.alsatec.center.push.api.model.ServerResponse;
import com.alsatec.center.push.api.model.UserInfo2;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;

/**
 * Remote data source that calls the push server and unwraps its responses.
 * A status other than 1 yields an empty or default result.
 */
public class PushRepository implements PushDataSource {
    /**
     * Shared by every method, and never replaced after construction.
     */
    private final PushApi api;

    public PushRepository(PushApi api) {
        this.api = api;
    }

    @Override
    public Observable<UserInfo2> registerUser(String userInfo) {
        Logger.d((Object) ("createUserAccount, headInfo:" + userInfo));
        // UserInfoMapper calls extractUserInfo, so a status other than 1 yields an empty UserInfo2
        // whose getAccountId is 0, not an error.
        return api.registerUser(userInfo).map(UserInfoMapper.create(this));
    }

    @Override
    public Observable<List<ConfigItem>> getConfigs(String headInfo, int accountId) {
        // ConfigListMapper calls extractConfigs, so a status other than 1 emits an empty list.
        return api.getConfigs(headInfo, accountId).map(ConfigListMapper.create(this));
    }

    @Override
    public Observable<List<MessageInfo>> getMessageList(String headInfo, int accountId) {
        return api.getMessageList(headInfo, accountId).map(MessageListMapper.create(this));
    }

    @Override
    public Observable<ServerResponse> reportAction(String headInfo, int accountId, int msgId, int actionType) {
        // Passes the Retrofit Observable through unchanged; no status check happens here.
        return api.reportAction(headInfo, accountId, msgId, actionType);
    }

    @Override
    public Observable<List<FeedbackMessage>> getNotifications(String tennantId, int accountId, int lastId) {
        // The int lastId is autoboxed to the Integer the API expects.
        return api.getNotifications(tennantId, accountId, lastId).map(NotificationListMapper.create(this));
    }

    @Override
    public Observable<AccountInfo> getAccountHomepage(String headInfo, int accountId) {
        // Unlike the list methods, a status other than 1 maps to null, so subscribers receive a
        // null item and must check for it.
        return api.getUserHomepage(headInfo, accountId).map(new rx.functions.Func1<ServerResponse<AccountInfo>, AccountInfo>() {
                    @Override
                    public AccountInfo call(ServerResponse<AccountInfo> serverResponse) {
                        return serverResponse.getStatus() == 1 ? serverResponse.getData() : null;
                    }
                }
        );
    }

    @Override
    public Observable<FollowCount> getFollowCount(String headInfo, int accountId) {
        // Follows the same rule as the homepage call: the payload when the status is 1, otherwise
        // null.
        return api.getFollowCount(headInfo, accountId).map(new rx.functions.Func1<ServerResponse<FollowCount>, FollowCount>() {
            @Override
            public FollowCount call(ServerResponse<FollowCount> serverResponse) {
                return serverResponse.getStatus() == 1 ? serverResponse.getData() : null;
            }
        });
    }

    @Override
    public Observable<ServerResponse> postUserAction(String headInfo, int accountId, int fenravoId, int actionType) {
        // Returned unmapped, like reportAction, so the caller reads the status from the envelope.
        return api.postUserAction(headInfo, accountId, fenravoId, actionType);
    }

    /**
     * Logs the whole envelope, then returns the data when the status is 1. For example, status 0
     * returns a new empty ArrayList, so subscribers see no messages rather than an error.
     */
    private List<MessageInfo> extractMessageList(ServerResponse<List<MessageInfo>> serverResponse) {
        Logger.d((Object) ("getMessageInfoList, serverResponse:" + serverResponse));
        return serverResponse.getStatus() == 1 ? serverResponse.getData() : new ArrayList<MessageInfo>();
    }

    /**
     * A raw-typed bridge that lets the raw MessageListMapper hand over an untyped ServerResponse;
     * the unchecked conversion reaches the typed private method.
     */
    final List unwrapMessageList(ServerResponse serverResponse) {
        return extractMessageList(serverResponse);
    }

    /**
     * Logs the envelope and, when the status is 1, logs and returns the data. Otherwise it logs
     * the failure and returns a default UserInfo2.
     */
    final UserInfo2 extractUserInfo(ServerResponse<UserInfo2> serverResponse) {
        Logger.d((Object) ("getUserInfo, serverResponse:" + serverResponse));
        if (serverResponse.getStatus() == 1) {
            Logger.d((Object) ("getUserInfo, data:" + serverResponse.getData()));
            return serverResponse.getData();
        }
        Logger.d((Object) "getUserInfo, error!");
        return new UserInfo2();
    }

    /**
     * When the status is 1, returns the list held under configList in the payload; otherwise
     * returns a new empty list.
     */
    final List<ConfigItem> extractConfigs(ServerResponse<ConfigList> serverResponse) {
        return serverResponse.getStatus() == 1 ? serverResponse.getData().getConfigs() : new ArrayList<ConfigItem>();
    }

    /**
     * Follows the same status-1 pattern, returning the notification list or a new empty list.
     */
    final List<FeedbackMessage> extractNotifications(ServerResponse<List<FeedbackMessage>> serverResponse) {
        return serverResponse.getStatus() == 1 ? serverResponse.getData() : new ArrayList<FeedbackMessage>();
    }
}
