/*
 * Creates and versions the SQLite database for collection rows, each holding a type code and
 * summary text keyed by an integer id. Any version change, whether up or down, drops the table and
 * recreates it, so all stored rows are lost.
 */
package com.alsatec.center.collection;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class CollectionDbHelper extends SQLiteOpenHelper {
    private static final String DB_NAME = "Collection.db";
    /**
     * Raising this number triggers onUpgrade on the next open, which wipes the table.
     */
    private static final int VERSION = 2;

    public CollectionDbHelper(Context context) {
        super(context, DB_NAME, null, VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        sqLiteDatabase.execSQL("CREATE TABLE collection_info_table(_id INTEGER PRIMARY KEY, type INTEGER, summary TEXT); ");
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int i, int i1) {
        String dropSQL = "DROP TABLE IF EXISTS collection_info_table";
        sqLiteDatabase.execSQL(dropSQL);
        onCreate(sqLiteDatabase);
    }

    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        String dropSQL = "DROP TABLE IF EXISTS collection_info_table";
        db.execSQL(dropSQL);
        onCreate(db);
    }
}
