/*
 * Declares the three roles of the message screen: the presenter asks the model for messages by
 * account, the model returns them as RxJava Observables, and the presenter hands the results to
 * the view through showMoreMessages or showNewMessages, bracketed by the loading calls.
 */
package in.fenravo.ui.message;

import in.fenravo.base.CallbackHost;
import in.fenravo.base.LifecycleListener;
import in.fenravo.base.Task;
import in.fenravo.data.network.entity.Message2;

import java.util.List;

import rx.Observable;

public class MessageContract {
    public interface MessageView extends LifecycleListener{
        void showNetworkUnavailable();

        void showMoreMessages(List<Message2> messages);

        void showNewMessages(List<Message2> messages);

        void showLoading();

        void hideLoading();
    }

    public interface Model extends Task {
        Observable<List<Message2>> loadMessages(int accountId);

        Observable<List<Message2>> loadMessagesPage(int accountId, int lastMsgId);

        void markAsRead(int messageId);

        void markReadUpTo(int messageId);
    }

    public interface Presenter extends CallbackHost {
        void loadMessages(int accountId);

        void loadMessagesPage(int accountId, int lastMsgId);

        void markAsRead(int messageId);
    }
}
