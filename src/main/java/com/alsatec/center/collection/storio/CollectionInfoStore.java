/*
 * Wraps a StorIOSQLite instance with three operations on collection rows: a reactive save, a
 * reactive list filtered by type, and a blocking count by type. The put and get calls map objects
 * only if the CollectionInfo resolvers are registered with that StorIO instance.
 */
package com.alsatec.center.collection.storio;

import com.alsatec.center.payload.CollectionInfo;
import com.orhanobut.logger.Logger;
import com.pushtorefresh.storio.sqlite.operations.put.PutResult;
import com.pushtorefresh.storio.sqlite.StorIOSQLite;

import java.util.List;

import rx.Observable;
import rx.Subscriber;

public class CollectionInfoStore {

    private final StorIOSQLite storIO;

    public CollectionInfoStore(StorIOSQLite storIO) {
        this.storIO = storIO;
    }

    public Observable<PutResult> save(CollectionInfo item) {

        // Nothing is written until the returned Observable is subscribed to.
        return storIO
                .put()
                .object(item)
                .prepare()
                .asRxObservable();
    }

    public Observable<List<CollectionInfo>> listByType(int type) {
        return Observable
                .create(new Observable.OnSubscribe<List<CollectionInfo>>() {
                    @Override
                    public void call(Subscriber<? super List<CollectionInfo>> subscriber) {

                        // The query blocks inside the subscription, and subscribeOn moves that
                        // work onto the io scheduler. Newest rows come first because _id descends,
                        // and a type with no rows yields an empty list rather than an error.
                        List<CollectionInfo> collectionInfo = storIO.get()
                                .listOfObjects(CollectionInfo.class)
                                .withQuery(com.pushtorefresh.storio.sqlite.queries.Query.builder()
                                        .table("collection_info_table")
                                        .where("type = ?")
                                        .whereArgs(new Object[]{type})
                                        .orderBy("_id desc")
                                        .build())
                                .prepare()
                                .executeAsBlocking();

                        Logger.d((Object) ("collectInfos : " + collectionInfo.size()));

                        subscriber.onNext(collectionInfo);
                        subscriber.onCompleted();
                    }
                })
                .subscribeOn(rx.schedulers.Schedulers.io());


    }


    /**
     * Runs synchronously on the calling thread and returns the matching row count, which is 0 when
     * the type has no rows.
     */
    public int countByType(int type) {

        return storIO
                .get()
                .numberOfResults()
                .withQuery(com.pushtorefresh.storio.sqlite.queries.Query
                        .builder()
                        .table("collection_info_table")
                        .where("type = ? ")
                        .whereArgs(type)
                        .build())
                .prepare()
                .executeAsBlocking();
    }

}
