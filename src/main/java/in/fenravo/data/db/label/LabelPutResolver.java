/*
 * Maps a Label to a row of the labels table for StorIO puts. The Object overrides only cast and
 * delegate to the Label overloads, so passing any other type fails with ClassCastException. The
 * insert query names just the table, while the update query selects the row by label_id, so both
 * paths write the same thirteen columns built in mapToContentValues.
 */
package in.fenravo.data.db.label;

import android.content.ContentValues;

import com.pushtorefresh.storio.sqlite.queries.InsertQuery;
import com.pushtorefresh.storio.sqlite.queries.UpdateQuery;

import in.fenravo.data.network.entity.Label;

public class LabelPutResolver extends com.pushtorefresh.storio.sqlite.operations.put.DefaultPutResolver {
	@Override
	protected ContentValues mapToContentValues(Object object) {
		return mapToContentValues((Label) object);
	}

	@Override
	protected UpdateQuery mapToUpdateQuery(Object object) {
		return mapToUpdateQuery((Label) object);
	}

	@Override
	protected InsertQuery mapToInsertQuery(Object object) {
		return mapToInsertQuery((Label) object);
	}

	protected InsertQuery mapToInsertQuery(Label label) {
		return InsertQuery.builder()
				.table("labels")
				.build();
	}

	protected UpdateQuery mapToUpdateQuery(Label label) {
		return UpdateQuery.builder()
				.table("labels")
				.where("label_id = ?")
				.whereArgs(label.getLabelId())
				.build();
	}

	/**
	 * Every column is written, label_id included, so an update overwrites each stored field with
	 * the Label's current values; keep these names in step with LabelGetResolver.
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
