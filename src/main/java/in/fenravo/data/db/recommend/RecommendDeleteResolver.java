package in.fenravo.data.db.recommend;

import android.support.annotation.NonNull;

import com.pushtorefresh.storio.sqlite.operations.delete.DefaultDeleteResolver;
import com.pushtorefresh.storio.sqlite.queries.DeleteQuery;

import in.fenravo.bean.Counters;

/**
 * Deletes by fenravo_id alone, so every row with that id goes, whatever its tab_id or
 * recommend_type.
 */
public class RecommendDeleteResolver extends DefaultDeleteResolver<Counters> {

    @NonNull
    @Override
    protected DeleteQuery mapToDeleteQuery(@NonNull Counters object) {
        return DeleteQuery.builder()
                .table("recommends")
                .where("fenravo_id = ?")
                .whereArgs(object.getFenravoId())
                .build();
    }
}
