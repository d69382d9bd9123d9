/*
 * Singleton data source for user search. search forwards the keyword, the caller's account id, the
 * page and the page size straight to the repository's user search. follow picks either the
 * repository's follow call or its unfollow call. The presenter accumulates results in tabs through
 * addItems, and clear empties them.
 */
package in.fenravo.ui.search;

import com.orhanobut.logger.Logger;
import in.fenravo.App;
import in.fenravo.bean.UserInfo;
import in.fenravo.data.FenravoRepository;
import in.fenravo.data.network.entity.ServerResponse;
import in.fenravo.data.network.entity.UserInfo2;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;

public class TabCache implements SearchContract.SearchDataSource<UserInfo2> {
    private static TabCache instance;
    private List<UserInfo2> tabs = new ArrayList<>();


    private TabCache() {
        tabs.clear();
    }

    public static synchronized TabCache getInstance() {
        if (instance == null) {
            instance = new TabCache();
        }
        return instance;
    }

    @Override
    public void addItems(List<UserInfo2> objects) {
        synchronized (this) {
            Logger.d("footer fenravoItem : " + objects.size());
            tabs.addAll(objects);
            // Logs the nick names of the whole accumulated list, not just the new page.
            logTabNames(tabs);
        }
    }

    private void logTabNames(List<UserInfo2> objects) {
        StringBuffer buffer = new StringBuffer();
        buffer.append("tab ");
        buffer.append(' ');
        for (UserInfo2 tab:objects){
            buffer.append(',');
            buffer.append(tab.getNickName());
        }
        Logger.d(buffer.toString());
    }

    @Override
    public void clear() {
        tabs.clear();
    }

    @Override
    public Observable<List<UserInfo2>> search(String keyword, UserInfo userInfo, int page, int pageSize) {
        // Account id 0 stands for no logged-in user.
        int id = userInfo == null ? 0 : Integer.valueOf(userInfo.getAccountId());
        FenravoRepository dataStore = App.getInstance().getDataStore();
        return dataStore.searchUsers(keyword,id, page, pageSize);

    }

    @Override
    public Observable<ServerResponse> follow(UserInfo userInfo,int userId, boolean addFollow) {
        // userInfo is dereferenced without a null check, so callers must pass a logged-in user.
        return addFollow ?
                App.getInstance().getDataStore().followUser(userInfo.getAccountId(), userId) :
                App.getInstance().getDataStore().unfollowUser(userInfo.getAccountId(), userId);
    }
}
