/*
 * Writes push messages to a local SQLite database through StorIO and counts them there. Each
 * operation runs blocking on the calling thread. putMessages stores a batch and reports whether
 * every object was inserted or updated. countMessagesBefore counts rows in the message table whose
 * create_time is below a cutoff.
 */
package com.alsatec.center.push.store;

import com.alsatec.center.push.api.model.MessageInfo;
import com.pushtorefresh.storio.sqlite.operations.put.PutResults;
import com.pushtorefresh.storio.sqlite.StorIOSQLite;

import java.util.List;

public class MessageDao {
    private final StorIOSQLite storIO;

    public MessageDao(StorIOSQLite storIO) {
        this.storIO = storIO;
    }

    /**
     * A blocking put of the whole list. For example, three messages with two inserts and one
     * update give 3 == 3 and return true, and an empty list gives 0 == 0.
     */
    public boolean putMessages(List<MessageInfo> objs) {
        PutResults result = this.storIO.put().objects(objs)
                .prepare().executeAsBlocking();

        // Returns true when inserts plus updates equal the number of messages passed in.
        return result.numberOfInserts() + result.numberOfUpdates() == objs.size();
    }

    /**
     * Binds the cutoff to the ? placeholder and counts rows with create_time strictly less than
     * it, so a row equal to the cutoff is not counted.
     */
    public int countMessagesBefore(long timeInMillis) {
        return this.storIO.get()
                .numberOfResults()
                .withQuery(com.pushtorefresh.storio.sqlite.queries.Query.builder()
                        .table("message")
                        .where("create_time < ? ")
                        .whereArgs(timeInMillis)
                        .build())
                .prepare().executeAsBlocking();
    }
}
