/*
 * Contract for push data, implemented by PushRepository on top of PushApi. Methods that return
 * models or lists hand back the unwrapped payload of the response. reportAction and postUserAction
 * return the raw ServerResponse so the caller can read the status itself. The first String
 * argument of every method is the value PushRepository sends as the head_info header.
 */
package com.alsatec.center.push.api.repository;

import com.alsatec.center.push.api.model.AccountInfo;
import com.alsatec.center.push.api.model.ConfigItem;
import com.alsatec.center.push.api.model.FeedbackMessage;
import com.alsatec.center.push.api.model.FollowCount;
import com.alsatec.center.push.api.model.MessageInfo;
import com.alsatec.center.push.api.model.ServerResponse;
import com.alsatec.center.push.api.model.UserInfo2;

import java.util.List;

import rx.Observable;

public interface PushDataSource {

    Observable<UserInfo2> registerUser(String tennantId);

    Observable<List<MessageInfo>> getMessageList(String tennantId, int accountId);

    /**
     * lastId is a primitive int here, although the API parameter is a nullable Integer, so a value
     * is always sent in the query.
     */
    Observable<List<FeedbackMessage>> getNotifications(String tennantId, int accountId, int lastId);

    /**
     * The caller receives the full envelope and must check its status itself.
     */
    Observable<ServerResponse> reportAction(String headInfo, int accountId, int msgId, int actionType);

    Observable<List<ConfigItem>> getConfigs(String headInfo, int accountId);

    Observable<ServerResponse> postUserAction(String headInfo, int accountId, int fenravoId, int actionType);

    Observable<AccountInfo> getAccountHomepage(String headInfo, int accountId);

    Observable<FollowCount> getFollowCount(String headInfo, int accountId);
}
