/*
 * Turns one cursor row of the labels table into a Label, looking up every column by name, so the
 * column order of the query result does not matter.
 */
package in.fenravo.data.db.label;

import android.database.Cursor;

import in.fenravo.data.network.entity.Label;

public class LabelGetResolver extends com.pushtorefresh.storio.sqlite.operations.get.DefaultGetResolver {

	@Override
	public Object mapFromCursor(Cursor cursor) {
		return toLabel(cursor);
	}

	/**
	 * Column names here must match those written by LabelPutResolver; label_count fills
	 * detailCount, label_new_count fills detailCountNew and label_image_url fills labelImage.
	 */
	public Label toLabel(Cursor cursor) {
		Label label = new Label();
		label.setLabelId(cursor.getInt(cursor
				.getColumnIndex("label_id")));
		label.setLabelName(cursor.getString(cursor
				.getColumnIndex("label_name")));
		label.setLabelPosition(cursor.getInt(cursor
				.getColumnIndex("label_position")));
		label.setWeight(cursor.getInt(cursor
				.getColumnIndex("label_weight")));
		label.setLabelImage(cursor.getString(cursor
				.getColumnIndex("label_image_url")));
		label.setLabelContent(cursor.getString(cursor
				.getColumnIndex("label_content")));
		label.setDetailCount(cursor.getInt(cursor
				.getColumnIndex("label_count")));
		label.setSubscriptionCount(cursor.getInt(cursor
				.getColumnIndex("subscription_count")));
		// The two timestamps are read as long, while the other numeric columns are read as int.
		label.setCreateTime(cursor.getLong(cursor
				.getColumnIndex("create_time")));
		label.setUpdateTime(cursor.getLong(cursor
				.getColumnIndex("update_time")));
		label.setStatus(cursor.getInt(cursor
				.getColumnIndex("status")));
		label.setDetailCountNew(cursor.getInt(cursor
				.getColumnIndex("label_new_count")));
		label.setIsDeleted(cursor.getInt(cursor
				.getColumnIndex("is_deleted")));

		return label;
	}

}
