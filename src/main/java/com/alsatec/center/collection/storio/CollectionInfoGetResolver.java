/*
 * Turns each cursor row of collection_info_table into a CollectionInfo for StorIO reads.
 */
package com.alsatec.center.collection.storio;

import android.database.Cursor;

import com.alsatec.center.payload.CollectionInfo;

public class CollectionInfoGetResolver extends com.pushtorefresh.storio.sqlite.operations.get.DefaultGetResolver {

    @Override
    public Object mapFromCursor(Cursor cursor) {

        return toCollectionInfo(cursor);
    }

    public CollectionInfo toCollectionInfo(Cursor cursor) {

        CollectionInfo collectionInfo = new CollectionInfo();

        // Only type and summary are copied; the row's _id is left out, so objects read back carry
        // no key.
        collectionInfo.setType(cursor.getInt(cursor.getColumnIndex("type")));
        collectionInfo.setSummary(cursor.getString(cursor.getColumnIndex("summary")));

        return collectionInfo;
    }
}
