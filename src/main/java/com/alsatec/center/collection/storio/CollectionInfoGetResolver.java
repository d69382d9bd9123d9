package com.alsatec.center.collection.storio;

import android.database.Cursor;

import com.alsatec.center.analytics.model.CollectionInfo;

public class CollectionInfoGetResolver extends com.pushtorefresh.storio.c.b.b.a_2 {

    @Override
    public Object b(Cursor cursor) {

        return mapFromCursor(cursor);
    }

    /**
     * Only type and summary are read. The _id column is ignored, so results carry no row id.
     */
    public CollectionInfo mapFromCursor(Cursor cursor) {

        CollectionInfo collectionInfo = new CollectionInfo();

        collectionInfo.setType(cursor.getInt(cursor.getColumnIndex("type")));
        collectionInfo.setSummary(cursor.getString(cursor.getColumnIndex("summary")));

        return collectionInfo;
    }
}
