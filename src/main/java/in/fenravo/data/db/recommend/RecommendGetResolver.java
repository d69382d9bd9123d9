package in.fenravo.data.db.recommend;

import android.database.Cursor;
import android.support.annotation.NonNull;

import com.pushtorefresh.storio.sqlite.operations.get.DefaultGetResolver;

import in.fenravo.bean.Counters;

/**
 * Maps a "recommends" row to Counters, each column to its like-named field. This must
 * mirror the column mapping in RecommendPutResolver.
 */
public class RecommendGetResolver extends DefaultGetResolver<Counters> {

    @NonNull
    @Override
    public Counters mapFromCursor(@NonNull Cursor cursor) {
        Counters object = new Counters();
        object.setRecommendType(cursor.getInt(cursor.getColumnIndex("recommend_type")));
        object.setFenravoId(cursor.getInt(cursor.getColumnIndex("fenravo_id")));
        object.setTabId(cursor.getInt(cursor.getColumnIndex("tab_id")));
        object.setValidTime(cursor.getInt(cursor.getColumnIndex("valid_time")));
        return object;
    }

}
