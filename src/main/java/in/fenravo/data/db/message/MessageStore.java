/*
 * Reads and writes messages in the messages table through a shared StorIOSQLite instance; the put
 * and delete calls block the caller, while the observable runs its query only on subscription and
 * emits one list before completing.
 */
package in.fenravo.data.db.message;

import com.orhanobut.logger.Logger;
import com.pushtorefresh.storio.sqlite.operations.put.PutResults;
import com.pushtorefresh.storio.sqlite.queries.DeleteQuery;
import com.pushtorefresh.storio.sqlite.queries.Query;
import com.pushtorefresh.storio.sqlite.StorIOSQLite;

import in.fenravo.data.network.entity.Message2;

import java.util.List;

import rx.Observable;
import rx.Subscriber;

public class MessageStore {

	private final StorIOSQLite storIO;

	public MessageStore(StorIOSQLite storIO) {
		this.storIO = storIO;
	}

	/**
	 * @return 是否执行成功
	 */
	public boolean putMessages(List<Message2> messages) {
		// E.g. two messages giving one insert and one update sum to 2 and return true.
		PutResults putResult = storIO.put()
				.objects(messages)
				.prepare().executeAsBlocking();
		// True when inserts plus updates on the result equal the number of messages passed in.
		return putResult.numberOfInserts() + putResult.numberOfUpdates() == messages.size();
	}
	
	public int deleteAllMessages() {
		return storIO.delete().byQuery(DeleteQuery.builder().table("messages").build()).prepare().executeAsBlocking().numberOfRowsDeleted();
	}
	
	
	/**
	 * Inclusive: a row whose message_id equals messageId is deleted.
	 */
	public int deleteMessagesUpTo(int messageId) {
		// With stored ids 5, 9 and 12 and messageId 9, rows 5 and 9 are removed and 2 is returned.
		return storIO.delete()
				.byQuery(DeleteQuery.builder()
						.table("messages")
						.where(" message_id <= ? ")
						.whereArgs(messageId)
						.build())
				.prepare().executeAsBlocking().numberOfRowsDeleted();
	}

	public Observable<List<Message2>> getAllMessagesObservable(final int accountId) {
		return rx.Observable.create(new rx.Observable.OnSubscribe() {
			@Override
			public void call(Object subscriber1) {
				loadMessages((Subscriber) subscriber1);
			}

			public void loadMessages(Subscriber<? super List<Message2>> subscriber) {
				// No where clause: every message row is read, highest message_id first, e.g. 12,
				// 9, 5.
				List<Message2> messages = storIO
						.get()
						.listOfObjects(Message2.class)
						.withQuery(Query.builder()
								.table("messages")
								.orderBy("message_id desc")
								.build())
						.prepare().executeAsBlocking();
				

				// Logs the row count before emitting; the list is emitted even when empty.
				Logger.d((Object) ("getAllMessagesObservable messages : " + messages.size() + " accountId:" + accountId));

				subscriber.onNext(messages);
				subscriber.onCompleted();

			}
		});
	}

}
