/*
 * Builds the delete query StorIO runs for a single Message2, removing rows of the messages table
 * whose message_id equals the object's id.
 */
package in.fenravo.data.db.message;

import in.fenravo.data.network.entity.Message2;

public class MessageDeleteResolver extends com.pushtorefresh.storio.sqlite.operations.delete.DefaultDeleteResolver<Message2> {

    @Override
    protected com.pushtorefresh.storio.sqlite.queries.DeleteQuery mapToDeleteQuery(Message2 object) {
        return com.pushtorefresh.storio.sqlite.queries.DeleteQuery.builder()
                .table("messages")
                .where("message_id = ?")
                .whereArgs(object.getId())
                .build();
    }
}
