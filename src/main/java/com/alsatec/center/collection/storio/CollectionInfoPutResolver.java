package com.alsatec.center.collection.storio;

import android.content.ContentValues;

import com.alsatec.center.analytics.model.CollectionInfo;

/**
 * Every override casts to CollectionInfo, so passing any other type throws ClassCastException.
 */
public class CollectionInfoPutResolver extends com.pushtorefresh.storio.c.b.c.a_2 {
    @Override
    protected ContentValues a(Object object) {

        return buildContentValues((CollectionInfo) object);
    }

    @Override
    protected com.pushtorefresh.storio.c.c.e b(Object object) {
        return buildDeleteQuery((CollectionInfo) object);
    }

    @Override
    protected com.pushtorefresh.storio.c.c.b_2 c(Object object) {

        return buildInsertQuery((CollectionInfo) object);
    }

    protected com.pushtorefresh.storio.c.c.b_2 buildInsertQuery(CollectionInfo object) {
        return com.pushtorefresh.storio.c.c.b_2.c().a("collection_info_table").a();
    }

    // Existing rows are matched by their summary.
    protected com.pushtorefresh.storio.c.c.e buildDeleteQuery(CollectionInfo object) {
        return com.pushtorefresh.storio.c.c.e.d().a("collection_info_table").a("summary= ?").a(new Object[]{object.getSummary()}).a();
    }

    /**
     * _id is left out, so SQLite assigns it on insert. That lets listByType's _id descending order
     * return the most recently inserted rows first.
     */
    protected ContentValues buildContentValues(CollectionInfo object) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("type", object.getType());
        contentValues.put("summary", object.getSummary());
        return contentValues;
    }
}
