/*
 * Shows one account's collected items in a paged XRecyclerView and serves as the view for
 * CollectionPresenterImpl, backed by the shared CollectionModelImpl. onAttach reads the account
 * and self-home arguments and builds a fresh presenter. onCreateView builds the list once and
 * either requests page 1 or shows a login prompt. page holds the next page to request:
 * appendFenravoItems moves it on only when a page arrives with items, and an empty page turns load
 * more off. In edit mode, selections gather in selectedItems, deleteSelectedItems sends them, and
 * removeLocalFenravoItems later updates the list and the count. The fragment also reports the
 * first visible item once scrolling settles, and hosts one inline YouTube child fragment,
 * replacing any earlier one.
 */
package in.fenravo.ui.userCollect;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.orhanobut.logger.Logger;

import in.fenravo.R;
import in.fenravo.base.BaseFragment;
import in.fenravo.bean.FenravoItem;
import in.fenravo.social.LoginDialog;
import in.fenravo.social.SocialManager2;
import in.fenravo.social.share.JokeShareDialog;
import in.fenravo.ui.detail.FenravoDetailActivity;
import in.fenravo.ui.home.ItemActionListener;
import in.fenravo.ui.home.ShowFenravoCardActivty;
import in.fenravo.ui.userCenter.UserCenterActivity;
import in.fenravo.ui.userCenter.UserCenterAdapter;
import in.fenravo.ui.userCenter.UserHomeFragment;
import in.fenravo.ui.youtube.YoutubeVideoFragment;
import in.fenravo.utils.AppUtils;
import in.fenravo.utils.EventTracker;
import in.fenravo.utils.StatisticsHelper;
import in.fenravo.widget.CustomLinearLayoutManager;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.concurrent.TimeUnit;

import rx.Subscriber;
import rx.Subscription;

public class UserCollectionFragment extends BaseFragment implements View.OnClickListener, ItemActionListener, UserCollectionContract.CollectionView{

    private View rootView;
    private UserCollectionAdapter adapter;
    private TextView collectNumText;
    private XRecyclerView recyclerView;
    private TextView emptyView;
    private View editHead;

    /**
     * The account whose collections are shown. It is also the key the detail screen gets for this
     * list.
     */
    private int authorId;
    private boolean selfHome;
    /**
     * Starts at -1 so the first scroll always counts as a change of position.
     */
    private int firstVisiblePosition = -1;
    private UserCollectionContract.CollectionPresenter presenter;
    /**
     * Set from outside through setCollectNum and reduced on local deletes. It is shown only on the
     * user's own page when it is above 0.
     */
    private int collectNum;
    private Subscription scrollSubscription;
    private View editButton;
    /**
     * This same list object is passed to the presenter's delete, which removes these items before
     * onDeleteResult clears the list.
     */
    private List<FenravoItem> selectedItems = new ArrayList<>();
    /**
     * The next page to request, counting from 1.
     */
    private int page = 1;

    public UserCollectionFragment(){
        Logger.d("");
    }

    public static UserCollectionFragment newInstance(int accountId, boolean selfHome){
        UserCollectionFragment fragment = new UserCollectionFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("account_id", accountId);
        bundle.putBoolean("is_self_home", selfHome);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Arguments are read here so authorId and selfHome are set before onCreateView loads
        // anything.
        if(getArguments()!=null){
            authorId = getArguments().getInt("account_id");
            selfHome = getArguments().getBoolean("is_self_home", false);
        }
        // On a repeat attach, the old presenter is cleared so its pending results no longer reach
        // this fragment.
        if(presenter!=null){
            presenter.clearCallbacks();
        }
        presenter = new CollectionPresenterImpl(this, CollectionModelImpl.getInstance());
        Logger.d((Object) ("onAttach mAuthorId:" + authorId + " collectNum:" + collectNum));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Logger.d((Object) ("onCreateView rootView:" + rootView));
        // The view is built once and reused when the fragment's view is recreated. Returning early
        // skips setup and the first load.
        if(rootView!=null){
            return rootView;
        }
        rootView = inflater.inflate(R.layout.fragment_user_collection, container, false);
        emptyView = (TextView) rootView.findViewById(R.id.user_collection_empty);
        emptyView.setOnClickListener(this);
        editHead = rootView.findViewById(R.id.collection_edit_head);
        collectNumText = (TextView) rootView.findViewById(R.id.collection_num);
        updateCollectNumText();
        editButton = rootView.findViewById(R.id.edit_collection);
        editButton.setOnClickListener(this);

        if(com.zhy.changeskin.SkinManager.getInstance().isNightMode()){
            editHead.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.base_page_bg_night));
        }
        recyclerView = (XRecyclerView) rootView.findViewById(R.id.collection_recycleview);
        recyclerView.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {

            }
            @Override
            public void onLoadMore() {
                Logger.d((Object) ("onLoadMore page:" + page));
                // Requests the current value of page, which appendFenravoItems advanced after the
                // previous page.
                if(isReady()){
                    if(presenter!=null) presenter.loadCollectItems(authorId, page, 10);
                }else {
                    recyclerView.loadMoreError(getString(R.string.network_unable));
                    UserCollectionFragment.this.onNetworkUnavailable();
                }
            }
        });
        applyBarPadding(recyclerView, false, true);
        final CustomLinearLayoutManager layoutManager = new CustomLinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);
        adapter = new UserCollectionAdapter();
        adapter.setItemListener(this);
        recyclerView.setAdapter(adapter);
        recyclerView.addItemDecoration(new UserCenterAdapter.SpacingDecoration(getResources()
                .getDimensionPixelSize(R.dimen.fenravo_item_empty_spacing)));
        recyclerView.setPullRefreshEnabled(false);
        // With no item view cache and no pooled views for types 3 and 5, cards of those types are
        // always newly created and never reused.
        recyclerView.setItemViewCacheSize(0);
        recyclerView.getRecycledViewPool().setMaxRecycledViews(3, 0);
        recyclerView.getRecycledViewPool().setMaxRecycledViews(5, 0);
        recyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                int firstPosition = layoutManager.findFirstVisibleItemPosition();
                // Reacts only when the first visible position changes, so small scrolls within one
                // item schedule nothing.
                if(firstVisiblePosition!=firstPosition && firstPosition>=0){
                    firstVisiblePosition = firstPosition;
                    // Cancels the earlier pending report. For example, scrolling past positions 2,
                    // 3 and 4 within 1.5s reports only 4.
                    if(scrollSubscription!=null && !scrollSubscription.isUnsubscribed()){
                        scrollSubscription.unsubscribe();
                    }
                    // report the first visible item once scrolling has settled for 1.5s
                    scrollSubscription = rx.Observable.just("scroll").delay(1500L, TimeUnit.MILLISECONDS)
                        .subscribeOn(rx.schedulers.Schedulers.io())
                        .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                        .subscribe(new Subscriber() {
                            @Override
                            public void onCompleted() {
                                unsubscribe();
                            }

                            @Override
                            public void onError(Throwable e) {
                                unsubscribe();
                            }

                            @Override
                            public void onNext(Object o) {
                                trackVisibleItem((String) o);
                            }
                            public void trackVisibleItem(String scroll){
                                // Reads firstVisiblePosition when the timer fires, not when it was
                                // scheduled.
                                FenravoItem item = adapter.getItem(firstVisiblePosition);
                                // getContext is null once the fragment is detached, and the report
                                // is then skipped.
                                if(item!=null && getContext()!=null){
                                    AppUtils.countFenravoView(getContext(), item);
                                    EventTracker.logView(item.fenravoId);
                                }
                            }
                        });

                }
            }
        });

        // On the user's own page without a third-party login, a login prompt is shown instead of
        // loading.
        if(selfHome && !SocialManager2.getInstance().isThirdPartyLogin()){
            showEmpty();
        }else{
            presenter.loadCollectItems(authorId, page, 10);
        }
        return rootView;
    }

    /**
     * Switches to another account and starts again from page 1, with load more on again. The
     * presenter clears that account's cache, and the first page that arrives replaces the list.
     * Nothing happens before onAttach has created a presenter.
     */
    public void reloadCollectItems(int accountId){
        Logger.d((Object) ("reloadCollectItems accountId:" + accountId));
        if(presenter!=null){
            authorId = accountId;
            page = 1;
            if(recyclerView!=null){
                recyclerView.setNoMore(false);
                recyclerView.setLoadMoreEnabled(true);
            }
            presenter.loadCollectItems(authorId, page, 10); // reset data
        }
    }

    public void setCollectNum(int count){
        collectNum = count;
        updateCollectNumText();
    }

    private void updateCollectNumText(){
        Logger.d((Object) ("updateCollectNumText collectNum:" + collectNum));
        // The label changes only on the user's own page and only with a positive count.
        if(selfHome && collectNum>0){
            String text = String.format(getResources().getString(R.string.collect_num), collectNum);
            collectNumText.setText(text);
        }
    }

    @Override
    public void showLoading() {
        // Hides the edit header and the empty message and resets the list's loading state. The
        // items already shown stay.
        editHead.setVisibility(View.GONE);
        recyclerView.reset();
        emptyView.setVisibility(View.GONE);
    }

    @Override
    public void showEmpty() {
        if(emptyView!=null){
            editHead.setVisibility(View.GONE);
            recyclerView.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
            if(selfHome && !SocialManager2.getInstance().isThirdPartyLogin()){
                emptyView.setText(R.string.no_login);
            }else{
                emptyView.setText(R.string.no_collections);
            }
        }
    }

    @Override
    public void showLoadResult() {
        Logger.d((Object) "showLoadResult");
        if(adapter.getItemCount()>0){
            recyclerView.refreshComplete();
            recyclerView.setVisibility(View.VISIBLE);
            // The edit header appears only when the list belongs to the logged-in user.
            if(authorId == SocialManager2.getInstance().getUserInfo().getAccountId()){
                editHead.setVisibility(View.VISIBLE);
            }
            emptyView.setVisibility(View.GONE);
        }else{
            recyclerView.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void appendFenravoItems(List<FenravoItem> items, int count) {
        Logger.d((Object) ("putPullUpFenravoItems joysSize:" + count));
        if(recyclerView !=null){
            // Called in every case so the footer spinner stops, even when the page is empty.
            recyclerView.loadMoreComplete();
            if(items.size()>0){
                // Page 1 replaces the list. After a reload, the old items are cleared, the new
                // ones are added and page becomes 2.
                if(page==1){
                    adapter.clearItems();
                }
                page++;
                adapter.addItems(items);
            }else{
                // An empty page marks the end. Only reloadCollectItems turns load more on again.
                recyclerView.setNoMore(true);
                recyclerView.setLoadMoreEnabled(false);
            }
        }
    }

    @Override
    public void onDeleteResult(boolean success) {
        Toast.makeText(getContext(), success ? R.string.delete_success : R.string.delete_fail, Toast.LENGTH_SHORT).show();
        // The selection is cleared after either outcome. On success the presenter has already
        // removed these items.
        selectedItems.clear();
    }

    @Override
    public void onActionResult(FenravoItem item, int action, boolean isSuccess) {
        // Only a failed action 0 or 1 resets the vote state to -1.
        if(!isSuccess && (action == 1 || action == 0)){
            item.setVoteState(-1);
            if(adapter!=null) adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void removeLocalFenravoItems(List<FenravoItem> items) {
        Logger.d((Object) ("removeLocalFenravoItems size:" + items.size()));
        // Example: with collectNum 25 and all 10 loaded items deleted, the adapter is empty and 25
        // > 10, so the count becomes 15 and page 1 is loaded again. With collectNum 10, the same
        // delete shows the empty message.
        if(items.size()>0){
            adapter.removeItems(items);
            if(adapter.getItemCount()==0){ // empty items
                if(collectNum>items.size()){
                    collectNum -= items.size();
                    updateCollectNumText();
                    page = 1;
                    reloadItems();
                }else{
                    showEmpty();
                }
            }else{
                collectNum -= items.size();
                updateCollectNumText();
            }
        }
    }

    /**
     * Loads whatever page holds, which callers set to 1 first.
     */
    private void reloadItems(){
        if(isReady()){
            if(presenter!=null){
                showLoading();
                presenter.loadCollectItems(authorId, page, 10); // reset data
            }
        }else{
            onNetworkUnavailable();
        }
    }

    @Override
    public void onCallbacksCleared() {

    }

    @Override
    public void onNetworkUnavailable() {
        Toast.makeText(getContext(), R.string.network_unable, Toast.LENGTH_SHORT).show();
    }

    @Override
    public boolean isReady() {
        // Ready means only that the network is connected.
        return AppUtils.isNetworkConnected(getContext());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.edit_collection:
                // Requires the parent fragment to be a UserHomeFragment, which shows the edit bar.
                // Any other parent throws on the cast.
                adapter.setEditMode(true);
                ((UserHomeFragment)getParentFragment()).setEditBarVisible(true);
                break;
            case R.id.user_collection_empty:
                // Tapping the empty message opens login only when that message is the login
                // prompt.
                if(selfHome && !SocialManager2.getInstance().isThirdPartyLogin()){
                    LoginDialog dialog = new LoginDialog(getContext(), false);
                    dialog.show();
                }
                break;
        }
    }

    public boolean isEditMode(){
        // Reports false before onCreateView has created the adapter.
        return adapter != null && adapter.isEditMode();
    }

    /**
     * Returns true once a delete request has been sent. The list and count change only later,
     * through removeLocalFenravoItems, after a successful response. Edit mode ends at once either
     * way.
     */
    public boolean deleteSelectedItems(){
        boolean success = false;
        if(selectedItems.size()>0){
            presenter.deleteFenravoItems(selectedItems, authorId);
            adapter.setEditMode(false);
            success = true;
        }else{
            Toast.makeText(getContext(), R.string.no_item, Toast.LENGTH_SHORT).show();
        }
        return success;
    }
    public void exitEditMode(){
        // Drops the selection without sending any request.
        selectedItems.clear();
        adapter.setEditMode(false);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 10 comes from both onItemOpen and onAuthorClick. With data, the list is
        // redrawn only when the collection tab code is returned. Without data, it is redrawn on
        // RESULT_OK.
        if(10 == requestCode && data!=null){
            int tab = data.getIntExtra("fenravo_tab", -1);
            Logger.d((Object) ("onActivityResult tab:" + tab));
            // -105 marks the collection tab
            if(tab==-105){
                int position = data.getIntExtra("fenravo_index", -1);
                if(position>=0){

                }
                if(adapter!=null) adapter.notifyDataSetChanged();
            }
        }else if(10 == requestCode && Activity.RESULT_OK == resultCode){
            if(adapter!=null) adapter.notifyDataSetChanged();
        }else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onItemOpen(int position, FenravoItem item, boolean openComment) {
        Hashtable params = new Hashtable();
        StatisticsHelper.trackDetailPage(getContext(), item.fenravoId);
        // Stops any playing video before the detail screen opens.
        fm.jiecao.jcvideoplayer_lib.JCVideoPlayer.releaseAllVideos();
        Logger.d((Object) ("onFenravoItemClick mAuthorId:" + authorId + " position:" + position));
        Intent intent = new Intent(getContext(), FenravoDetailActivity.class);
        intent.putExtra("fenravo_tab", -105);
        intent.putExtra("fenravo_tab_item", authorId); // 收藏列表，以authorID为主键
        intent.putExtra("fenravo_index", position);
        startActivityForResult(intent, 10);
    }

    @Override
    public void onItemAction(int position, FenravoItem item, int type) {
        if(presenter!=null){
            // The card changes its state itself. Only a failure comes back, through
            // onActionResult.
            presenter.postItemAction(item, type);
        }
    }

    @Override
    public void onItemReview(int position, FenravoItem item, int reviewAction) {
    }

    @Override
    public void onEnterFullscreen() {

    }

    @Override
    public void onQuitFullscreen() {

    }

    @Override
    public void onItemShareClick(View view, int position, FenravoItem item) {
        JokeShareDialog dialog = new JokeShareDialog.Builder((Activity) getContext())
                .bindItem(item)
                .build();
        dialog.show();
    }

    @Override
    public void onItemMediaClick(int position, FenravoItem item, View view, Rect globalVisibleRect) {
        ShowFenravoCardActivty.startWithPoster(getActivity(), item, view, globalVisibleRect);
    }

    @Override
    public void onItemImageClick(FenravoItem item, int position, View imageView) {
        ShowFenravoCardActivty.startWithIndex(getContext(), item, position, -105);
    }

    @Override
    public void onItemSelectChanged(FenravoItem item, boolean isDislike) {
        Logger.d((Object) ("onEditItemSelect isSelect:" + isDislike +" fenravoId:" + item.fenravoId));
        // isDislike true adds the item to the selection and false removes it.
        if(isDislike){
            // Keeps selectedItems free of duplicates. contains and remove rely on FenravoItem
            // equality.
            if(!selectedItems.contains(item)){
                selectedItems.add(item);
            }
        }else{
            if(selectedItems.contains(item)){
                selectedItems.remove(item);
            }
        }
    }

    @Override
    public void onItemRemoved(FenravoItem item) {
        // Removes the item from the list only. The count and the model's cache are left as they
        // are.
        if(adapter!=null) adapter.removeItem(item);
    }

    @Override
    public void onAuthorClick(int accountId, String userName, String userIcon) {
        UserCenterActivity.startForResult(this, 10, accountId, userName, userIcon, false);
    }

    @Override
    public void onYoutubeClick(int position, FenravoItem item, View itemView, View posterView){
        // The video id is the rest of mediaUrl after the fixed short-link prefix, cut by the
        // prefix's length.
        String id = item.mediaUrl.substring("https://youtu.be/".length());
        // Removes any earlier player and shows its card again before this one starts.
        removeYoutubeFragment(true);
        // The card and poster are hidden while the player fills the container.
        // removeYoutubeFragment shows them again.
        itemView.setVisibility(View.GONE);
        posterView.setVisibility(View.GONE);
        youtubeFragment = YoutubeVideoFragment.newInstance();
        // position is the card's YouTube container id (View.generateViewId, never 0), and
        // removeYoutubeFragment later looks the fragment up by the same id.
        this.getChildFragmentManager().beginTransaction().add(position, youtubeFragment).commit();
        youtubeFragment.setVideoId(id);
        youtubeFragment.setPauseListener(new YoutubeVideoFragment.PauseListener() {
            @Override
            public void onPlayerPaused() {
                removeYoutubeFragment(true);
            }
        });
        // Kept so removeYoutubeFragment can find the fragment by container id and restore these
        // two views.
        youtubeContainerId = position;
        youtubeView = itemView;
        youtubeRoot = posterView;
    }

    @Override
    public void onYoutubeDetached(){
        // The player is kept while in fullscreen, even though its card has been detached from the
        // list.
        if(youtubeFragment ==null || !youtubeFragment.isFullscreen()){
            removeYoutubeFragment(true);
        }
    }
    private int youtubeContainerId;
    private YoutubeVideoFragment youtubeFragment;
    private View youtubeView;
    private View youtubeRoot;
    private void removeYoutubeFragment(boolean destroy){
        // 0 means no player is showing, so a repeat call does nothing.
        if(youtubeContainerId!=0){
            // With destroy false, only the views and fields are reset and the child fragment is
            // left in place.
            if(destroy){
                Fragment fragment = this.getChildFragmentManager().findFragmentById(youtubeContainerId);
                if(fragment!=null){
                    this.getChildFragmentManager().beginTransaction().remove(fragment).commit();
                }
            }
            youtubeView.setVisibility(View.VISIBLE);
            youtubeRoot.setVisibility(View.VISIBLE);
            youtubeContainerId = 0;
            youtubeFragment = null;
        }
    }

    public void pauseVideo(){
        if(youtubeFragment!=null){
            youtubeFragment.pausePlayer();
        }
    }

    /**
     * Returns true only when it actually left fullscreen, so the caller can tell whether anything
     * changed.
     */
    public boolean exitYoutubeFullscreen(){
        boolean slided = false;
        if(youtubeFragment!=null && youtubeFragment.isFullscreen()){
            youtubeFragment.setFullscreen(false);
            slided = true;
        }
        return slided;
    }

}
