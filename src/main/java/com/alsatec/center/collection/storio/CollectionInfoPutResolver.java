/*
 * Tells StorIO how to write a CollectionInfo: type and summary become the column values, an update
 * targets rows whose summary matches, and an insert goes into collection_info_table. The
 * Object-typed overrides cast to CollectionInfo, so any other type throws ClassCastException.
 */
package com.alsatec.center.collection.storio;

import android.content.ContentValues;

import com.alsatec.center.payload.CollectionInfo;

public class CollectionInfoPutResolver extends com.pushtorefresh.storio.sqlite.operations.put.DefaultPutResolver {
    @Override
    protected ContentValues mapToContentValues(Object object) {

        return buildContentValues((CollectionInfo) object);
    }

    @Override
    protected com.pushtorefresh.storio.sqlite.queries.UpdateQuery mapToUpdateQuery(Object object) {
        return buildUpdateQuery((CollectionInfo) object);
    }

    @Override
    protected com.pushtorefresh.storio.sqlite.queries.InsertQuery mapToInsertQuery(Object object) {

        return buildInsertQuery((CollectionInfo) object);
    }

    protected com.pushtorefresh.storio.sqlite.queries.InsertQuery buildInsertQuery(CollectionInfo object) {
        return com.pushtorefresh.storio.sqlite.queries.InsertQuery.builder().table("collection_info_table").build();
    }

    // Existing rows are matched by their summary.
    protected com.pushtorefresh.storio.sqlite.queries.UpdateQuery buildUpdateQuery(CollectionInfo object) {
        // StorIO's default put tries this match first and inserts only when no row matches, so
        // saving an existing summary overwrites that row's type instead of adding a row.
        return com.pushtorefresh.storio.sqlite.queries.UpdateQuery.builder().table("collection_info_table").where("summary= ?").whereArgs(new Object[]{object.getSummary()}).build();
    }

    protected ContentValues buildContentValues(CollectionInfo object) {
        ContentValues contentValues = new ContentValues();
        // No _id is written, so SQLite assigns one on insert.
        contentValues.put("type", object.getType());
        contentValues.put("summary", object.getSummary());
        return contentValues;
    }
}
