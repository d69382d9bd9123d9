package com.alsatec.center.collection.storio;

import com.alsatec.center.payload.CollectionInfo;

public class CollectionInfoDeleteResolver extends com.pushtorefresh.storio.sqlite.operations.delete.DefaultDeleteResolver<CollectionInfo> {

    // Rows are matched by their summary, as the put resolver's update matches them.
    @Override
    protected com.pushtorefresh.storio.sqlite.queries.DeleteQuery mapToDeleteQuery(CollectionInfo object) {

        return com.pushtorefresh.storio.sqlite.queries.DeleteQuery
                .builder()
                .table("collection_info_table")
                .where("summary = ?")
                .whereArgs(object.getSummary())
                .build();
    }
}
