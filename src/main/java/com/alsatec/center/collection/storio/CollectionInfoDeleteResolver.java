package com.alsatec.center.collection.storio;

import com.alsatec.center.analytics.model.CollectionInfo;

public class CollectionInfoDeleteResolver extends com.pushtorefresh.storio.c.b.a.a_2<CollectionInfo> {

    // The query has no where clause, so it targets every row of the table.
    @Override
    protected com.pushtorefresh.storio.c.c.a_2 a(CollectionInfo object) {

        // Deleting any single object therefore clears the whole collection table, not just its
        // row.
        return com.pushtorefresh.storio.c.c.a_2
                .d()
                .a("collection_info_table")
                .a();
    }
}
