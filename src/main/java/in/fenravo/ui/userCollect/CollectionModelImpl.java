/*
 * Keeps one in-memory list of collected items per account for the whole process, and wraps the
 * data store's collection requests as rx Observables. fetchCollectItems turns the store's Joke
 * list into FenravoItems, and deleteCollectItems passes the request straight through. The
 * presenter clears an account's list before page 1 and then appends each page that arrives through
 * cacheItems. cacheItems and removeCachedItems lock on the instance, so an append and a removal on
 * the same list cannot interleave. clearCache and getCachedItems take no lock.
 */
package in.fenravo.ui.userCollect;

import android.util.SparseArray;

import com.orhanobut.logger.Logger;

import in.fenravo.App;
import in.fenravo.bean.FenravoItem;
import in.fenravo.data.network.entity.Joke;
import in.fenravo.data.network.entity.ServerResponse;

import java.util.ArrayList;
import java.util.List;

public class CollectionModelImpl implements UserCollectionContract.CollectionModel {
    /// 按用户id缓存的收藏条目
    private SparseArray<List<FenravoItem>> cache  = new SparseArray<List<FenravoItem>>();

    /**
     * Returns the stored list itself, or null when nothing has been cached for that account since
     * the last clearCache.
     */
    public List<FenravoItem> getCachedItems(int accountId) {
        return cache.get(accountId);
    }

    @Override
    public void execute() {

    }

    @Override
    public void clearCache(int accountId){
        cache.remove(accountId);
    }

    @Override
    public void cacheItems(int accountId, List<FenravoItem> items){
        synchronized (this){
            Logger.d((Object) ("authorId : " + accountId + " footer fenravoItem : " + items.size()));
            // The list is created on the first append and reused after that, so pages add up: two
            // pages of 10 give 20 entries.
            List<FenravoItem> list = cache.get(accountId);
            if (list == null) {
                list = new ArrayList<>();
                cache.put(accountId, list);
            }
            list.addAll(items);
        }
    }

    @Override
    public void removeCachedItems(int accountId, List<FenravoItem> items) {
        synchronized (this){
            Logger.d((Object) ("removeFenravoItems size : " + items.size()));
            List<FenravoItem> list = cache.get(accountId);
            if (list != null) {
                // removeAll matches by FenravoItem equality. With no cached list for the account
                // this does nothing.
                list.removeAll(items);
            }
        }
    }

    private static CollectionModelImpl instance;

    /**
     * The instance is created lazily and shared by every presenter, so the cache outlives any
     * single fragment.
     */
    public static CollectionModelImpl getInstance() {
        if (instance == null) {
            instance = new CollectionModelImpl();
        }
        return instance;
    }

    private CollectionModelImpl() {
    }

    @Override
    public rx.Observable<List<FenravoItem>> fetchCollectItems(int accountId, int page, int pageSize) {
        return App.getInstance().getDataStore().getUserCollects(accountId, page, pageSize)
            .map(jokes -> {
                List<FenravoItem> items = new ArrayList<>();
                Logger.d((Object) ("requestCollectItems jokes:" + jokes));
                // A null list from the store maps to an empty list, which the fragment reads as
                // the end of the data.
                if (null != jokes) {
                    for (Joke joke : jokes) {
                        items.add(FenravoItem.fromJokeEntity(joke));
                    }
                }
                return items;
            });
    }

    @Override
    public rx.Observable<ServerResponse> deleteCollectItems(int[] fenravoIds, int accountId) {
        return App.getInstance().getDataStore().deleteCollects(fenravoIds, accountId);
    }
}
