package in.fenravo.data.db.label;

import android.content.ContentValues;

import com.pushtorefresh.storio.c.b.c.g;
import com.pushtorefresh.storio.c.c.a_2;
import com.pushtorefresh.storio.c.c.c;
import com.pushtorefresh.storio.c.c_2;

import in.fenravo.data.network.entity.Label;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.Subscriber;

public class LabelStore {

	private final c_2 storIO;

	public LabelStore(c_2 storIO) {
		this.storIO = storIO;
	}

	/**
	 * @return 是否执行成功
	 */
	public boolean putLabels(List<Label> labels) {
		g putResult = storIO.b()
				.a(labels)
				.a().b();
		// True when either count on the result equals the number of labels passed in.
		return putResult.a() == labels.size() || putResult.b() == labels.size();
	}
	
	public int getLabelCount() {
		return storIO.c().a(a_2.d().a("labels").a()).a().b().a();
	}
	
	
	/**
	 * Counts only rows whose status equals the argument.
	 */
	public int getLabelCountByStatus(int status) {
		return storIO.c()
				.a(a_2.d()
						.a("labels")
						.a(" status = ? ")
						.a(status)
						.a())
				.a().b().a();
	}

	/**
	 * Emits the labels with status 1 followed by those with status 0.
	 */
	public Observable<List<Label>> getLabelsObservable() {
		return rx.Observable.a(new rx.Observable.OnSubscribe() {
			@Override
			public void call(Object subscriber1) {
				loadLabels((Subscriber) subscriber1);
			}

			// Rows whose status is neither 1 nor 0 are left out. Both queries run when call is
			// invoked, not when the Observable is built.
			public void loadLabels(Subscriber<? super List<Label>> subscriber) {
				List<Label> activeLabels = storIO
						.a()
						.a(Label.class)
						.a(c.j()
								.a("labels")
								.a(" status = ? ")
								.a(new Object[] {1})
								.b("_id")
								.a())
						.a().b();

				List<Label> unsubscribedLabels = storIO
						.a()
						.a(Label.class)
						.a(c
								.j()
								.a("labels")
								.a(" status = ? ")
								.a(new Object[] {0})
								.b("_id")
								.a())
						.a().b();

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

	/**
	 * Returns the first matching row, or null when no row has this label id.
	 */
	public Label getLabelByLabelId(int labelId) {

		List<Label> labels = storIO
				.a()
				.a(Label.class)
				.a(com.pushtorefresh.storio.c.c.c
						.j()
						.a("labels")
						.a(" label_id = ? ")
						.a(labelId)
						.b("_id")
						.a())
				.a().b();

		if (labels.size() > 0) {
			return labels.get(0);
		}

		return null;

	}

	/**
	 * Existing rows with the same label_id take only name, content, image, both counts and status
	 * from the argument. Position, weight, subscription count, both times and is_deleted stay as
	 * stored. With no match the whole label is written as given.
	 */
	public boolean putLabel(Label label) {

		ContentValues values = new ContentValues();
		values.put("label_id", label.getLabelId());

		List<Label> oldLabels = storIO
				.a()
				.a(Label.class)
				.a(com.pushtorefresh.storio.c.c.c
						.j()
						.a("labels")
						.a(" label_id = ? ")
						.a(label.getLabelId())
						.a())
				.a().b();

		if (oldLabels != null && !oldLabels.isEmpty()) {
			for (Label oldLabel : oldLabels) {
				oldLabel.setLabelName(label.getLabelName());
				oldLabel.setLabelContent(label.getLabelContent());
				oldLabel.setLabelImage(label.getLabelImage());
				oldLabel.setDetailCount(label.getDetailCount());
				oldLabel.setDetailCountNew(label.getDetailCountNew());
				oldLabel.setStatus(label.getStatus());
			}

			g putResult = storIO.b()
					.a(oldLabels)
					.a().b();

			return putResult.a() == oldLabels.size() || putResult.b() == oldLabels.size();
		} else {
			return storIO.b().a(label).a().b().a();
		}

	}

	/**
	 * Only changes rows already stored and returns false when no row has this labelId.
	 */
	public boolean updateLabelStatus(int labelId, int status) {
		ContentValues values = new ContentValues();
		values.put("label_id", labelId);
		values.put("status", status);

		List<Label> oldCategories = storIO
				.a()
				.a(Label.class)
				.a(c
						.j()
						.a("labels")
						.a(" label_id = ? ")
						.a(labelId)
						.a())
				.a().b();

		if (oldCategories != null && !oldCategories.isEmpty()) {
			for (Label label : oldCategories) {
				label.setStatus(status);
			}

			g putResult = storIO.b()
					.a(oldCategories)
					.a().b();

			return putResult.a() == oldCategories.size() || putResult.b() == oldCategories.size();
		}

		return false;
	}

}
