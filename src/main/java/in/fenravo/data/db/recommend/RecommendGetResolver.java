package in.fenravo.data.db.recommend;

import android.database.Cursor;
import android.support.annotation.NonNull;

import com.pushtorefresh.storio.sqlite.operations.get.DefaultGetResolver;

import in.fenravo.bean.Counters;

/**
 * Maps a "recommends" row to Counters: first is recommend_type, second is fenravo_id, third is
 * tab_id and fourth is valid_time. This must mirror the column mapping in RecommendPutResolver.
 */
public class RecommendGetResolver extends DefaultGetResolver<Counters> {

    @NonNull
    @Override
    public Counters mapFromCursor(@NonNull Cursor cursor) {
        Counters object = new Counters();
        object.setFirst(cursor.getInt(cursor.getColumnIndex("recommend_type")));
        object.setSecond(cursor.getInt(cursor.getColumnIndex("fenravo_id")));
        object.setThird(cursor.getInt(cursor.getColumnIndex("tab_id")));
        object.setFourth(cursor.getInt(cursor.getColumnIndex("valid_time")));
        return object;
    }

}
