package in.fenravo.data.db.message;

import com.pushtorefresh.storio.c.b.c.g;
import com.pushtorefresh.storio.c.c.a_2;
import com.pushtorefresh.storio.c.c.c;
import com.pushtorefresh.storio.c.c_2;

import in.fenravo.data.network.entity.Message2;

import java.util.List;

import rx.Observable;
import rx.Subscriber;

public class MessageStore {

	private final c_2 storIO;

	public MessageStore(c_2 storIO) {
		this.storIO = storIO;
	}

	/**
	 * @return 是否执行成功
	 */
	public boolean putMessages(List<Message2> messages) {
		g putResult = storIO.b()
				.a(messages)
				.a().b();
		// True when either count on the result equals the number of messages passed in.
		return putResult.a() == messages.size() || putResult.b() == messages.size();
	}
	
	public int getMessageCount() {
		return storIO.c().a(a_2.d().a("messages").a()).a().b().a();
	}
	
	
	/**
	 * Inclusive: a row whose message_id equals messageId is counted.
	 */
	public int getMessageCountUpTo(int messageId) {
		return storIO.c()
				.a(a_2.d()
						.a("messages")
						.a(" message_id <= ? ")
						.a(messageId)
						.a())
				.a().b().a();
	}

	public Observable<List<Message2>> getAllMessagesObservable(final int accountId) {
		return rx.Observable.a(new rx.Observable.OnSubscribe() {
			@Override
			public void call(Object subscriber1) {
				loadMessages((Subscriber) subscriber1);
			}

			// The query text names no account, so accountId does not narrow the rows read. It
			// appears only in the string built below.
			public void loadMessages(Subscriber<? super List<Message2>> subscriber) {
				List<Message2> messages = storIO
						.a()
						.a(Message2.class)
						.a(c.j()
								.a("messages")
								.b("message_id desc")
								.a())
						.a().b();
				

				com.a.a.a_2.a((Object) ("getAllMessagesObservable messages : " + messages.size() + " accountId:" + accountId));

				subscriber.onNext(messages);
				subscriber.onCompleted();

			}
		});
	}

}
