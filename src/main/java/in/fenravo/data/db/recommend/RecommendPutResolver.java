/*
 * Maps Counters objects to the recommends table for StorIO put operations. The library uses
 * mapToUpdateQuery to find an existing row and mapToInsertQuery when there is none. Both write the
 * column values from mapToContentValues. The four column keys written here are the ones
 * RecommendGetResolver reads back.
 */
package in.fenravo.data.db.recommend;

import android.content.ContentValues;
import android.support.annotation.NonNull;

import com.pushtorefresh.storio.sqlite.operations.put.DefaultPutResolver;
import com.pushtorefresh.storio.sqlite.queries.InsertQuery;
import com.pushtorefresh.storio.sqlite.queries.UpdateQuery;

import in.fenravo.bean.Counters;

public class RecommendPutResolver extends DefaultPutResolver<Counters> {

    @NonNull
    @Override
    protected InsertQuery mapToInsertQuery(@NonNull Counters object) {
        // The insert query names only the table, so a new row gets exactly the four columns from
        // mapToContentValues.
        return InsertQuery.builder()
                .table("recommends")
                .build();
    }

    @NonNull
    @Override
    protected UpdateQuery mapToUpdateQuery(@NonNull Counters object) {
        // A row is identified by fenravo_id, tab_id and recommend_type together, so one id can
        // appear once per tab and type. The whereArgs order (fenravoId, tabId, recommendType) must
        // match the placeholder order.
        return UpdateQuery.builder()
                .table("recommends")
                .where("fenravo_id = ? AND tab_id = ? AND recommend_type = ?")
                .whereArgs(
                        object.getFenravoId(),
                        object.getTabId(),
                        object.getRecommendType()
                )
                .build();
    }

    @NonNull
    @Override
    protected ContentValues mapToContentValues(@NonNull Counters object) {
        // Keys must equal the column names used by the update where clause and by
        // RecommendGetResolver. On an update, the three key columns are rewritten with the same
        // values they were matched on.
        final ContentValues contentValues = new ContentValues();
        contentValues.put("recommend_type", object.getRecommendType());
        contentValues.put("fenravo_id", object.getFenravoId());
        contentValues.put("tab_id", object.getTabId());
        contentValues.put("valid_time", object.getValidTime());
        return contentValues;
    }
}
