/*
 * Maps a Message2 to a row of the messages table for StorIO puts. The Object overrides cast and
 * delegate to the Message2 overloads, so any other type fails with ClassCastException. Inserts
 * name only the table, updates select the row by message_id, and both write the thirteen columns
 * built in mapToContentValues.
 */
package in.fenravo.data.db.message;

import android.content.ContentValues;

import com.pushtorefresh.storio.sqlite.queries.InsertQuery;
import com.pushtorefresh.storio.sqlite.queries.UpdateQuery;

import in.fenravo.data.network.entity.Message2;

public class MessagePutResolver extends com.pushtorefresh.storio.sqlite.operations.put.DefaultPutResolver {

	@Override
	protected ContentValues mapToContentValues(Object object) {
		return mapToContentValues((Message2) object);
	}

	@Override
	protected UpdateQuery mapToUpdateQuery(Object object) {
		return mapToUpdateQuery((Message2) object);
	}

	@Override
	protected InsertQuery mapToInsertQuery(Object object) {
		return mapToInsertQuery((Message2) object);
	}

	protected InsertQuery mapToInsertQuery(Message2 object) {
		return InsertQuery.builder()
				.table("messages")
				.build();
	}

	protected UpdateQuery mapToUpdateQuery(Message2 object) {
		return UpdateQuery.builder()
				.table("messages")
				.where("message_id = ?")
				.whereArgs(object.getId())
				.build();
	}

	/**
	 * Dividing by 1000 drops the sub-second part: 1500999 ms is stored as 1500 and reads back
	 * through MessageGetResolver as 1500000 ms.
	 */
	protected ContentValues mapToContentValues(Message2 object) {
		ContentValues contentValues = new ContentValues();
		// message_id is written too, so an update rewrites the id with the same value it was
		// matched on.
		contentValues.put("message_id", object.getId());

		contentValues.put("message_type", object.getMessageType());
		
		contentValues.put("reference_id", object.getReferenceId());
		
		contentValues.put("fenravo_id", object.getFenravoId());
		
		contentValues.put("account_id", object.getAccountId());
		
		contentValues.put("nick_name", object.getNickname());
		

		contentValues.put("user_image", object.getUserImage());

		contentValues.put("user_image_new", object.getUserImageNew());

		contentValues.put("content", object.getContent());


		contentValues.put("summary", object.getSummary());

		contentValues.put("media_preview_url", object.getMediaPreviewUrl());

		contentValues.put("link", object.getLink());

		// milliseconds are stored as seconds
		contentValues.put("create_time", object.getCreateTime() / 1000L);

		return contentValues;
	}

}
