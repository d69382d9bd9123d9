/*
 * Shows one item's detail page: the item's card, its comments, an optional ad and a load-more
 * status, all in a single RecyclerView driven by FenravoDetailAdapter. The item and tab come from
 * the arguments. A presenter, created in onCreate and cleared in onDestroy, loads comments page by
 * page and reports back through the DetailView methods. Row actions arrive through
 * itemActionListener and go to the presenter, to other screens or to the host activity, which is
 * checked by type for snackbars, the comment bar and page-selection callbacks. The fragment also
 * saves an item's media behind an age check and the storage permission, and hosts an inline
 * YouTube player as a child fragment.
 */
package in.fenravo.ui.detail;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.orhanobut.logger.Logger;

import in.fenravo.App;
import in.fenravo.R;
import in.fenravo.ad.FenravoADItem;
import in.fenravo.base.BaseActivity;
import in.fenravo.base.BaseFragment;
import in.fenravo.bean.FenravoComment;
import in.fenravo.bean.FenravoItem;
import in.fenravo.bean.UserInfo;
import in.fenravo.social.SocialManager2;
import in.fenravo.social.share.JokeShareDialog;
import in.fenravo.social.entities.ShareInfo;
import in.fenravo.ui.home.ShowFenravoCardActivty;
import in.fenravo.ui.link.FbLinksActivity;
import in.fenravo.ui.userCenter.UserCenterActivity;
import in.fenravo.ui.youtube.YoutubeVideoFragment;
import in.fenravo.utils.AppConstants;
import in.fenravo.utils.AppUtils;
import in.fenravo.utils.EventTracker;
import in.fenravo.utils.FenravoUtils;
import in.fenravo.utils.PrefsUtils;
import in.fenravo.utils.StatisticsHelper;
import in.fenravo.widget.CustomLinearLayoutManager;
import in.fenravo.widget.FenravoDetailCardLayout;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import pub.devrel.easypermissions.EasyPermissions;

public class FenravoDetailFragment extends BaseFragment implements DetailContract2.DetailView {
  private DetailContract2.DetailPresenter presenter;
  private View rootView;
  RecyclerView recyclerView;
  private TextView emptyText;
  /**
   * This is the next comment page to request. It starts at 1 and grows only after a non-empty page
   * arrives.
   */
  private int page = 1;
  FenravoDetailAdapter adapter;
  LinearLayoutManager layoutManager;
  /**
   * This stays -1 when the arguments carry no tab. The value -101 turns on the adapter's boolean
   * constructor flag.
   */
  private int fenravoTab = -1;
  FenravoItem fenravoItem;
  /**
   * Built in postComment and inserted only when the upload succeeds. onUploadResult gets only a
   * success flag, so the list shows this locally built copy.
   */
  private FenravoComment pendingComment = null;
  /**
   * Limits the network toast to once per fragment instance.
   */
  private boolean networkErrorShown = false;
  /**
   * Last fenravoId applied by updateCardLayout. Repeated ids are ignored, so a first call
   * with 0 does nothing.
   */
  private int cardFenravoId;

  /**
   * Inline player state. youtubeResId is the player's container id, or 0 when no player is open,
   * and the two views are the ones hidden while it plays and restored by closeYoutubeVideo.
   */
  private YoutubeVideoFragment youtubeFragment;
  private int youtubeResId;
  private View youtubeView;
  private View youtubeOldView;

  /**
   * Both values travel in the Bundle so the system can recreate the fragment. The keys must match
   * those read in loadFenravoItem.
   */
  public static FenravoDetailFragment newInstance(int tabId, FenravoItem item) {
    FenravoDetailFragment fragment = new FenravoDetailFragment();
    Bundle args = new Bundle();
    args.putParcelable("fenravo_item", item);
    args.putInt("fenravo_tab", tabId);
    fragment.setArguments(args);
    return fragment;
  }

  @Override public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    fenravoItem = loadFenravoItem(getArguments());
    // The presenter is wired to this view and to the shared model instance before onCreateView
    // calls start().
    if (presenter == null) {
      presenter = new DetailPresenterImpl2();
      presenter.addListener(this);
      presenter.addTask(DetailModelImpl2.getInstance());
    }
    // Registered here and removed in onDestroy. Only an FenravoDetailActivity host delivers page
    // selections.
    if (getActivity() instanceof FenravoDetailActivity) {
      ((FenravoDetailActivity) getActivity()).addPageListener(activityListener);
    }
  }

  FenravoItem loadFenravoItem(Bundle args) {
    // If args is null, the field keeps its current value, which is null on first creation, so the
    // exception below fires.
    if (args != null) {
      fenravoTab = args.getInt("fenravo_tab", -1);
      fenravoItem = args.getParcelable("fenravo_item");
    }
    Logger.d("getFenravoItemFromArguments fenravoTab:" + fenravoTab);
    if (fenravoItem == null) throw new IllegalStateException("injoyitem is null fenravoTab" + fenravoTab);
    return fenravoItem;
  }

  @Override public View onCreateView(LayoutInflater inflater, ViewGroup container,
      Bundle savedInstanceState) {
    // The view is built once and then reused, so the adapter and the comments it holds survive
    // view recreation.
    if (rootView != null) return rootView;
    rootView = inflater.inflate(R.layout.fenravo_detail_fragment, container, false);
    recyclerView = (RecyclerView) rootView.findViewById(R.id.recycler_view);
    adapter = new FenravoDetailAdapter(itemActionListener, fenravoItem, fenravoTab == -101);
    layoutManager = new CustomLinearLayoutManager(getContext());
    layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
    recyclerView.setAdapter(adapter);
    recyclerView.setLayoutManager(layoutManager);
    recyclerView.addItemDecoration(
        new FenravoDetailAdapter.CommentSpacingDecoration(AppUtils.dpToPx(2.0F)));
    emptyText = (TextView) rootView.findViewById(R.id.empty_text);
    if (presenter != null) {
      // Status -3 is set before start(), and showComments replaces it with -2 when the first page
      // arrives.
      adapter.setLoadMoreStatus(-3);
      presenter.start();
    }
    AppUtils.countFenravoView(getContext(), fenravoItem);
    return rootView;
  }

  @Override public void onDestroy() {
    // Callbacks are cleared first so that no presenter result reaches the fragment during
    // teardown.
    if (presenter != null) presenter.clearCallbacks();
    if (adapter != null) {
      FenravoADItem adItem = adapter.getAdItem();
      // Only an ad that was actually loaded is passed to the ad manager for destruction.
      if (adItem != null && adItem.getAd() != null) {
        App.getInstance().getAdManager().destroyAd(adItem.getAd());
      }
    }
    if (getActivity() instanceof FenravoDetailActivity) {
      ((FenravoDetailActivity) getActivity()).removePageListener(activityListener);
    }
    presenter = null;
    super.onDestroy();
  }

  @Override public void onActivityResult(int requestCode, int resultCode, Intent data) {
    Logger.i("onActivityResult, requestCode:" + requestCode
        + ", resultCode:" + resultCode);
    if (resultCode == Activity.RESULT_OK) {
      switch (requestCode) {
        // Request code 10 comes from onUserClick.
        case 10:
          if (adapter != null) {
            adapter.notifyDataSetChanged();
          }
          break;
        case 11:
          if (data != null) {
            // Request 11 comes from onCommentClick and carries the updated like and reply counts.
            // A missing or zero comment_id leaves the list unchanged.
            int commentId = data.getIntExtra("comment_id", 0);
            int commentUpCount = data.getIntExtra("comment_like_count", 0);
            int replyCount = data.getIntExtra("reply_count", 0);
            if (commentId != 0) {
              adapter.updateCommentState(commentId, commentUpCount, replyCount);
            }
          }
          break;
      }
    } else {
      // Non-OK results go to the base class. OK results with any other request code are ignored.
      super.onActivityResult(requestCode, resultCode, data);
    }
  }

  @Override public void showComments(List<FenravoComment> comments) {
    // Snapshot of the comment count. If it changes while the page is applied, the stored count is
    // refreshed.
    int preCommentCount = fenravoItem.commentCount;
    if (adapter != null) {
      adapter.setLoadMoreStatus(-2);
      if (!comments.isEmpty()) {
        page++; // not empty,then load next page next time.
      }
      // A page shorter than 10 ends paging. For example, 10 comments advance the page and keep
      // load-more on, 4 comments advance it and turn load-more off, and 0 comments leave the page
      // unchanged and turn it off.
      if (comments.size() < getPageSize()) { // now the last page has been loaded.
        adapter.setHasMore(false);
        adapter.notifyDataSetChanged();
      }
      adapter.appendComments(comments);
    }
    if (preCommentCount != fenravoItem.commentCount) {
      presenter.updateCommentCountInDb();
    }
  }

  @Override public void showAd(FenravoADItem adItem) {
    if (adapter != null) {
      adapter.setAdItem(adItem);
    }
  }

  @Override public FenravoItem getFenravoItem() {
    return fenravoItem;
  }

  @Override public int getPage() {
    return page;
  }

  @Override public int getPageSize() {
    return 10;
  }

  @Override public FenravoComment getComment() {
    return adapter != null ? adapter.getLastComment() : null;
  }

  @Override public void onUploadResult(boolean isSuccess) {
    int stringId = isSuccess ? R.string.detail_comment_success
        : R.string.detail_comment_failed;
    // Only these two host types get the snackbar with a share action, and other hosts show
    // nothing.
    if (getActivity() instanceof FenravoDetailActivity) {
      ((FenravoDetailActivity) getActivity()).showSnackbar(stringId, R.string.share_content,
          shareClickListener);
    } else if (getActivity() instanceof FbLinksActivity) {
      ((FbLinksActivity) getActivity()).showSnackbar(stringId, R.string.share_content,
          shareClickListener);
    }
    if (isSuccess && adapter != null) {
      adapter.insertComment(pendingComment);
      // Child 0 is the card only while the list is scrolled to the top. Otherwise the instanceof
      // check skips the count update.
      View cardV = recyclerView.getChildAt(0);
      if (cardV != null && cardV instanceof FenravoDetailCardLayout) {
        ((FenravoDetailCardLayout) cardV).updateActionCounts(fenravoItem);
      }
      // The stored counter is read here. At values 2 and 5 the share guide is shown and the next
      // value is stored.
      int comments_num = PrefsUtils.getInt(getActivity(),
          "fenravo_prefs", "comments_num", 0);
      Logger.d("showUploadCommentResult commentNum:" + comments_num);
      if (comments_num < 6) {
        if (comments_num == 2 || comments_num == 5) {
          new ShareGuideDialog(getActivity(), fenravoItem).show();
          PrefsUtils.putInt(getActivity(), "fenravo_prefs",
              "comments_num",(comments_num + 1));
        }
      }
    }
  }

  @Override public void onActionResult(boolean isSuccess) {
    // The vote state is reset to -1 whatever isSuccess is, and then the list redraws.
    fenravoItem.setVoteState(-1);
    if (adapter != null) adapter.notifyDataSetChanged();
  }

  @Override public void showNetworkError() {
    // The toast shows only while the fragment is visible to the user, and only the first time.
    if (!networkErrorShown && getUserVisibleHint()) {
      Toast.makeText(getContext(),
          R.string.network_unable,
          Toast.LENGTH_SHORT).show();
      networkErrorShown = true;
    }
  }

  @Override public boolean isReady() {
    // Readiness here means network connectivity alone.
    return AppUtils.isNetworkConnected(getContext());
  }

  @Override public void onCallbacksCleared() {

  }

  /**
   * Requires onCreateView to have run, because it uses recyclerView and emptyText directly.
   */
  public void showEmptyView() {
    if (getActivity() instanceof FenravoDetailActivity) {
      ((FenravoDetailActivity) getActivity()).hideCommentBar();
    } else if (getActivity() instanceof FbLinksActivity) {
      ((FbLinksActivity) getActivity()).hideCommentBar();
    }
    recyclerView.setVisibility(View.GONE);
    emptyText.setVisibility(View.VISIBLE);
  }

  public void postComment(String comment) {
    // Items with status -1 cannot be commented on.
    if (fenravoItem == null || fenravoItem.status == -1) {
      Logger.w("can't comment! FENRAVO_ITEM_STATUS_REJECTED");
      return;
    }
    if (presenter != null) {
      pendingComment = new FenravoComment();
      pendingComment.comment = comment;
      UserInfo userInfo = SocialManager2.getInstance().getUserInfoOrFetch(getContext());
      pendingComment.accountId = userInfo.getAccountId();
      pendingComment.nickName = userInfo.getNickName();
      pendingComment.avatarUrl = userInfo.getUserImage();
      // The display time uses the same format as reply rows and is taken at posting time.
      SimpleDateFormat format = new SimpleDateFormat("HH:mm dd/MM/yyyy");
      Date date = new Date(System.currentTimeMillis());
      pendingComment.displayTime = format.format(date);
      // The result comes back through onUploadResult, which inserts pendingComment on success.
      presenter.uploadComment(comment);
      EventTracker.logComment(fenravoItem.fenravoId);
    }
  }

  public void postUserAction(int action) {
    Logger.d("postUserAction userAction:" + action);
    if (presenter != null) {
      presenter.postUserAction(action);
    } else {
    fenravoItem.setVoteState(-1);
    adapter.notifyDataSetChanged();
    }
  }

  public void postCommentAction(FenravoComment commentItem, int action) {
    if (presenter != null) {
      presenter.postCommentAction(commentItem, action);
    }
  }

  public void showShareDialog(View view) {
    new JokeShareDialog.Builder((Activity) getContext())
        .bindItem(fenravoItem)
        .build().show();
  }

  void loadComments() {
    if (presenter != null)  presenter.loadComments();
  }

  public boolean updateCardLayout(int fenravoId) {
    // Skipped before the view exists, or when this id is already applied.
    if (recyclerView == null || fenravoId == cardFenravoId) return false;
    // The card is found by id inside the list, so only while its row is laid out. For example,
    // with cardFenravoId 0, onSelected(42) with the card visible calls updateState(42) and returns
    // true, and a second onSelected(42) returns false.
    FenravoDetailCardLayout cardV = (FenravoDetailCardLayout) recyclerView.findViewById(R.id.fenravo_detail_card);
    // Items without a server id (fenravoId <= 0) keep their card state.
    if (cardV != null && fenravoItem.fenravoId > 0) {
      cardV.updateState(fenravoId);
      cardFenravoId = fenravoId;
      return true;
    }
    return false;
  }

  /**
   * Turns adapter row actions into presenter calls, screen launches or host activity calls.
   */
  DetailListener itemActionListener = new DetailListener() {
    @Override public void onItemAction(int position, FenravoItem item, int action) {
      postUserAction(action);
    }

    @Override public void onItemSaveClick(FenravoItem item) {
        saveFenravo(item);
    }

    @Override public void onItemMediaClick(int position, FenravoItem item, View v, Rect rect) {
      ShowFenravoCardActivty.startWithPoster(getActivity(), item, v, rect);
    }

    @Override public void onItemImageClick(FenravoItem item, int position, View imageView) {
      ShowFenravoCardActivty.startWithIndex(getContext(), item, position, -106);
    }

    @Override public void onCommentAction(FenravoComment comment, int action) {
      postCommentAction(comment, action);
    }

    @Override public void onLoadMoreComments() {
      loadComments();
    }

    @Override public void onCommentButtonClick() {
      if (getActivity() instanceof FenravoDetailActivity) {
        ((FenravoDetailActivity) getActivity()).focusCommentInput();
      } else if (getActivity() instanceof FbLinksActivity) {
        ((FbLinksActivity) getActivity()).focusCommentInput();
      }
    }

    @Override public void onUserClick(int accountId, String nickName, String avatarUrl) {
      UserCenterActivity.startForResult(FenravoDetailFragment.this,
          10, accountId, nickName, avatarUrl, false);
    }

    @Override public void onYoutubeClick(int resId, FenravoItem item, View v, View oldView) {
      final String youtubeId = item.mediaUrl.substring("https://youtu.be/".length());
      Logger.d("onYoutubePlayerClick youtubeId:" + youtubeId
          + " resId:" + resId + " youtubeOldResId:" + youtubeResId);
      // Any open player is closed first, so only one plays at a time. v and oldView are hidden so
      // the player added into resId shows in their place.
      closeYoutubeVideo(true);
      v.setVisibility(View.GONE);
      oldView.setVisibility(View.GONE);
      youtubeFragment = YoutubeVideoFragment.newInstance();
      getChildFragmentManager().beginTransaction().add(
          resId, youtubeFragment).commit();
      youtubeFragment.setVideoId(youtubeId);
      // Pausing closes the player entirely and brings back the hidden views.
      youtubeFragment.setPauseListener(new YoutubeVideoFragment.PauseListener() {
        @Override public void onPlayerPaused() {
          closeYoutubeVideo(true);
        }
      });
      youtubeResId = resId;
      youtubeView = v;
      youtubeOldView = oldView;
    }

    @Override public void onCommentClick(FenravoComment comment) {
      CommentDetailActivity.startForResultWithComment(FenravoDetailFragment.this,
          comment, fenravoItem, 11);
    }
  };

  private SelectionCallback activityListener = new SelectionCallback() {
    // The host activity calls this when a page is selected. Only ids that differ from the last
    // applied one change the card.
    @Override public void onSelected(int fenravoId) {
      updateCardLayout(fenravoId);
    }
  };

  private View.OnClickListener shareClickListener = new View.OnClickListener() {
    @Override public void onClick(View v) {
      showShareDialog(v);
    }
  };

  // Returns true when saving has to wait for, or is blocked by, the age check.
  private boolean checkAgeRestriction(FenravoItem item) {
    // Only items carrying an age-18 label need the age check.
    if (!FenravoUtils.containsAge18Label(item.labelList)) return false;
    // Age 0 asks the user. Yes stores 1 and calls saveFenravo again, which now passes, and No
    // stores 0, so the question comes back next time. Age 1 allows the save, and any other value
    // logs and blocks it.
    int age = SocialManager2.getInstance().getUserAge(getContext());
    if (age == 0) {
      new AlertDialog.Builder(getContext())
          .setMessage(R.string.age_ask)
          .setPositiveButton(R.string.yes, (dialog, which) -> {
            SocialManager2.getInstance().setUserAge(getContext(), 1);
            saveFenravo(item);
          })
          .setNegativeButton(R.string.no, (dialog, which) -> {
            SocialManager2.getInstance().setUserAge(getContext(), 0);
          })
          .create().show();
    } else if (age == 1) {
      return false;
    } else {
      Logger.e("reviewContent bad! not age 18. ");
    }
    // Also true while the dialog is open. The Yes button re-enters saveFenravo on its own.
    return true;
  }

  /**
   * Rejected items (status -1) and items blocked by the age check are skipped. Without the storage
   * permission, share info is cached on the activity and the permission is requested with code
   * 101.
   */
  public void saveFenravo(FenravoItem item) {
    if (item.status != -1
        && !checkAgeRestriction(item)) {
      if (EasyPermissions.hasPermissions(getActivity(), AppConstants.storagePermissions)) {
        ViewGroup coordinatorV = ((BaseActivity) getActivity()).getContentView();
        Logger.d("saveFenravo fenravoItem:" + item);
        switch (item.fenravoType) {
          case 1:

            ClipboardManager clipboard = (ClipboardManager)
                getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
            ClipData clip = ClipData.newPlainText(null, item.summary);
            clipboard.setPrimaryClip(clip);
            Toast.makeText(getContext(), R.string.joke_copied, Toast.LENGTH_SHORT).show();
            break;
          case 2:
            AppUtils.savePhoto(coordinatorV, item.mediaUrl, item.fenravoId);
            break;
          case 3:
            AppUtils.saveGif(coordinatorV, item.mediaUrlExcludingBpg, item.fenravoId);
            break;
          case 5:
            AppUtils.saveVideo(coordinatorV, item.mediaUrlExcludingBpg, item.fenravoId);
            break;
          case 7:
          case 8:
          case 10:
            // mediaUrlExcludingBpg is a comma-separated list here, and only its first URL is saved.
            // The ".gif" suffix picks the saver: "a.gif,b.jpg" saves a.gif as a GIF.
            String url = item.mediaUrlExcludingBpg.split(",")[0];
            if (url.endsWith(".gif")) {
              AppUtils.saveGif(coordinatorV, url, item.fenravoId);
            } else {
              AppUtils.savePhoto(coordinatorV, url, item.fenravoId);
            }
            break;
          // Other types save nothing, but the save is still tracked below.
          default:
            break;
        }
        // Tracked for every item that got past the permission check, including text copies and
        // unhandled types.
        StatisticsHelper.trackSaveMedia(getContext(), item.fenravoId);
      } else {
        Logger.d("saveFenravo request permission, mActivity:" + getActivity());
        ((BaseActivity) getActivity()).setPermissionCache(buildShareInfo(), 0);
        EasyPermissions.requestPermissions(getActivity(), getResources().getString(R.string.permisison_request_msg), 101, AppConstants.storagePermissions);
      }
    }
  }

  /**
   * Built from this fragment's fenravoItem, not from the item passed to saveFenravo.
   */
  private ShareInfo buildShareInfo() {
    ShareInfo shareInfo = new ShareInfo();
    shareInfo.setFenravoID(fenravoItem.fenravoId);
    shareInfo.setContent(fenravoItem.summary);
    // Multi-photo types hold comma-separated lists, so only the first preview URL and the first
    // media URL are shared.
    if (AppConstants.isMultiPhotoType(fenravoItem.fenravoType)) {
      shareInfo.setImageUrl(fenravoItem.previewUrlExcludingBpg.split(",")[0]);
      shareInfo.setSaveImageUrl(fenravoItem.mediaUrlExcludingBpg.split(",")[0]);
    } else {
      shareInfo.setImageUrl(fenravoItem.previewUrlExcludingBpg);
      shareInfo.setSaveImageUrl(fenravoItem.mediaUrlExcludingBpg);
    }
    shareInfo.setFenravoType(fenravoItem.fenravoType);
    shareInfo.setTitle(fenravoItem.title);
    shareInfo.setUrl(fenravoItem.shareUrl);
    shareInfo.setLabels(fenravoItem.labelList);
    shareInfo.setAuthorId(fenravoItem.authorId);
    return shareInfo;
  }

  private void closeYoutubeVideo(boolean remove) {
    // Does nothing when no player is open. With remove false, the views are restored but the child
    // fragment is left in place; every call in this class passes true.
    if (youtubeResId != 0) {
      if (remove) {
        Fragment temp = getChildFragmentManager().findFragmentById(youtubeResId);
        if (temp != null) {
          try {
            getChildFragmentManager().beginTransaction().remove(temp).commit();
          } catch (Exception ex) {
            Logger.e("Exception: " + ex);
          }
        }
      }
      youtubeView.setVisibility(View.VISIBLE);
      youtubeOldView.setVisibility(View.VISIBLE);
      youtubeResId = 0;
      youtubeFragment = null;
    }
  }

  public void pauseYoutubeVideo() {
    if (youtubeFragment != null) {
      youtubeFragment.pausePlayer();
    }
  }

  /**
   * Returns true only when it took the player out of fullscreen. An open player that is not
   * fullscreen gives false.
   */
  public boolean closeYoutubeIfShowing() {
    if (youtubeFragment != null && youtubeFragment.isFullscreen()) {
      youtubeFragment.setFullscreen(false);
      return true;
    }
    return false;
  }
}
