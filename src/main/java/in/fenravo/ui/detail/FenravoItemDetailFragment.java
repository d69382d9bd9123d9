/*
 * Opens the detail page from an item id alone: the item comes from the shared HomeItemCache rather
 * than from the arguments. When the cached copy has no server id, the full item is requested over
 * the network after the base view is built. A usable response replaces the item, rebuilds the
 * adapter, starts comment loading and sends author info to the host activity, while an error or an
 * unusable response shows the empty view. The request subscription is released in onDestroyView.
 */
package in.fenravo.ui.detail;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.orhanobut.logger.Logger;

import in.fenravo.bean.FenravoItem;
import in.fenravo.bean.UserInfo;
import in.fenravo.social.SocialManager2;
import in.fenravo.ui.home.HomeItemCache;
import in.fenravo.utils.AppUtils;

import rx.Subscriber;
import rx.Subscription;

import java.util.concurrent.TimeUnit;

public class FenravoItemDetailFragment extends FenravoDetailFragment {
  int fenravoId = 0;
  boolean needLoad = false;
  Subscription detailSubscription;

  public static FenravoItemDetailFragment newInstance(int fenravoId) {
    FenravoItemDetailFragment fragment = new FenravoItemDetailFragment();
    Bundle args = new Bundle();
    args.putInt("fenravo_id", fenravoId);
    fragment.setArguments(args);
    return fragment;
  }

  /**
   * fenravo_tab is never read here, so the base fenravoTab stays -1 and the adapter flag is false.
   */
  @Override FenravoItem loadFenravoItem(Bundle args) {
    if (args != null) {
      fenravoId = args.getInt("fenravo_id", 0);
    }
    FenravoItem item = HomeItemCache.getInstance().findItemById(fenravoId);
    Logger.d("getFenravoItemFromArguments fenravoItem:" + item);
    if (item == null) throw new IllegalStateException("injoyitem is null id" + fenravoId);
    // A cached item without a server id still has to be fetched.
    if (item.fenravoId <= 0) {
      needLoad = true;
    } else {
      needLoad = false;
    }
    return item;
  }

  @Override public View onCreateView(LayoutInflater inflater, ViewGroup container,
      Bundle savedInstanceState) {
    View v = super.onCreateView(inflater, container, savedInstanceState);
    // The fetch happens only when needed and online. When offline, the cached item stays on screen
    // with no retry in this class.
    if (needLoad && AppUtils.isNetworkConnected(getContext())) {
      loadFenravoItemDetail();
    }
    return v;
  }

  @Override public void onDestroyView() {
    // Unsubscribing stops results from reaching handleItem, which touches recyclerView, after the
    // view is gone.
    if (detailSubscription != null) detailSubscription.unsubscribe();
    super.onDestroyView();
  }

  void loadFenravoItemDetail() {
    UserInfo userInfo = SocialManager2.getInstance().getUserInfo();
    Logger.d("loadFenravoItemDetail fenravoId:" + fenravoId);
    // Results are moved to the main thread because handleItem updates views.
    detailSubscription = HomeItemCache.getInstance().requestItemDetail(userInfo, fenravoId)
        .delay(0L, TimeUnit.MILLISECONDS).observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
        .subscribe(new Subscriber() {
          @Override public void onNext(Object o) {
            handleItem((FenravoItem) o);
          }

          @Override public void onCompleted() {
            unsubscribe();
            Logger.d("onCompleted");
          }

          @Override public void onError(Throwable e) {
            showEmptyView();
            unsubscribe();
            Logger.d("onError " + e.getLocalizedMessage());
          }

          public void handleItem(FenravoItem item) {
            Logger.d("onNext  fenravo: " + item);
            // A result that arrives after the fragment has been detached is dropped.
            if (getActivity() == null) return;
            if (item != null && item.fenravoId > 0) {
              fenravoItem = item;
              // A new adapter is needed because the base one was built with the cached item.
              adapter = new FenravoDetailAdapter(itemActionListener, fenravoItem,
                  false);
              recyclerView.setAdapter(adapter);
              adapter.notifyDataSetChanged();
              loadComments();
              ((FenravoDetailActivity) getActivity()).updateAuthor(
                  fenravoItem.authorId, fenravoItem.authorIcon,
                  fenravoItem.authorName, fenravoItem.isAnonymous);
              // The id here is positive, so it replaces the initial 0 unless a page selection
              // already applied it.
              updateCardLayout(fenravoItem.fenravoId);
            } else {
              showEmptyView();
            }
          }
        });
  }
}
