/*
 * Keeps a process-wide list of label search results and sends label searches and join or leave
 * requests to the app's data store. A single instance is created lazily by getInstance. addItems
 * appends to the kept list and logs every label name held so far. clear empties it.
 */
package in.fenravo.ui.search;

import com.orhanobut.logger.Logger;

import in.fenravo.App;
import in.fenravo.bean.UserInfo;
import in.fenravo.data.network.entity.Label;
import in.fenravo.data.network.entity.ServerResponse;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;

/**
 * In-memory, temporary container for searched labels.
 */
public class LabelSearchModel implements SearchContract.SearchDataSource<Label> {
    private List<Label> labels = new ArrayList<>();
    /**
     * Lazily created by getInstance; getInstance is synchronized so at most one instance is made.
     */
    private static LabelSearchModel instance;

    private LabelSearchModel() {
        labels.clear();
    }

    public static synchronized LabelSearchModel getInstance() {
        if (null == instance) {
            instance = new LabelSearchModel();
        }
        return instance;
    }

    @Override
    public synchronized void addItems(List<Label> labels) {
        Logger.d((Object) ("footer fenravoItem : " + labels.size()));
        // Items are appended, so the list keeps growing across pages until clear is called.
        this.labels.addAll(labels);
        logLabels(this.labels);
    }

    private void logLabels(List<Label> labels) {
        // Builds "tab " and a space, then a comma before each name, so labels A and B log as "tab
        // ,A,B".
        StringBuffer sb = new StringBuffer();
        sb.append("tab ");
        sb.append(' ');
        for (Label l : labels) {
            sb.append(',');
            sb.append(l.getLabelName());
        }
        Logger.d((Object) sb.toString());
    }

    @Override
    public void clear() {
        labels.clear();
    }


    @Override
    public Observable<List<Label>> search(String keyword, UserInfo userInfo, int page, int
            pageSize) {
        // With no signed-in user the search is sent with account id 0; otherwise the account id is
        // parsed into an int.
        int accountId = (userInfo == null ? 0 : Integer.valueOf(userInfo.getAccountId()));
        return App.getInstance().getDataStore().searchLabels(keyword, accountId, page, pageSize);
    }

    @Override
    public Observable<ServerResponse> follow(final UserInfo userInfo, final int id, boolean
            isFollow) {
        // true calls joinLabel and false calls leaveLabel, both with the user's account id and the
        // label id.
        if (isFollow) {
            return App.getInstance().getDataStore().joinLabel(userInfo.getAccountId(),
                    id);
        } else {
            return App.getInstance().getDataStore().leaveLabel(userInfo.getAccountId(), id);
        }
    }
}
