/*
 * Builds the delete query StorIO runs for a single Label, removing rows of the labels table whose
 * label_id equals the label's id.
 */
package in.fenravo.data.db.label;

import in.fenravo.data.network.entity.Label;

public class LabelDeleteResolver extends com.pushtorefresh.storio.sqlite.operations.delete.DefaultDeleteResolver<Label> {

    @Override
    protected com.pushtorefresh.storio.sqlite.queries.DeleteQuery mapToDeleteQuery(Label label) {
        return com.pushtorefresh.storio.sqlite.queries.DeleteQuery.builder()
                .table("labels")
                .where("label_id = ?")
                .whereArgs(label.getLabelId())
                .build();
    }
}
