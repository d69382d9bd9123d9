package in.fenravo.data.db.recommend;

import android.support.annotation.NonNull;

import com.pushtorefresh.storio.sqlite.operations.delete.DefaultDeleteResolver;
import com.pushtorefresh.storio.sqlite.queries.DeleteQuery;

import in.fenravo.bean.Counters;

/**
 * Deletes the object's own row, matched by fenravo_id, tab_id and recommend_type as the put
 * resolver matches it.
 */
public class RecommendDeleteResolver extends DefaultDeleteResolver<Counters> {

    @NonNull
    @Override
    protected DeleteQuery mapToDeleteQuery(@NonNull Counters object) {
        return DeleteQuery.builder()
                .table("recommends")
                .where("fenravo_id = ? AND tab_id = ? AND recommend_type = ?")
                .whereArgs(object.getFenravoId(), object.getTabId(), object.getRecommendType())
                .build();
    }
}
