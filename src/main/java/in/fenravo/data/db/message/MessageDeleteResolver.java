package in.fenravo.data.db.message;

import in.fenravo.data.network.entity.Message2;

public class MessageDeleteResolver extends com.pushtorefresh.storio.c.b.a.a_2<Message2> {

    @Override
    protected com.pushtorefresh.storio.c.c.a_2 a(Message2 object) {
        // Matches message_id against getId(), since the entity's id fills that column.
        return com.pushtorefresh.storio.c.c.a_2.d()
                .a("messages")
                .a("message_id = ?")
                .a(object.getId())
                .a();
    }
}
