/*
 * Supplies message data to the presenter as a lazily created, process-wide singleton whose every
 * call forwards to the App data store. Loading calls return Observables; the two read-marking
 * calls return nothing. loadNewMessageCount, outside the contract, pairs the caller's count with
 * the last message id kept in shared preferences.
 */
package in.fenravo.ui.message;

import android.content.Context;

import in.fenravo.App;
import in.fenravo.data.network.entity.Message2;
import in.fenravo.data.network.entity.MessageCount;
import in.fenravo.utils.PrefsUtils;

import com.orhanobut.logger.Logger;

import java.util.List;

import rx.Observable;

public class MessageModelImpl implements MessageContract.Model {
    private static MessageModelImpl instance;

    /**
     * Synchronized on the class so concurrent first calls still create only one instance.
     */
    public static synchronized MessageModelImpl getInstance() {
        if(instance == null) {
            instance = new MessageModelImpl();
        }
        return instance ;
    }

    @Override
    public void execute() {

    }

    @Override
    public Observable<List<Message2>> loadMessages(int accountId) {
        return App.getInstance().getDataStore().getMessages(accountId);
    }

    @Override
    public Observable<List<Message2>> loadMessagesPage(int accountId, int lastMsgId) {
        return App.getInstance().getDataStore().getMessagesPage(accountId, lastMsgId);
    }

    public Observable<MessageCount> loadNewMessageCount(int count){
        Context context = App.getInstance().getApplicationContext();
        // Reads "last_msg_id" from the multi-process prefs file "fenravo_prefs", giving 0 when
        // nothing is stored; count is passed on unchanged.
        int lastMsgId = PrefsUtils.getIntMultiProcess(context, "fenravo_prefs",
                "last_msg_id", 0);
        Logger.d(("requestNewMessageCount lastMsgId: " + lastMsgId));
        return App.getInstance().getDataStore().getNewMessageCount(count, lastMsgId);
    }

    @Override
    public void markAsRead(int messageId) {
        // Marking one message as read is done through the data store's deleteMessages.
        App.getInstance().getDataStore().deleteMessages(messageId);
    }

    @Override
    public void markReadUpTo(int messageId) {
        App.getInstance().getDataStore().deleteMessagesUpTo(messageId);
    }

}
