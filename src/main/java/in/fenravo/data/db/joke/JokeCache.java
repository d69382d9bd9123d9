/*
 * Reads and writes cached jokes in the jokes table through one StorIOSQLite instance, and every
 * method except getJokesByTab runs blocking on the caller's thread. One joke can be stored once
 * per tab, so the count, comment and follow updates load every matching row, change the objects in
 * memory and put them all back. Those updates report success only when each row was written.
 * getJokesByTab wraps its query in an Observable that runs on the IO scheduler, and the two delete
 * methods trim a tab either by age or by a list of ids.
 */
package in.fenravo.data.db.joke;

import android.content.ContentValues;

import com.orhanobut.logger.Logger;
import com.pushtorefresh.storio.sqlite.StorIOSQLite;
import com.pushtorefresh.storio.sqlite.operations.put.PutResults;
import com.pushtorefresh.storio.sqlite.queries.DeleteQuery;
import com.pushtorefresh.storio.sqlite.queries.Query;

import in.fenravo.data.network.entity.Joke;

import java.util.List;

import rx.Observable;
import rx.Subscriber;
import rx.schedulers.Schedulers;

/**
 * 笑话数据操作
 */
public class JokeCache {

    /**
     * Single StorIO handle used by every method; it is set by the constructor and never replaced.
     */
    private final StorIOSQLite storage;


    public JokeCache(StorIOSQLite storage) {
        this.storage = storage;
    }

    public boolean putJokes(List<Joke> jokes) {
        PutResults results = storage
                .put()
                .objects(jokes)
                .prepare()
                .executeAsBlocking();

        // Each written joke counts as either an insert or an update, so true means all of them
        // were written: for 10 jokes, 7 updates plus 3 inserts gives 10 and true, while any total
        // below 10 gives false.
        return results.numberOfInserts() + results.numberOfUpdates() == jokes.size();
    }

    /**
     * The same fenravo_id can be stored once per tab, so every matching row is loaded, changed and
     * written back. Returns false when no stored row has that id.
     */
    public boolean updateCounts(int fenravoId, int upCount, int downCount, int playCount) {
        ContentValues values = new ContentValues();
        values.put("fenravo_id", fenravoId);
        values.put("up_count", upCount);
        values.put("down_count", downCount);
        values.put("play_count", playCount);
        List<Joke> list = storage.get()
                .listOfObjects(Joke.class)
                .withQuery(Query.builder()
                        .table("jokes")
                        .where(" fenravo_id = ? ")
                        .whereArgs(new Object[]{fenravoId})
                        .build()
                )
                .prepare()
                .executeAsBlocking();

        if (list != null && !list.isEmpty()) {
            for (Joke joke : list) {
                // Up and down counts are held as strings on Joke, so the ints are converted, while
                // the play count is set as an int.
                joke.setUpCount(String.valueOf(upCount));
                joke.setDownCount(String.valueOf(downCount));
                joke.setPlayCount(playCount);
            }
            PutResults results = storage
                    .put()
                    .objects(list)
                    .prepare()
                    .executeAsBlocking();
            return results.numberOfInserts() + results.numberOfUpdates() == list.size();
        }
        return false;
    }

    /**
     * Follows the same load, change and put sequence as updateCounts, but only the comment count
     * changes, stored as a string, on every row with this fenravo_id in any tab; returns false
     * when no row has the id.
     */
    public boolean updateCommentCount(int fenravoId, int commentCount) {
        List<Joke> list = storage.get()
                .listOfObjects(Joke.class)
                .withQuery(Query.builder()
                        .table("jokes")
                        .where(" fenravo_id = ? ")
                        .whereArgs(new Object[]{fenravoId})
                        .build()
                )
                .prepare()
                .executeAsBlocking();
        if (list != null && !list.isEmpty()) {
            for (Joke joke : list) {
                joke.setCommentCount(String.valueOf(commentCount));
            }

            PutResults results = storage
                    .put()
                    .objects(list)
                    .prepare()
                    .executeAsBlocking();

            return results.numberOfInserts() + results.numberOfUpdates() == list.size();
        }
        return false;
    }


    /**
     * 查询某TAB的笑话
     */
    public Observable<List<Joke>> getJokesByTab(final String tabId) {

        // Nothing runs until subscription; each subscriber triggers a fresh query on an IO thread,
        // receives one list, possibly empty, and then completion.
        return Observable.create(new Observable.OnSubscribe<List<Joke>>() {
            @Override
            public void call(Subscriber<? super List<Joke>> subscriber) {
                // Tab id "-1" is ordered by newest publish_time first and every other tab by
                // highest _id first; tabId must not be null or equals throws.
                String sortOrder = tabId.equals(String.valueOf(-1)) ? "publish_time desc" : "_id desc";
                List<Joke> jokes = storage.get()
                        .listOfObjects(Joke.class)
                        .withQuery(Query.builder()
                                .table("jokes")
                                .where("tab_id = ?")
                                .whereArgs(new Object[]{tabId})
                                .orderBy(sortOrder)
                                .build())
                        .prepare()
                        .executeAsBlocking();
                Logger.d((Object) ("tab " + tabId + " jokes : " + jokes.size()));
                subscriber.onNext(jokes);
                subscriber.onCompleted();
            }
        }).subscribeOn(Schedulers.io());
    }

    /**
     * Removes only rows of the given tab whose create_time is strictly below the given value, and
     * returns how many went.
     */
    public int deleteJokesBefore(long createTime, String tabId) {
        DeleteQuery query = DeleteQuery.builder()
                .table("jokes")
                .where("create_time < ? AND tab_id = ?")
                .whereArgs(createTime, tabId)
                .build();

        return storage.delete()
                .byQuery(query)
                .prepare()
                .executeAsBlocking().numberOfRowsDeleted();
    }

    /**
     * Runs one delete per id, each limited to the tab, and sums the rows removed: ids {5, 8} with
     * only 5 stored gives 1, and an empty array gives 0 without touching the table.
     */
    public int deleteJokesInTab(int tabId, int[] fenravoIds) {
        int count = 0;
        for (int fenravoId : fenravoIds) {
            DeleteQuery query = DeleteQuery.builder()
                    .table("jokes")
                    .where("fenravo_id = ? AND tab_id = ?")
                    .whereArgs(fenravoId, tabId)
                    .build();

            count += storage.delete()
                    .byQuery(query)
                    .prepare()
                    .executeAsBlocking().numberOfRowsDeleted();
        }
        return count;
    }


    /**
     * Orders all tabs by ascending create_time and keeps one row, giving the oldest timestamp in
     * the table, or 0 when the table is empty.
     */
    public long getOldestCreateTime() {
        List<Joke> list = storage.get()
                .listOfObjects(Joke.class)
                .withQuery(Query.builder().table("jokes")
                        .orderBy("create_time")
                        .limit(1).build())
                .prepare()
                .executeAsBlocking();
        if (list.size() > 0)
            return list.get(0).getCreateTime();

        return 0;
    }


    /**
     * Matches on author_id, not fenravo_id, so every cached joke by that author in any tab gets
     * the new follow flag; false when none is cached.
     */
    public boolean updateFollowState(int authorId, int follow) {
        List<Joke> list = storage.get()
                .listOfObjects(Joke.class)
                .withQuery(Query.builder()
                        .table("jokes")
                        .where("author_id = ? ")
                        .whereArgs(new Object[]{authorId})
                        .build()
                )
                .prepare()
                .executeAsBlocking();

        if (list != null && !list.isEmpty()) {
            for (Joke joke : list) {
                joke.setFollow(follow);
            }
            PutResults results = storage
                    .put()
                    .objects(list)
                    .prepare()
                    .executeAsBlocking();
            return results.numberOfInserts() + results.numberOfUpdates() == list.size();
        }
        return false;
    }
}
