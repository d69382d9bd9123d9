/*
 * Connects the message view to the model: each load call shows the loading state, subscribes to
 * the model's Observable with results delivered on the Android main thread, and passes the list to
 * the view. loadMessages reports through showMoreMessages and loadMessagesPage through
 * showNewMessages. After clearCallbacks the view is null, so late results are dropped, but a new
 * load call made then needs a view set first through addListener.
 */
package in.fenravo.ui.message;

import in.fenravo.base.LifecycleListener;
import in.fenravo.base.Task;
import in.fenravo.data.network.entity.Message2;

import java.util.ArrayList;
import java.util.List;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;

import com.orhanobut.logger.Logger;

public class MessagePresenter implements MessageContract.Presenter {
    private MessageContract.MessageView view;
    private MessageContract.Model model;

    public MessagePresenter(MessageContract.MessageView view, MessageContract.Model model) {
        this.view = view;
        this.model = model;
    }

    @Override
    public void addListener(LifecycleListener lifecycleListener) {
        // Throws ClassCastException if the listener is not a MessageView; addTask below does the
        // same for the model.
        this.view = (MessageContract.MessageView) lifecycleListener;
    }

    @Override
    public void addTask(Task task) {
        this.model = (MessageContract.Model) task;
    }

    @Override
    public void clearCallbacks() {
        view = null;
    }


    @Override
    public void loadMessages(int accountId) {
        // Called before subscribing, so the view must be non-null here even though the callbacks
        // check for null.
        view.showLoading();
        model.loadMessages(accountId).
                observeOn(AndroidSchedulers.mainThread()).
                subscribe(new Subscriber<List<Message2>>(){


                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        Logger.d("onError:"+e);
                        // Errors only hide the loading state; no message is shown for the failure.
                        if(view!=null){
                            view.hideLoading();
                        }
                    }

                    @Override
                    public void onNext(List<Message2> messages) {
                        Logger.d(("onNext size:"+messages.size()));
                        if(view!=null){
                            // Show at most 100; the 101st message's id is passed to markReadUpTo
                            if(messages!=null && messages.size()>100){
                                List<Message2> subList = messages.subList(0, 100);
                                view.showMoreMessages(subList);
                                Message2 firstUnRead = messages.get(100);
                                model.markReadUpTo(firstUnRead.getId());
                            }else{
                                view.showMoreMessages(messages);
                            }
                        }
                    }
                });
    }

    @Override
    public void loadMessagesPage(int accountId, int lastMsgId) {
        view.showLoading();
        model.loadMessagesPage(accountId,lastMsgId).
                observeOn(AndroidSchedulers.mainThread()).
                subscribe(new Subscriber<List<Message2>>(){


                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        Logger.d(("onError:"+e));
                        if(view!=null){
                            view.hideLoading();
                        }
                    }

                    @Override
                    public void onNext(List<Message2> messages) {
                        Logger.d(("onNext size:"+messages.size()));
                        List<Message2> entities = new ArrayList<>();

                        // Messages whose type fails isValidMessageType are dropped before display,
                        // so the view may get fewer items than the model returned, or an empty
                        // list.
                        for (Message2 message2 : messages) {
                            if(Message2.isValidMessageType(message2.getMessageType())){
                                entities.add(message2);
                            }
                        }
                        if(view!=null){
                            view.showNewMessages(entities);
                            view.hideLoading();
                        }
                    }
                });

    }

    @Override
    public void markAsRead(int messageId) {
        // Goes straight to the model; no view update follows.
        model.markAsRead(messageId);
    }
}
