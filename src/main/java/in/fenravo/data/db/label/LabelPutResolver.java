package in.fenravo.data.db.label;

import android.content.ContentValues;

import com.pushtorefresh.storio.c.c.b_2;
import com.pushtorefresh.storio.c.c.e;

import in.fenravo.data.network.entity.Label;

public class LabelPutResolver extends com.pushtorefresh.storio.c.b.c.a_2 {
	@Override
	protected ContentValues a(Object object) {
		return mapToContentValues((Label) object);
	}

	@Override
	protected e b(Object object) {
		return mapToDeleteQuery((Label) object);
	}

	@Override
	protected b_2 c(Object object) {
		return mapToInsertQuery((Label) object);
	}

	/**
	 * Names the labels table only; the row values come from mapToContentValues.
	 */
	protected b_2 mapToInsertQuery(Label label) {
		return b_2.c()
				.a("labels")
				.a();
	}

	/**
	 * Rows are matched by label_id, the same key LabelDeleteResolver and LabelStore use.
	 */
	protected e mapToDeleteQuery(Label label) {
		return e.d()
				.a("labels")
				.a("label_id = ?")
				.a(label.getLabelId())
				.a();
	}

	/**
	 * Column names must stay in step with LabelGetResolver, or a field is written and never read
	 * back. label_count holds detailCount and label_weight holds weight.
	 */
	protected ContentValues mapToContentValues(Label label) {
		ContentValues contentValues = new ContentValues();
		contentValues.put("label_id", label.getLabelId());
		contentValues.put("label_name", label.getLabelName());
		contentValues.put("label_position", label.getLabelPosition());
		contentValues.put("label_weight", label.getWeight());
		contentValues.put("label_image_url", label.getLabelImage());
		contentValues.put("label_content", label.getLabelContent());
		contentValues.put("label_count", label.getDetailCount());
		contentValues.put("subscription_count", label.getSubscriptionCount());
		contentValues.put("create_time", label.getCreateTime());
		contentValues.put("update_time", label.getUpdateTime());
		contentValues.put("status", label.getStatus());
		contentValues.put("label_new_count", label.getDetailCountNew());
		contentValues.put("is_deleted", label.getIsDeleted());
		
		return contentValues;
	}

}
