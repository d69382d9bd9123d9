/*
 * Process-wide singleton data source for joke search. search asks the app repository for one page
 * of jokes and turns each entity into a FenravoItem, but it never touches the stored list. Callers
 * append a delivered page with addItems and reset it with clear. The list therefore grows page by
 * page until it is cleared.
 */
package in.fenravo.ui.search;

import com.orhanobut.logger.Logger;
import in.fenravo.App;
import in.fenravo.bean.FenravoItem;
import in.fenravo.bean.UserInfo;
import in.fenravo.data.FenravoRepository;
import in.fenravo.data.network.entity.ServerResponse;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;

public class FenravoItemCache implements SearchContract.SearchDataSource<FenravoItem> {
    private static FenravoItemCache instance;
    /**
     * Grows across pages. getItems hands out this live list rather than a copy, so callers see
     * later additions and clears.
     */
    private List<FenravoItem> items = new ArrayList<>();


    private FenravoItemCache() {
        items.clear();
    }

    public static synchronized FenravoItemCache getInstance() {
        if (instance == null) {
            instance = new FenravoItemCache();
        }
        return instance;
    }

    public List<FenravoItem> getItems() {
        return items;
    }

    @Override
    public void addItems(List<FenravoItem> objects) {
        // addItems locks on the instance, but clear and getItems do not take that lock.
        synchronized (this) {
            Logger.d("footer fenravoItem : " + objects.size());
            items.addAll(objects);
        }
    }

    @Override
    public void clear() {
        items.clear();
    }

    @Override
    public Observable<List<FenravoItem>> search(String keyword, UserInfo userInfo, int page, int pageSize) {
        // When no user is given, account id 0 is sent.
        int id = userInfo == null ? 0 : Integer.valueOf(userInfo.getAccountId());
        FenravoRepository dataStore = App.getInstance().getDataStore();
        return dataStore.searchJokes(keyword,id, page, pageSize).
                map( jokes -> {
                    Logger.d("request jokes size = " + jokes.size());
                    List<FenravoItem> items = new ArrayList<>();
                    // Entities that fromJokeEntity maps to null are dropped, so the returned list
                    // can be shorter than the page that was fetched.
                    for (int i = 0, n = jokes.size(); i < n; i++) {
                        Logger.d("request joke = " + jokes.get(i));
                        FenravoItem item = FenravoItem.fromJokeEntity(jokes.get(i));
                        if (item != null) {
                            items.add(item);
                        }
                    }
                    return items;
                });

    }

    @Override
    public Observable<ServerResponse> follow(UserInfo userInfo,int userId, boolean addFollow) {
        return null;
    }
}
