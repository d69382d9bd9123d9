/*
 * Creates and versions the app's local SQLite database through SQLiteOpenHelper. The platform
 * calls onCreate when the file is first made, and onUpgrade or onDowngrade when the stored version
 * differs from DATABASE_VERSION. Both of those drop all five tables and call onCreate again, so
 * any version change discards every stored row instead of migrating it. A schema change therefore
 * needs the CREATE statement edited and the version changed, and a new table must go into both
 * drop lists as well as onCreate.
 */
package in.fenravo.data.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.orhanobut.logger.Logger;

/**
 * Opens fenravo.db with five tables: config, jokes, labels, messages and recommends.
 */
public class DatabaseHelper extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "fenravo.db";
    /**
     * Changing this number, up or down, makes the next open rebuild all tables empty; editing a
     * CREATE statement without changing it leaves existing installs on the old schema, since
     * onCreate runs only for a new file.
     */
    private static final int DATABASE_VERSION = 19;

    public DatabaseHelper(Context context) {
        // The null argument selects the default cursor factory.
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        Logger.d("");
        // config holds four page slots, each a type number and a title; _id INTEGER PRIMARY KEY
        // makes _id the SQLite row id alias, as in every table here.
        db.execSQL("CREATE TABLE config(_id INTEGER PRIMARY KEY, config_id INTEGER, page1_type INTEGER, page1_title TEXT, page2_type INTEGER, page2_title TEXT, page3_type INTEGER, page3_title TEXT, page4_type INTEGER, page4_title TEXT, is_show_ad TEXT); ");
        // jokes flattens each item into one row: author fields, two label slots, one set of
        // god_comment columns, and nine numbered sub_media slots, each with id, type, title and
        // several URL columns. An item with more than nine sub-media has no columns to hold the
        // rest.
        db.execSQL("CREATE TABLE jokes(_id INTEGER PRIMARY KEY, fenravo_id INTEGER, tab_id TEXT, fenravo_type INTEGER, author_id TEXT, author_name TEXT, author_icon TEXT, author_icon_new TEXT, title TEXT, summary TEXT, media_url TEXT, media_url_new TEXT, media_prew_url TEXT, media_prew_url_new TEXT, media_url_mp4 TEXT, comment_count INTEGER, create_time INTEGER, publish_time INTEGER, up_count INTEGER, down_count INTEGER, user_action INTEGER, share_url TEXT, width INTEGER, height INTEGER, label_id_1 INTEGER, label_name_1 TEXT, label_id_2 INTEGER, label_name_2 TEXT, param TEXT, status TEXT, is_verified TEXT, is_anonymous INTEGER, is_follow INTEGER, play_count INTEGER, last_day_rank INTEGER, last_week_rank INTEGER, user_city_name TEXT, user_country_name TEXT, has_god_comment INTEGER, god_comment_id INTEGER, god_comment_user_id INTEGER, god_comment_user_name TEXT, god_comment_user_image TEXT, god_comment_content TEXT, god_comment_like_count INTEGER, sub_media_count INTEGER, sub_media_id_1 INTEGER, sub_media_type_1 INTEGER, sub_media_title_1 TEXT, sub_media_url_1 TEXT, sub_media_preurl_1 TEXT, sub_media_url_new_1 TEXT, sub_media_preurl_new_1 TEXT, sub_media_url_mp4_1 TEXT, sub_media_id_2 INTEGER, sub_media_type_2 INTEGER, sub_media_title_2 TEXT, sub_media_url_2 TEXT, sub_media_preurl_2 TEXT, sub_media_url_new_2 TEXT, sub_media_preurl_new_2 TEXT, sub_media_url_mp4_2 TEXT, sub_media_id_3 INTEGER, sub_media_type_3 INTEGER, sub_media_title_3 TEXT, sub_media_url_3 TEXT, sub_media_preurl_3 TEXT, sub_media_url_new_3 TEXT, sub_media_preurl_new_3 TEXT, sub_media_url_mp4_3 TEXT, sub_media_id_4 INTEGER, sub_media_type_4 INTEGER, sub_media_title_4 TEXT, sub_media_url_4 TEXT, sub_media_preurl_4 TEXT, sub_media_url_new_4 TEXT, sub_media_preurl_new_4 TEXT, sub_media_url_mp4_4 TEXT, sub_media_id_5 INTEGER, sub_media_type_5 INTEGER, sub_media_title_5 TEXT, sub_media_url_5 TEXT, sub_media_preurl_5 TEXT, sub_media_url_new_5 TEXT, sub_media_preurl_new_5 TEXT, sub_media_url_mp4_5 TEXT, sub_media_id_6 INTEGER, sub_media_type_6 INTEGER, sub_media_title_6 TEXT, sub_media_url_6 TEXT, sub_media_preurl_6 TEXT, sub_media_url_new_6 TEXT, sub_media_preurl_new_6 TEXT, sub_media_url_mp4_6 TEXT, sub_media_id_7 INTEGER, sub_media_type_7 INTEGER, sub_media_title_7 TEXT, sub_media_url_7 TEXT, sub_media_preurl_7 TEXT, sub_media_url_new_7 TEXT, sub_media_preurl_new_7 TEXT, sub_media_url_mp4_7 TEXT, sub_media_id_8 INTEGER, sub_media_type_8 INTEGER, sub_media_title_8 TEXT, sub_media_url_8 TEXT, sub_media_preurl_8 TEXT, sub_media_url_new_8 TEXT, sub_media_preurl_new_8 TEXT, sub_media_url_mp4_8 TEXT, sub_media_id_9 INTEGER, sub_media_type_9 INTEGER, sub_media_title_9 TEXT, sub_media_url_9 TEXT, sub_media_preurl_9 TEXT, sub_media_url_new_9 TEXT, sub_media_preurl_new_9 TEXT, sub_media_url_mp4_9 TEXT); ");
        db.execSQL("CREATE TABLE labels(_id INTEGER PRIMARY KEY, label_id INTEGER, label_name TEXT, label_position INTEGER, label_weight INTEGER, label_image_url TEXT, label_content TEXT, label_count INTEGER, subscription_count INTEGER, create_time INTEGER, update_time INTEGER, status INTEGER, label_new_count INTEGER, is_deleted INTEGER);");
        db.execSQL("CREATE TABLE messages(_id INTEGER PRIMARY KEY, message_id INTEGER, message_type INTEGER, reference_id INTEGER, fenravo_id INTEGER, account_id INTEGER, nick_name TEXT, user_image TEXT, user_image_new TEXT, content TEXT, summary TEXT, media_preview_url TEXT, link TEXT, create_time INTEGER);");
        // recommends links a fenravo_id to a tab_id under a recommend_type, with valid_time stored
        // as an integer.
        db.execSQL("CREATE TABLE recommends(_id INTEGER PRIMARY KEY, recommend_type INTEGER, fenravo_id INTEGER, tab_id INTEGER, valid_time INTEGER);");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Logger.d((Object) ("oldVersion = " + oldVersion + ", newVersion = " + newVersion));
        // IF EXISTS lets these drops run even when a table is absent from the old file.
        db.execSQL("DROP TABLE IF EXISTS config");
        db.execSQL("DROP TABLE IF EXISTS jokes");
        db.execSQL("DROP TABLE IF EXISTS labels");
        db.execSQL("DROP TABLE IF EXISTS messages");
        db.execSQL("DROP TABLE IF EXISTS recommends");
        // Rebuilding through onCreate keeps one schema definition for both new and upgraded
        // databases.
        onCreate(db);
    }

    /**
     * The default SQLiteOpenHelper onDowngrade throws, so without this override opening with a
     * lower version would fail; here a downgrade is handled exactly like an upgrade.
     */
    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Logger.d((Object) ("oldVersion = " + oldVersion + ", newVersion = " + newVersion));
        db.execSQL("DROP TABLE IF EXISTS config");
        db.execSQL("DROP TABLE IF EXISTS jokes");
        db.execSQL("DROP TABLE IF EXISTS labels");
        db.execSQL("DROP TABLE IF EXISTS messages");
        db.execSQL("DROP TABLE IF EXISTS recommends");
        onCreate(db);
    }
}
