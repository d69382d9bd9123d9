package com.alsatec.center.push.store;

import com.alsatec.center.push.api.model.MessageInfo;
import com.pushtorefresh.storio.c.b.c.g;
import com.pushtorefresh.storio.c.c_2;

import java.util.List;

/**
 * Message rows are keyed by a "create_time" column, which countMessagesBefore filters on.
 */
public class MessageDao {
    private c_2 storIO;

    /**
     * objs must not be null, since its size is read after the call.
     */
    public boolean deleteMessages(List<MessageInfo> objs) {
        g result = this.storIO.b().a(objs)
                .a().b();

        // Returns true when either of the result's two counts equals the number of messages passed
        // in. With an empty list, it returns true if either count is 0.
        return result.a() == objs.size() || result.b() == objs.size();
    }

    /**
     * The bound is strict, so a message stamped exactly at timeInMillis is not counted.
     */
    public int countMessagesBefore(long timeInMillis) {
        return this.storIO.c()
                .a(com.pushtorefresh.storio.c.c.a_2.d()
                        .a("message")
                        .a("create_time < ? ")
                        .a(timeInMillis)
                        .a())
                .a().b().a();
    }
}
