/*
 * Reads and writes recommendation rows (Counters) in the recommends table through StorIOSQLite.
 * Puts and deletes block the calling thread; the read blocks whichever thread subscribes to its
 * Observable. Puts rely on the resolver's match on fenravo_id, tab_id and recommend_type. Deletes
 * remove a whole tab and type group, or chosen ids within one. The read returns one tab and type
 * group, newest _id first.
 */
package in.fenravo.data.db.recommend;

import com.orhanobut.logger.Logger;
import com.pushtorefresh.storio.sqlite.StorIOSQLite;
import com.pushtorefresh.storio.sqlite.operations.put.PutResults;
import com.pushtorefresh.storio.sqlite.queries.DeleteQuery;
import com.pushtorefresh.storio.sqlite.queries.Query;

import java.util.List;

import in.fenravo.bean.Counters;

import rx.Observable;
import rx.Subscriber;

public class RecommendRepository {

    private final StorIOSQLite storIO;

    public RecommendRepository(StorIOSQLite storIO) {
        this.storIO = storIO;
    }

    /**
     * Writes each object through the put resolver, which inserts or updates it. Returns true when
     * inserts plus updates equal the number of objects. An empty list returns true.
     */
    public boolean putRecommends(List<Counters> objects) {
        // A put that neither inserts nor updates an object makes the sum fall short. Example: 3
        // objects giving 2 inserts and 0 updates sum to 2, not 3, so the method returns false.
        PutResults<Counters> result = storIO.put().objects(objects).prepare().executeAsBlocking();
        return result.numberOfInserts() + result.numberOfUpdates() == objects.size();
    }

    /**
     * Removes every row of one tab and type, whatever its fenravo_id, and returns how many rows
     * went; that is 0 when none match.
     */
    public int deleteRecommendsByType(int tabId, int recommendType) {
        return storIO.delete()
                .byQuery(DeleteQuery.builder()
                        .table("recommends")
                        .where("tab_id = ? AND recommend_type = ?")
                        .whereArgs(tabId, recommendType)
                        .build())
                .prepare()
                .executeAsBlocking()
                .numberOfRowsDeleted();
    }

    /**
     * The ids are written into the IN list as literal numbers, while tab and type stay bound
     * arguments. Example: ids [3, 7] give "... fenravo_id in (3,7)". An empty list leaves the IN
     * list empty.
     */
    public int deleteRecommendsByIds(int tabId, int recommendType, List<Integer> fenravoIds) {
        // Only the fenravo_id part is built by hand; the two ? placeholders are filled by
        // whereArgs below, in the order tabId, recommendType.
        StringBuilder where = new StringBuilder();
        where.append("tab_id = ? AND recommend_type = ? AND fenravo_id in (");
        // The comma goes before every id but the first. Example: ids [3] give "in (3)" and ids [3,
        // 7, 9] give "in (3,7,9)".
        for (int i = 0; i < fenravoIds.size(); i++) {
            if (i > 0) {
                where.append(",");
            }
            where.append(String.valueOf(fenravoIds.get(i)));
        }
        where.append(")");
        // The logged clause shows the ids filled in, but tab and type still as "?", because those
        // are bound only at execution.
        Logger.d((Object) ("deleteOldRecommends:" + where));
        return storIO.delete()
                .byQuery(DeleteQuery.builder()
                        .table("recommends")
                        .where(where.toString())
                        .whereArgs(tabId, recommendType)
                        .build())
                .prepare()
                .executeAsBlocking()
                .numberOfRowsDeleted();
    }

    /**
     * Calling this method queries nothing. Each subscription runs the query anew, so a subscriber
     * sees the rows present when it subscribes.
     */
    public Observable<List<Counters>> getRecommendsObservable(int tabId, int type) {
        Logger.d((Object) ("getAllRecommendsObservable tabId:" + tabId + " type:" + type));
        // The raw OnSubscribe hands call an untyped argument, which call casts back to a
        // Subscriber before emitting.
        return Observable.create(new Observable.OnSubscribe() {
            @Override
            public void call(Object o) {
                emitRecommends((Subscriber<? super List<Counters>>) o);
            }

            public void emitRecommends(Subscriber<? super List<Counters>> subscriber) {
                // Rows come back ordered by _id descending, so the most recently inserted rows are
                // first. No matching rows give an empty list.
                List<Counters> recommends = storIO.get()
                        .listOfObjects(Counters.class)
                        .withQuery(Query.builder()
                                .table("recommends")
                                .where("tab_id = ? AND recommend_type = ?")
                                .whereArgs(tabId, type)
                                .orderBy("_id desc")
                                .build())
                        .prepare()
                        .executeAsBlocking();
                Logger.d((Object) ("getAllRecommendsObservable recommends:" + recommends.size() + " tabId:" + tabId));
                // Emits exactly one list and then completes, so subscribers receive a single
                // snapshot, not later changes.
                subscriber.onNext(recommends);
                subscriber.onCompleted();
            }
        });
    }
}
