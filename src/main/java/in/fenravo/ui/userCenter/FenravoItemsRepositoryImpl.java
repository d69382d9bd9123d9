/*
 * Keeps one shared, in-memory cache of item lists for each author id, and passes network,
 * local-storage and ad requests on to the app's data store and ad manager. The presenter appends
 * loaded pages to the cache, reads its first item as a paging anchor, and drops single items or
 * whole author lists. Removing items also deletes their ids from local storage. Methods that
 * return observables map raw entities to FenravoItem lists and skip any entity that the converter
 * turns into null. Appending and removing lock on the instance; reads and clearCache do not.
 */
package in.fenravo.ui.userCenter;

import android.util.SparseArray;

import com.orhanobut.logger.Logger;

import in.fenravo.App;
import in.fenravo.ad.FenravoADItem;
import in.fenravo.bean.FenravoItem;
import in.fenravo.bean.UserInfo;
import in.fenravo.data.network.entity.FollowRelation;
import in.fenravo.data.network.entity.Account;
import in.fenravo.data.network.entity.ServerResponse;

import com.alsatec.fineadsdk.f.FineAdEntity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import rx.Observable;

public class FenravoItemsRepositoryImpl implements UserCenterContract.FenravoItemsRepository {

    /**
     * Created lazily by getInstance, so every caller of getInstance shares one set of caches.
     */
    private static FenravoItemsRepositoryImpl sInstance = null;
    /**
     * Items for each author id, kept in load order. A missing key means nothing is cached for that
     * author.
     */
    private SparseArray<List<FenravoItem>> itemsByAuthor;
    /**
     * Holds the last list that filterVisibleItems built for each author.
     */
    private HashMap<Integer, List<FenravoItem>> filteredItems;

    private FenravoItemsRepositoryImpl() {
        itemsByAuthor = new SparseArray<List<FenravoItem>>();
        filteredItems = new HashMap<Integer, List<FenravoItem>>();
        itemsByAuthor.clear();
    }

    /**
     * The method is synchronized so that two threads cannot both see null and each build an
     * instance.
     */
    public static synchronized FenravoItemsRepositoryImpl getInstance() {
        if (sInstance == null) {
            sInstance = new FenravoItemsRepositoryImpl();
        }
        return sInstance;
    }

    /**
     * Builds a new list of the author's cached items whose status equals 1, keeping their order.
     * An author with no cache gets an empty list. The result replaces any earlier entry for the
     * author in filteredItems.
     */
    public List<FenravoItem> filterVisibleItems(int authorId) {
        List<FenravoItem> authorItems = new ArrayList<FenravoItem>();
        List<FenravoItem> cacheItems = itemsByAuthor.get(authorId);
        if (cacheItems != null) {
            for (FenravoItem item : cacheItems) {
                if (item.status == 1) {
                    authorItems.add(item);
                }
            }
        }
        filteredItems.remove(authorId);
        filteredItems.put(authorId, authorItems);
        logItems(authorId, authorItems);
        return authorItems;
    }


    /**
     * Adds the items to the end of the author's cached list and creates that list on first use.
     * For example, calls with 3 items and then 2 items leave 5 cached. fenravoItems must not be
     * null, because its size is read for the log line.
     */
    @Override
    public void appendCachedItems(int authorId, List<FenravoItem> fenravoItems) {
        synchronized (this) {
            Logger.d((Object) ("authorId : " + authorId + " footer fenravoItem : " + fenravoItems.size()));
            List<FenravoItem> cacheItems = itemsByAuthor.get(authorId);
            if (cacheItems == null) {
                cacheItems = new ArrayList<FenravoItem>();
                // The new list is stored before addAll, so the items land in the list the cache
                // holds.
                itemsByAuthor.put(authorId, cacheItems);
            }
            cacheItems.addAll(fenravoItems);
            logItems(authorId, itemsByAuthor.get(authorId));
        }
    }

    /**
     * Drops the given items from the author's cache and deletes their ids from the data store's
     * local items. removeFenravoItems must not be null.
     */
    @Override
    public void removeCachedItems(int authorId, List<FenravoItem> removeFenravoItems) {
        synchronized (this) {
            Logger.d((Object) ("removeFenravoItems size : " + removeFenravoItems.size()));
            List<FenravoItem> items = itemsByAuthor.get(authorId);
            if (items != null) {
                // removeAll matches by FenravoItem equality. The ids are then deleted from local
                // storage only when the author has a cached list.
                items.removeAll(removeFenravoItems);
                // Ids are copied in list order; items with ids 7 and 9 give {7, 9}.
                int removeItems[] = new int[removeFenravoItems.size()];
                for (int i = 0; i < removeFenravoItems.size(); i++) {
                    removeItems[i] = removeFenravoItems.get(i).fenravoId;
                }
                App.getInstance().getDataStore().deleteLocalItems(authorId, removeItems);
            }
        }
    }

    /**
     * Logs "authorId ", the id, a space, then each item id with a comma before it. For example,
     * author 5 with ids 7 and 9 gives "authorId 5 ,7,9". items must not be null.
     */
    private void logItems(int authorId, List<FenravoItem> items) {
        StringBuffer resultSB = new StringBuffer();
        resultSB.append("authorId ");
        resultSB.append(authorId);
        resultSB.append(' ');
        for (FenravoItem item : items) {
            resultSB.append(',');
            resultSB.append(item.fenravoId);
        }
        Logger.d((Object) resultSB.toString());
    }

    /**
     * Returns the first cached item for the author, or null when the list is missing or empty. The
     * presenter passes it to getFenravoItems as maxItem.
     */
    @Override
    public FenravoItem getFenravoItem(int authorId) {
        FenravoItem fenravoItem = null;
        List<FenravoItem> items = itemsByAuthor.get(authorId);
        if (items != null && !items.isEmpty()) {
            fenravoItem = items.get(0);
        }
        Logger.d((Object) ("authorId : " + authorId + " fenravoItem : " + fenravoItem));
        return fenravoItem;
    }

    /**
     * Removes the author's whole list, so the next appendCachedItems starts a new one.
     */
    @Override
    public void clearCache(int authorId) {
        itemsByAuthor.remove(authorId);
    }

    /**
     * Asks local storage for the author id as a string, then converts each entity. Entities that
     * convert to null are left out, so the result can be shorter than the stored list.
     */
    @Override
    public Observable<List<FenravoItem>> loadLocalItems(int authorId) {
        return App.getInstance().getDataStore().getLocalJokes(String.valueOf(authorId))
                .map(jokeEntities -> {
                    Logger.d((Object) ("request jokes size = " + jokeEntities.size()));
                    List<FenravoItem> fenravoItems = new ArrayList<>();
                    int size = jokeEntities.size();
                    for (int i = 0; i < size; i++) {
                        FenravoItem fenravoItem = FenravoItem.fromJokeEntity(jokeEntities.get(i));
                        if (fenravoItem != null) {
                            fenravoItems.add(fenravoItem);
                        }
                    }
                    return fenravoItems;
                });
    }

    /**
     * Requests count ads for the placement and wraps each in a FenravoADItem, keeping their order.
     * Returns null when the ad manager returns null; otherwise the list is as long as the
     * manager's list.
     */
    @Override
    public List<FenravoItem> getAdItems(int count) {
        List<FenravoItem> fenravoItems = null;
        List<FineAdEntity> adEntities = App.getInstance().getAdManager().getAds("0307", count, true);
        if (adEntities != null) {
            fenravoItems = new ArrayList<>();
            for (FineAdEntity adEntity : adEntities) {
                FenravoItem fenravoItem = new FenravoADItem().bindAdEntity(adEntity);
                fenravoItems.add(fenravoItem);
            }
        }
        return fenravoItems;
    }

    /**
     * May return null; the presenter then uses its default slots.
     */
    @Override
    public List<Integer> getAdPositions() {
        return App.getInstance().getAdManager().getAdPositions("0307");
    }

    @Override
    public Observable<List<FenravoItem>> getFenravoItems(int authorId, UserInfo userInfo, FenravoItem fenravoItem, int pageSize, int page, int listType) {
        // The account id is 0 when no user is logged in.
        int accountId = (userInfo == null ? 0 : Integer.valueOf(userInfo.getAccountId()));
        return App.getInstance().getDataStore().getUserJokes(authorId, listType, page, pageSize, accountId)
                .map(jokeEntities -> {
                    Logger.d((Object) ("request jokes size = " + jokeEntities.size()));
                    List<FenravoItem> items = new ArrayList<>();
                    int size = jokeEntities.size();
                    for (int i = 0; i < size; i++) {
                        FenravoItem item = FenravoItem.fromJokeEntity(jokeEntities.get(i));
                        if (item != null) {
                            items.add(item);
                        }
                    }
                    return items;
                });
    }

    @Override
    public Observable<Account> getAccountInfo(int authorId) {
        return App.getInstance().getDataStore().getAccountInfo(authorId);
    }

    @Override
    public Observable<FollowRelation> getFollowState(int loginId, int authorId) {
        return App.getInstance().getDataStore().getFollowState(loginId, authorId);
    }

    /**
     * Not part of the repository contract. The data store receives followerId first and authorId
     * second, for both follow and unfollow.
     */
    public Observable<ServerResponse> setFollowState(int authorId, int followerId, boolean follow) {
        if (follow) {
            return App.getInstance().getDataStore().follow(followerId, authorId);
        } else {
            return App.getInstance().getDataStore().unfollow(followerId, authorId);
        }
    }

    /**
     * Sends the id array and author id to the data store's deleteItems. The presenter changes the
     * cache only after the response arrives.
     */
    @Override
    public Observable<ServerResponse> removeItemsRemote(int[] itemIds, int authorId) {
        return App.getInstance().getDataStore().deleteItems(itemIds, authorId);
    }

}
