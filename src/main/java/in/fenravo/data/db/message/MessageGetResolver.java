/*
 * Turns one row of the messages table into a Message2, looking up each column by name;
 * MessagePutResolver writes the same column names, so a rename must change both.
 */
package in.fenravo.data.db.message;

import android.database.Cursor;

import in.fenravo.data.network.entity.Message2;

public class MessageGetResolver extends com.pushtorefresh.storio.sqlite.operations.get.DefaultGetResolver {

	@Override
	public Object mapFromCursor(Cursor cursor) {
		return toMessage(cursor);
	}

	public Message2 toMessage(Cursor cursor) {
		Message2 message = new Message2();

		// The message_id column fills the object's id, which the put and delete resolvers also use
		// to match rows.
		message.setId(cursor.getInt(cursor
				.getColumnIndex("message_id")));
		
		message.setMessageType(cursor.getInt(cursor
				.getColumnIndex("message_type")));
		
		message.setReferenceId(cursor.getInt(cursor
				.getColumnIndex("reference_id")));
		
		message.setFenravoId(cursor.getInt(cursor
				.getColumnIndex("fenravo_id")));
		
		message.setAccountId(cursor.getInt(cursor
				.getColumnIndex("account_id")));
		
		message.setNickname(cursor.getString(cursor
				.getColumnIndex("nick_name")));
		

		message.setUserImage(cursor.getString(cursor
				.getColumnIndex("user_image")));
		message.setUserImageNew(cursor.getString(cursor
				.getColumnIndex("user_image_new")));

		message.setContent(cursor.getString(cursor
				.getColumnIndex("content")));

		
		message.setSummary(cursor.getString(cursor
				.getColumnIndex("summary")));
		
		message.setMediaPreviewUrl(cursor.getString(cursor
				.getColumnIndex("media_preview_url")));
		
		message.setLink(cursor.getString(cursor
				.getColumnIndex("link")));
		
		// stored in seconds, kept in milliseconds
		message.setCreateTime(cursor.getInt(cursor
				.getColumnIndex("create_time")) * 1000L);
		
		
		// A stored create_time of 1500 comes back as 1500000 ms; the column is read as int and
		// only then widened to long.
		return message;
	}

}
