package in.fenravo.data.db.label;

import in.fenravo.data.network.entity.Label;

public class LabelDeleteResolver extends com.pushtorefresh.storio.c.b.a.a_2<Label> {

    @Override
    protected com.pushtorefresh.storio.c.c.a_2 a(Label label) {
        // Matches on label_id alone, so every row carrying that id is selected.
        return com.pushtorefresh.storio.c.c.a_2.d()
                .a("labels")
                .a("label_id = ?")
                .a(label.getLabelId())
                .a();
    }
}
