package com.alsatec.center.collection.storio;

import com.alsatec.center.payload.CollectionInfo;

public class CollectionInfoDeleteResolver extends com.pushtorefresh.storio.sqlite.operations.delete.DefaultDeleteResolver<CollectionInfo> {

    // The query has no where clause, so it targets every row of the table.
    @Override
    protected com.pushtorefresh.storio.sqlite.queries.DeleteQuery mapToDeleteQuery(CollectionInfo object) {

        // Deleting any single object therefore clears the whole collection table, not just its
        // row.
        return com.pushtorefresh.storio.sqlite.queries.DeleteQuery
                .builder()
                .table("collection_info_table")
                .build();
    }
}
