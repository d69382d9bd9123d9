/*
 * Reads and writes labels in the labels table through a shared StorIOSQLite instance. Every call
 * blocks the caller's thread except getLabelsObservable, whose two blocking queries run only on
 * subscription. putLabel and updateLabelStatus read matching rows first, change them in memory and
 * write them back, so the read and the write are separate database calls.
 */
package in.fenravo.data.db.label;

import android.content.ContentValues;

import com.pushtorefresh.storio.sqlite.operations.put.PutResults;
import com.pushtorefresh.storio.sqlite.queries.DeleteQuery;
import com.pushtorefresh.storio.sqlite.queries.Query;
import com.pushtorefresh.storio.sqlite.StorIOSQLite;

import in.fenravo.data.network.entity.Label;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.Subscriber;

public class LabelStore {

	private final StorIOSQLite storIO;

	public LabelStore(StorIOSQLite storIO) {
		this.storIO = storIO;
	}

	/**
	 * @return 是否执行成功
	 */
	public boolean putLabels(List<Label> labels) {
		// The put reports, for each label, whether it became an insert or an update; e.g. three
		// labels giving two updates and one insert sum to 3 and return true.
		PutResults putResult = storIO.put()
				.objects(labels)
				.prepare().executeAsBlocking();
		// True when inserts plus updates on the result equal the number of labels passed in.
		return putResult.numberOfInserts() + putResult.numberOfUpdates() == labels.size();
	}
	
	public int deleteAllLabels() {
		return storIO.delete().byQuery(DeleteQuery.builder().table("labels").build()).prepare().executeAsBlocking().numberOfRowsDeleted();
	}
	
	
	/**
	 * Deletes only rows whose status equals the argument.
	 */
	public int deleteLabelsByStatus(int status) {
		return storIO.delete()
				.byQuery(DeleteQuery.builder()
						.table("labels")
						.where(" status = ? ")
						.whereArgs(status)
						.build())
				.prepare().executeAsBlocking().numberOfRowsDeleted();
	}

	/**
	 * Emits the labels with status 1 followed by those with status 0.
	 */
	public Observable<List<Label>> getLabelsObservable() {
		// Nothing is queried until a subscriber arrives; each subscription runs both queries
		// afresh, emits one list and then completes.
		return rx.Observable.create(new rx.Observable.OnSubscribe() {
			@Override
			public void call(Object subscriber1) {
				loadLabels((Subscriber) subscriber1);
			}

			public void loadLabels(Subscriber<? super List<Label>> subscriber) {
				List<Label> activeLabels = storIO
						.get()
						.listOfObjects(Label.class)
						.withQuery(Query.builder()
								.table("labels")
								.where(" status = ? ")
								.whereArgs(new Object[] {1})
								.orderBy("_id")
								.build())
						.prepare().executeAsBlocking();

				List<Label> unsubscribedLabels = storIO
						.get()
						.listOfObjects(Label.class)
						.withQuery(Query
								.builder()
								.table("labels")
								.where(" status = ? ")
								.whereArgs(new Object[] {0})
								.orderBy("_id")
								.build())
						.prepare().executeAsBlocking();

				// Example: status-1 rows with _id 3 and 7, a status-0 row with _id 1 and a
				// status-2 row with _id 5 give [3, 7, 1]; other statuses never appear, and with no
				// matches an empty list is still emitted.
				List<Label> labels = new ArrayList<Label>();
				if (activeLabels.size() > 0) {
					labels.addAll(activeLabels);
				}
				if (unsubscribedLabels.size() > 0) {
					labels.addAll(unsubscribedLabels);
				}

				subscriber.onNext(labels);
				subscriber.onCompleted();

			}
		});
	}

	public Label getLabelByLabelId(int labelId) {

		List<Label> labels = storIO
				.get()
				.listOfObjects(Label.class)
				.withQuery(com.pushtorefresh.storio.sqlite.queries.Query
						.builder()
						.table("labels")
						.where(" label_id = ? ")
						.whereArgs(labelId)
						.orderBy("_id")
						.build())
				.prepare().executeAsBlocking();

		// Several rows may share a label_id; the one with the lowest _id is returned, or null when
		// none match.
		if (labels.size() > 0) {
			return labels.get(0);
		}

		return null;

	}

	public boolean putLabel(Label label) {

		ContentValues values = new ContentValues();
		values.put("label_id", label.getLabelId());

		List<Label> oldLabels = storIO
				.get()
				.listOfObjects(Label.class)
				.withQuery(com.pushtorefresh.storio.sqlite.queries.Query
						.builder()
						.table("labels")
						.where(" label_id = ? ")
						.whereArgs(label.getLabelId())
						.build())
				.prepare().executeAsBlocking();

		// When the id already exists, only name, content, image, detail count, new count and
		// status are copied onto each stored row; position, weight, subscription count, times and
		// is_deleted keep their stored values, so a stored weight of 5 survives a label carrying
		// weight 0.
		if (oldLabels != null && !oldLabels.isEmpty()) {
			for (Label oldLabel : oldLabels) {
				oldLabel.setLabelName(label.getLabelName());
				oldLabel.setLabelContent(label.getLabelContent());
				oldLabel.setLabelImage(label.getLabelImage());
				oldLabel.setDetailCount(label.getDetailCount());
				oldLabel.setDetailCountNew(label.getDetailCountNew());
				oldLabel.setStatus(label.getStatus());
			}

			PutResults putResult = storIO.put()
					.objects(oldLabels)
					.prepare().executeAsBlocking();

			return putResult.numberOfInserts() + putResult.numberOfUpdates() == oldLabels.size();
		} else {
			// With no stored row the whole label is written, and true means the put was an insert.
			return storIO.put().object(label).prepare().executeAsBlocking().wasInserted();
		}

	}

	public boolean updateLabelStatus(int labelId, int status) {
		ContentValues values = new ContentValues();
		values.put("label_id", labelId);
		values.put("status", status);

		List<Label> oldCategories = storIO
				.get()
				.listOfObjects(Label.class)
				.withQuery(Query
						.builder()
						.table("labels")
						.where(" label_id = ? ")
						.whereArgs(labelId)
						.build())
				.prepare().executeAsBlocking();

		// Every row with that label_id gets the new status; when none exist nothing is written and
		// false is returned.
		if (oldCategories != null && !oldCategories.isEmpty()) {
			for (Label label : oldCategories) {
				label.setStatus(status);
			}

			PutResults putResult = storIO.put()
					.objects(oldCategories)
					.prepare().executeAsBlocking();

			return putResult.numberOfInserts() + putResult.numberOfUpdates() == oldCategories.size();
		}

		return false;
	}

}
