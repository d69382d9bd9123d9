/*
 * Keeps a process-wide repository that sits between the presenter and PushManager. Most fetch
 * methods forward to PushManager and map a null user to account id 0. fetchNotifications
 * additionally converts MessageInfo to PushMessageItem and drops any id already in cachedIds. The
 * presenter calls saveNotifications after delivering messages; that call appends the new ids to
 * the cache and persists it. As a result, a message seen once is filtered from later fetches, but
 * only once it has been saved.
 */
package com.alsatec.center.push.service;

import android.content.Context;

import com.orhanobut.logger.Logger;
import com.alsatec.center.push.PushManager;
import com.alsatec.center.push.api.model.AccountInfo;
import com.alsatec.center.push.api.model.ConfigItem;
import com.alsatec.center.push.api.model.FeedbackMessage;
import com.alsatec.center.push.api.model.FollowCount;
import com.alsatec.center.push.api.model.MessageInfo;
import com.alsatec.center.push.api.model.ServerResponse;
import com.alsatec.center.push.api.model.UserInfo2;
import com.alsatec.center.push.prefs.SharedPrefsHelper;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.functions.Func1;

public class PushMessageModel implements PushContracts.PushRepository {

    /**
     * Created lazily by getInstance. The first caller's context is the one kept.
     */
    private static PushMessageModel instance = null;
    private List<PushMessageItem> messages = new ArrayList<>();
    private Context context;
    /**
     * Shown message ids, oldest first, loaded from the fp_config "show" preference at construction
     * and written back after every update.
     */
    private List<Integer> cachedIds;

    private PushMessageModel(Context context) {
        messages.clear();
        cachedIds = loadIds(context);
        this.context = context;
    }

    /**
     * Synchronized so that concurrent first calls cannot build two instances with separate id
     * caches.
     */
    public static synchronized PushMessageModel getInstance(Context context) {
        if (instance == null) {
            instance = new PushMessageModel(context);
        }
        return instance;
    }

    /**
     * Each id is appended, and the oldest is dropped whenever the size passes 20. For example,
     * with 19 cached and 3 new ids, the first add reaches 20, and each of the next two reaches 21
     * and is trimmed back to 20. The list is saved once, after the loop.
     */
    private void updateCache(List<PushMessageItem> items) {
        for (PushMessageItem item : items) {
            cachedIds.add(new Integer(item.getMsgId()));
            // only the 20 most recent ids are kept
            if (cachedIds.size() > 20) {
                cachedIds.remove(0);
            }
        }
        saveIds(context, cachedIds);
    }

    /**
     * Serializes the id list as a JSON array under the same preference that loadIds reads. Any
     * failure is printed and ignored, so the in-memory cache stays ahead of storage.
     */
    private void saveIds(Context context, List<Integer> list) {
        if (null != list) {
            try {
                SharedPrefsHelper.putString2(context, "fp_config", "show", new Gson().toJson(list));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Always returns a mutable list: malformed JSON or a null parse result gives a new empty
     * ArrayList, which updateCache can append to.
     */
    public static List<Integer> loadIds(Context context) {
        try {
            String string = SharedPrefsHelper.getString2(context, "fp_config", "show", "");
            Type type = new TypeToken<List<Integer>>() {
            }.getType();
            List<Integer> list = new Gson().fromJson(string, type);
            return null != list ? list : new ArrayList<Integer>();
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
        }
        return new ArrayList<Integer>();
    }

    /**
     * Passes the list through unchanged, only logging its size.
     */
    private static List logOutput(List items) {
        Logger.t("FP.Model").d(("config request message size = " + items.size() + ", out size = " + items.size()));
        return items;
    }

    @Override
    public void clearPending() {
        // Releases the held items and the context reference.
        messages.clear();
        context = null;
    }

    @Override
    public Observable<UserInfo2> fetchUser() {
        return PushManager.requireInstance().createUserAccount();
    }

    @Override
    public Observable<List<ConfigItem>> fetchConfigs(UserInfo2 userInfo) {
        // A missing user is sent as account id 0 rather than failing.
        int accountId = (null == userInfo) ? 0 : userInfo.getAccountId();

        return PushManager.requireInstance().fetchConfigs(accountId).map(new Func1<List<ConfigItem>, List<ConfigItem>>() {
            @Override
            public List<ConfigItem> call(List<ConfigItem> items) {
                return logOutput(items);
            }
        });
    }

    @Override
    public void saveNotifications(List<PushMessageItem> messageItems) {
        // Locks the model so that the prepend to messages and the cache update happen as one step
        // for concurrent callers.
        synchronized (this) {
            Logger.t("FP.Model").d("header Message Item : " + messageItems.size());
            // The newest batch is inserted at the front, so messages runs newest first while
            // cachedIds runs oldest first.
            messages.addAll(0, messageItems);
            logMessageIds(messages);
            updateCache(messageItems);
        }
    }

    private void logMessageIds(List<PushMessageItem> items) {
        StringBuffer buff = new StringBuffer();
        for (PushMessageItem mm : items) {
            buff.append(',').append(mm.getMsgId());
        }
        Logger.t("FP.Model").d(buff.toString());
    }

    @Override
    public Observable<List<PushMessageItem>> fetchNotifications(final UserInfo2 userInfo) {
        int accountId = (null == userInfo) ? 0 : userInfo.getAccountId();

        return PushManager.requireInstance().fetchMessageList(accountId).map(new Func1<List<MessageInfo>, List<PushMessageItem>>() {

            @Override
            public List<PushMessageItem> call(List<MessageInfo> items) {
                return filterNewMessages(items);
            }
        });
    }

    // drops messages whose ids were already shown
    final List<PushMessageItem> filterNewMessages(List<MessageInfo> events) {
        // Order of the server list is kept. Duplicates in one response are not removed against
        // each other, because the cache only changes in saveNotifications.
        List<PushMessageItem> rst = new ArrayList<>();
        for (int i = 0; i < events.size(); i++) {
            MessageInfo item = events.get(i);
            if (cachedIds.contains(item.getMessageId()))
                continue;
            // Each kept item triggers its own blocking icon download inside fromResponse.
            rst.add(PushMessageItem.fromResponse(item));
        }
        Logger.t("FP.Model").d(("server msg request message size = " + events.size() + ", out size = " + rst.size()));
        return rst;
    }

    @Override
    public Observable<ServerResponse> reportAction(UserInfo2 userInfo, int msgId, int actionType) {
        int accountId = (null == userInfo) ? 0 : userInfo.getAccountId();

        return PushManager.requireInstance().reportAction(accountId, msgId, actionType);
    }

    @Override
    public Observable<List<FeedbackMessage>> fetchFeedbackMessages(int accountId, int lastId) {
        return PushManager.requireInstance().fetchFeedbackMessages(accountId, lastId);
    }

    @Override
    public Observable<AccountInfo> fetchAccount(int accountId) {
        return PushManager.requireInstance().fetchAccountHomepage(accountId);
    }

    @Override
    public Observable<FollowCount> fetchFollowCount(int accountId) {
        return PushManager.requireInstance().fetchFollowCount(accountId);
    }

    @Override
    public Observable<ServerResponse> postUserAction(int accountId, int actionType) {
        return PushManager.requireInstance().postUserAction(accountId, actionType);
    }
}
