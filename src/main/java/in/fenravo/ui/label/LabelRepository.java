/*
 * Holds the label screen's item lists in memory and turns data store queries into FenravoItem
 * lists for LabelContract.LabelDataSource. Lists live in three SparseArrays chosen by tab: the
 * special tabs -110, 6 and -1 are keyed by tab, tab -109 by label id in hotItems, and every other
 * tab by label id in labelItems. Most cache methods repeat that choice; clearLabel instead removes
 * the id from all three arrays. Remote requests pick a data store query from the tab and map the
 * returned Joke entities through toFenravoItems. The hot query also sends the ids of the previous
 * hot batch kept in hotIds, so the result of each hot request depends on the one before it.
 */
package in.fenravo.ui.label;

import android.util.SparseArray;

import com.orhanobut.logger.Logger;

import in.fenravo.App;
import in.fenravo.ad.FenravoADItem;
import in.fenravo.bean.FenravoItem;
import in.fenravo.bean.RecommendItem;
import in.fenravo.bean.UserInfo;
import in.fenravo.data.network.entity.Joke;
import in.fenravo.data.network.entity.Label;
import in.fenravo.data.network.entity.ServerResponse;
import in.fenravo.social.SocialManager2;
import in.fenravo.utils.AppConstants;

import com.alsatec.fineadsdk.f.FineAdEntity;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.Subscriber;

/**
 * 负责和分类相关的数据逻辑
 */

public class LabelRepository implements LabelContract.LabelDataSource {

    /**
     * Lazily created singleton; getInstance is synchronized on the class, so only one instance is
     * built.
     */
    private static LabelRepository instance;
    private SparseArray<List<FenravoItem>> labelItems; // 按分类保存的数据
    private SparseArray<List<FenravoItem>> hotItems; // 保存-109 tab的数据
    private SparseArray<List<FenravoItem>> specialItems; // 保存-110、6、-1 tab的数据
    /**
     * Ids from the most recent non-empty hot response. They are shared across all labels and sent
     * with the next hot request.
     */
    private List<Integer> hotIds;
    /**
     * When true, requestNewItems, requestItemsDown and requestItemsUp return ten sample items
     * instead of querying the data store.
     */
    private boolean useMockData = false;

    private LabelRepository() {
        labelItems = new SparseArray<>();
        hotItems = new SparseArray<>();
        specialItems = new SparseArray<>();
        hotIds = new ArrayList<>();
        labelItems.clear();
        hotItems.clear();
        specialItems.clear();
    }

    public synchronized static LabelRepository getInstance() {
        if (instance == null) {
            instance = new LabelRepository();
        }
        return instance;
    }

    /**
     * These three tabs each share one list, whatever the label id.
     */
    private boolean isSpecialTab(int tab) {
        return tab == -110 || tab == 6 || tab == -1;
    }

    /**
     * Returns null when nothing is cached for that label and tab.
     */
    public List<FenravoItem> getItemList(int labelId, int tab) {
        Logger.d("getFenravoItemList labelId : " + labelId + " tab:" + tab);
        return isSpecialTab(tab) ? specialItems.get(tab) : (tab == -109 ? hotItems.get(labelId) : labelItems.get(labelId));
    }

    @Override
    public void addHeaderItems(int labelId, int tab, List<FenravoItem> items) {
        // Synchronized on the instance so header and footer inserts into the same list do not
        // interleave.
        synchronized (LabelRepository.this) {
            Logger.d("labelId : " + labelId + " tab:" + tab + " header fenravoItem : " + items.size());
            List<FenravoItem> list = isSpecialTab(tab) ? specialItems.get(tab) : (tab == -109 ? hotItems.get(labelId) : labelItems.get(labelId));
            if (list == null) {
                list = new ArrayList<>();
            }
            // New items go in front in their given order. The list is put back afterwards because
            // it may have just been created.
            list.addAll(0, items);

            Logger.d("addHeaderFenravoItems size:" + list.size());
            if (isSpecialTab(tab)) {
                specialItems.put(tab, list);
            } else if (tab == -109) {
                hotItems.put(labelId, list);
            } else {
                labelItems.put(labelId, list);
            }
        }
    }

    @Override
    public void addFooterItems(int labelId, int tab, List<FenravoItem> items) {
        synchronized (LabelRepository.this) {
            Logger.d("tab : " + tab + " footer fenravoItem : " + items.size());
            List<FenravoItem> list = isSpecialTab(tab) ? specialItems.get(tab) : (tab == -109 ? hotItems.get(labelId) : labelItems.get(labelId));
            // A missing list is created and registered first, then filled in place.
            if (list == null) {
                list = new ArrayList<>();
                if (isSpecialTab(tab)) {
                    specialItems.put(tab, list);
                } else if (tab == -109) {
                    hotItems.put(labelId, list);
                } else {
                    labelItems.put(labelId, list);
                }
            }
            list.addAll(items);
            Logger.d("addFooterFenravoItems size:" + list.size());
        }
    }

    @Override
    public FenravoItem getFirstItem(int labelId, int tab) {
        List<FenravoItem> list = isSpecialTab(tab) ? specialItems.get(tab) : (tab == -109 ? hotItems.get(labelId) : labelItems.get(labelId));
        FenravoItem fenravoItem = (list != null && !list.isEmpty()) ? list.get(0) : null;
        Logger.d("labelId : " + labelId + " fenravoItem : " + fenravoItem);
        return fenravoItem;
    }

    @Override
    public FenravoItem getLastItem(int labelId, int tab) {
        List<FenravoItem> list = isSpecialTab(tab) ? specialItems.get(tab) : (tab == -109 ? hotItems.get(labelId) : labelItems.get(labelId));
        FenravoItem fenravoItem = (list != null && !list.isEmpty()) ? list.get(list.size() - 1) : null;
        Logger.d("tab : " + tab + " fenravoItem : " + fenravoItem);
        return fenravoItem;
    }

    @Override
    public void clearLabel(int labelId) {
        // Also drops every stored hot id, so the next hot request goes out with no previous ids.
        labelItems.remove(labelId);
        hotItems.remove(labelId);
        specialItems.remove(labelId);
        hotIds.clear();
    }

    @Override
    public List<FenravoItem> getAdItems(int count) {
        // Returns null, not an empty list, when the ad manager gives no entities for "0306". Each
        // entity is wrapped as an FenravoADItem.
        List<FineAdEntity> entities = App.getInstance().getAdManager().getAds("0306", count, true);
        List<FenravoItem> ads = null;
        if (entities != null) {
            ads = new ArrayList<>();
            for (FineAdEntity entity : entities) {
                ads.add(new FenravoADItem().bindAdEntity(entity));
            }
        }
        return ads;
    }

    @Override
    public void removeItem(int labelId, int tab, FenravoItem item) {
        // Removes the matching item from the cached list by equals, then removes its id from the
        // data store even when no list is cached.
        List<FenravoItem> list = isSpecialTab(tab) ? specialItems.get(tab) : (tab == -109 ? hotItems.get(labelId) : labelItems.get(labelId));
        if (list != null) {
            list.remove(item);
        }
        App.getInstance().getDataStore().removeItems(labelId, new int[]{item.fenravoId});
    }

    @Override
    public List<Integer> getAdPositions() {
        return App.getInstance().getAdManager().getAdPositions("0306");
    }

    /**
     * Converts each Joke with FenravoItem.fromJokeEntity; entries that convert to null are
     * dropped, and all others are kept in order.
     */
    private List<FenravoItem> toFenravoItems(List<Joke> jokes, boolean isAd) {
        List<FenravoItem> items = new ArrayList<>();
        Logger.d("request jokes size = " + jokes.size());
        for (int idx = 0; idx < jokes.size(); ++idx) {
            FenravoItem item = FenravoItem.fromJokeEntity(jokes.get(idx));
            if (item != null) {
                // 判断内容类型
                if (isAd && AppConstants.isSpecialType(item.fenravoType)) {
                    items.add(item);
                } else {
                    items.add(item);
                }
            }
        }
        return items;
    }

    @Override
    public Observable<List<FenravoItem>> requestNewItems(int type, boolean isAd, int tab) {
        if (useMockData) {
            return mockItems();
        } else {
            // Key for loadJokesByKey: special tabs use the tab number, tab -101 puts new_ before
            // the type, and other tabs use the type alone. Tab -101 with type 7 gives new_7, and
            // tab 6 gives 6.
            String path;
            if (isSpecialTab(tab)) {
                path = String.valueOf(tab);
            } else if (tab == -101) {
                path = "new_" + String.valueOf(type);
            } else {
                path = String.valueOf(type);
            }
            return App.getInstance().getDataStore().loadJokesByKey(path).map(jokes -> toFenravoItems(jokes, isAd));
        }
    }

    @Override
    public Observable<List<FenravoItem>> requestItemsDown(int type, int start, int limit, boolean isAd, int tab) {
        if (useMockData) {
            return mockItems();
        } else {
            // Routing by tab: -110 and -101 page by label from start with direction down, -1 pages
            // by tab, tab 6 sends only the limit, and any other tab goes to the hot query, which
            // ignores start.
            int accountId = SocialManager2.getInstance().getAccountId();
            if (tab == -110) {
                return App.getInstance().getDataStore().loadJokesByLabel(type, accountId, start, limit, "down").map(jokes -> toFenravoItems(jokes, isAd));
            } else if (tab == 6) {
                return App.getInstance().getDataStore().loadBeautyJokes(accountId, limit).map(jokes -> toFenravoItems(jokes, isAd));
            } else if (tab == -101) {
                return App.getInstance().getDataStore().loadNewJokesByLabel(type, accountId, start, limit, "down").map(jokes -> toFenravoItems(jokes, isAd));
            } else if (tab == -1) {
                return App.getInstance().getDataStore().loadJokesByTab(tab, accountId, start, limit, "down").map(jokes -> toFenravoItems(jokes, isAd));
            } else {
                return requestHotItems(type, accountId, limit, isAd);
            }
        }
    }

    @Override
    public Observable<List<FenravoItem>> requestItemsUp(int type, int start, int limit, boolean isAd, int tab) {
        if (useMockData) {
            return mockItems();
        } else {
            // Same routing as requestItemsDown but with direction up. Tab 6 and the hot query take
            // no direction, so up and down send the same request for them.
            int accountId = SocialManager2.getInstance().getAccountId();
            if (tab == -110) {
                return App.getInstance().getDataStore().loadJokesByLabel(type, accountId, start, limit, "up").map(jokes -> toFenravoItems(jokes, isAd));
            } else if (tab == 6) {
                return App.getInstance().getDataStore().loadBeautyJokes(accountId, limit).map(jokes -> toFenravoItems(jokes, isAd));
            } else if (tab == -101) {
                return App.getInstance().getDataStore().loadNewJokesByLabel(type, accountId, start, limit, "up").map(jokes -> toFenravoItems(jokes, isAd));
            } else if (tab == -1) {
                return App.getInstance().getDataStore().loadJokesByTab(tab, accountId, start, limit, "up").map(jokes -> toFenravoItems(jokes, isAd));
            } else {
                return requestHotItems(type, accountId, limit, isAd);
            }
        }
    }

    @Override
    public Observable<List<FenravoItem>> requestItems(int id, int start, int limit, boolean isAd) {
        // Uses the current account id, with no tab routing and no mock data.
        int accountId = SocialManager2.getInstance().getAccountId();
        return App.getInstance().getDataStore().loadJokes(id, accountId, start, limit).map(jokes -> toFenravoItems(jokes, isAd));
    }

    /**
     * Here labelId receives the type argument of the paging calls.
     */
    private Observable<List<FenravoItem>> requestHotItems(int labelId, int accountId, int limit, boolean isAd) {
        StringBuilder sb = null;
        // Joins the stored ids with commas, so [12, 15, 20] becomes 12,15,20; with no stored ids
        // the query gets null.
        if (hotIds.size() > 0) {
            boolean firstId = true;
            for (Integer id : hotIds) {
                if (firstId) {
                    firstId = false;
                    sb = new StringBuilder();
                } else {
                    sb.append(",");
                }
                sb.append(String.valueOf(id));
            }
        }
        Logger.d("requestLabelHotItems hotIds:" + sb);
        return App.getInstance().getDataStore().loadHotJokes(labelId, accountId, sb != null ? sb.toString() : null, limit).map(jokes -> {
            // fill hot ids
            if (jokes != null && jokes.size() > 0) {
                hotIds.clear();
                for (Joke joke : jokes) {
                    hotIds.add(joke.getFenravoIdValue());
                }
            }
            return toFenravoItems(jokes, isAd);
        });
    }

    @Override
    public Observable<Label> requestLabel(int id, UserInfo info) {
        // A null user means account id 0.
        int accountId = info == null ? 0 : Integer.valueOf(info.getAccountId()).intValue();
        return App.getInstance().getDataStore().loadLabel(accountId, id);
    }

    @Override
    public Label getLabel(int id, UserInfo info) {
        int accountId = info == null ? 0 : Integer.valueOf(info.getAccountId()).intValue();
        // Reads the label synchronously from the data store by label id alone.
        return App.getInstance().getDataStore().getLabel(id);
    }

    @Override
    public Observable<ServerResponse> requestLabelAction(int action, int accountId, int labelId) {
        Logger.d(String.format("sendLabelAction fenravoId %s , accountId %s , comment %s ", action, accountId, labelId));
        // Action 1 applies the label action; any other value reverts it.
        return action == 1 ? App.getInstance().getDataStore().applyLabelAction(accountId, labelId) : App.getInstance().getDataStore().revertLabelAction(accountId, labelId);
    }

    @Override
    public Observable<FenravoItem> requestRecommend(int accountId, int recommendId) {
        return App.getInstance().getDataStore().loadRecommend(accountId, recommendId).map(recommend -> {
            Logger.d("request recommend = " + recommend);
            // Emits null when the store returns no recommend entity, so subscribers must check for
            // it.
            return (recommend != null) ? new RecommendItem().bindRecommendEntity(recommend) : null;
        });
    }

    /**
     * Emits one list on each subscription and then completes. The pauses run on the subscribing
     * thread.
     */
    private Observable<List<FenravoItem>> mockItems() {
        return Observable.create((Observable.OnSubscribe<List<FenravoItem>>) subscriber -> {
            emitSampleItems(subscriber);
        });
    }

    private void emitSampleItems(Subscriber<? super List<FenravoItem>> subscriber) {
        List<FenravoItem> items = new ArrayList<>();
        // Ten sample items with a 100 ms pause each, about one second in all; an interrupt is
        // printed and the loop goes on.
        for (int idx = 0; idx < 10; ++idx) {
            items.add(FenravoItem.createSampleItem());
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        subscriber.onNext(items);
        subscriber.onCompleted();
    }
}
