package com.alsatec.center.collection.storio;

import com.alsatec.center.analytics.model.CollectionInfo;
import com.pushtorefresh.storio.c.b.c.f;
import com.pushtorefresh.storio.c.c_2;

import java.util.List;

import rx.Observable;
import rx.Subscriber;

/**
 * Reads and writes rows of collection_info_table, the table CollectionDbHelper creates.
 */
public class CollectionInfoStore {

    private final c_2 storIO;

    public CollectionInfoStore(c_2 storIO) {
        this.storIO = storIO;
    }

    public Observable<f> save(CollectionInfo item) {

        return storIO
                .b()
                .a(item)
                .a()
                .c();
    }

    public Observable<List<CollectionInfo>> listByType(int type) {
        return Observable
                .create(new Observable.OnSubscribe<List<CollectionInfo>>() {
                    @Override
                    public void call(Subscriber<? super List<CollectionInfo>> subscriber) {

                        // Runs only when subscribed, and again for each subscriber. The type is a
                        // bound argument, and rows come back ordered by _id descending, highest id
                        // first.
                        List<CollectionInfo> collectionInfo = storIO.a()
                                .a(CollectionInfo.class)
                                .a(com.pushtorefresh.storio.c.c.c.j()
                                        .a("collection_info_table")
                                        .a("type = ?")
                                        .a(new Object[]{type})
                                        .b("_id desc")
                                        .a())
                                .a()
                                .b();

                        com.a.a.a_2.a((Object) ("collectInfos : " + collectionInfo.size()));

                        // The whole result goes out as one list, followed by completion.
                        subscriber.onNext(collectionInfo);
                        subscriber.onCompleted();
                    }
                })
                .b(rx.e.a_2.d());


    }


    /**
     * Returns an int directly, so the count finishes on the calling thread before this returns.
     * The type is passed as a bound argument.
     */
    public int countByType(int type) {

        return storIO
                .c()
                .a(com.pushtorefresh.storio.c.c.a_2
                        .d()
                        .a("collection_info_table")
                        .a("type = ? ")
                        .a(type)
                        .a())
                .a()
                .b()
                .a();
    }

}
