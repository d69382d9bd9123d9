/*
 * Shows items in a swipeable pager. Depending on the launch extras, it holds either one item
 * looked up by id or a list tab opened at an index. onCreate builds the views first and then reads
 * the intent. Selecting a page updates the toolbar author, hands the item id to the adapter,
 * notifies registered SelectionCallbacks, pauses video and reports scroll statistics. The bottom
 * comment bar sends submitted text to the adapter's current fragment. Back presses first close
 * embedded players, then either open the home activity or return the viewed index and tab to the
 * caller; ad slot "0401" is bound in onCreate and unbound in onDestroy.
 */
package in.fenravo.ui.detail;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.Snackbar;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.firebase.perf.metrics.AppStartTrace;
import com.orhanobut.logger.Logger;

import in.fenravo.R;
import in.fenravo.ad.AdBinder;
import in.fenravo.base.BaseActivity;
import in.fenravo.bean.FenravoItem;
import in.fenravo.social.SocialManager2;
import in.fenravo.social.share.JokeShareDialog;
import in.fenravo.ui.home.FenravoActivity;
import in.fenravo.ui.userCenter.UserCenterActivity;
import in.fenravo.utils.EventTracker;
import in.fenravo.utils.ImageLoader;
import in.fenravo.utils.FenravoUtils;
import in.fenravo.utils.PrefsUtils;
import in.fenravo.utils.SoftKeyboardFixer;
import in.fenravo.utils.StatisticsHelper;
import in.fenravo.widget.FenravoDetailCommentBar;

import java.util.ArrayList;
import java.util.List;

/**
 * 笑话详情页面
 */
public class FenravoDetailActivity extends BaseActivity implements FenravoDetailCommentBar.DetailCommentListener {

  /**
   * Taken from the "enter_mode" extra. Modes 1, 2 and 3 load a single item, and mode 1 also
   * changes what back does.
   */
  private int enterMode;
  /**
   * Compared with currentPosition in onPageSelected so that selecting the entry page is not
   * reported as a scroll.
   */
  private int fenravoIndex = 0;//在list中的位置
  /**
   * Stays -1 when the extra is absent. The value -110 together with item type 5 triggers
   * setPositionState in initData.
   */
  private int fenravoTab = -1;
  private int fenravoTabItem = 0;
  /**
   * Stays -1 until the first onPageSelected. A -1 previous position makes the reported back id 0.
   */
  private int currentPosition = -1;
  /**
   * Set only for non-anonymous items. The icon click opens the user center only when this is
   * positive.
   */
  private int authorId;
  private int fenravoId;
  private CoordinatorLayout rootLayout;
  private ViewPager contentPager;
  private DetailPagerAdapter pagerAdapter;
  private ImageView authorIcon;
  private TextView authorNameView;
  private String authorName;
  private String authorAvatarUrl;
  private ImageView menuView;

  private FenravoDetailCommentBar commentBar;
  /**
   * Comes from "fenravo_comment_btn". When true, selecting an item with zero comments focuses the
   * comment input.
   */
  private boolean showCommentOnEnter = false;

  /**
   * Created lazily by addPageListener and stays null until the first registration.
   */
  private List<SelectionCallback> pageListeners;

  private Activity activity;

  /**
   * Puts only the mode and id in the intent, so initData falls back to index 0, tab -1 and no
   * comment focus.
   */
  public static void start(Context context, int mode, int fenravoId) {
    Intent intent = new Intent(context, FenravoDetailActivity.class);
    intent.putExtra("enter_mode", mode);
    intent.putExtra("fenravo_id", fenravoId);
    context.startActivity(intent);
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    // Reports this activity's onCreate time to Firebase Performance's start trace. onStart and
    // onResume report their times the same way before calling super.
    AppStartTrace.setLauncherActivityOnCreateTime("in.fenravo.ui.detail.FenravoDetailActivity");
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_fenravo_detail);

    // The keyboard fixer is attached only on releases newer than KitKat.
    if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) SoftKeyboardFixer.attachTo(this);

    activity = this;
    // initViews must run before initData. initData only uses pagerAdapter and contentPager when
    // they are non-null, so swapping the order would silently skip loading and positioning.
    initViews();
    initData();
    AdBinder.getInstance(this).bind("0401", 1);
  }

  private void initViews() {
    rootLayout = (CoordinatorLayout)findViewById(R.id.fenravo_detail_root);
    //set bg
    setSkinBars("statusbar_bg", "navigationbar_bg");
    setFitsSystemWindowsCompat(rootLayout);
    setViewPaddingForBars(rootLayout, true, false);
    findViewById(R.id.toolbar_back).setOnClickListener(view -> onBackPressed());
    //toolbar text
    authorIcon = (ImageView)findViewById(R.id.author_icon);
    // The lambda reads authorId, authorName and authorAvatarUrl when clicked, so it always opens
    // the author most recently set by updateAuthor.
    authorIcon.setOnClickListener(view -> {
      if (authorId > 0)
        UserCenterActivity.start(this, authorId, authorName, authorAvatarUrl, false);
    });
    authorNameView = (TextView)findViewById(R.id.author_name);
    // menu
    menuView = (ImageView)findViewById(R.id.toolbar_menu);
    menuView.setOnClickListener(view -> showShareMenu());
    //content
    contentPager = (ViewPager)findViewById(R.id.content_fenravo_detail_pager);
    pagerAdapter = new DetailPagerAdapter(getSupportFragmentManager());
    contentPager.setAdapter(pagerAdapter);
    contentPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
      @Override public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

      }

      @Override public void onPageSelected(int position) {
        // Clears any draft so that text typed for one item does not carry over to the next.
        if (commentBar != null) commentBar.clearInput();
        // The old position is saved before it is overwritten because the statistics call below
        // needs the previous item's id.
        int backPosition = currentPosition;
        currentPosition = position;
        FenravoItem item = pagerAdapter.getFenravoItem(position);
        Logger.d((Object) ("onPageSelected position:" + position + " fenravoId:" + item.fenravoId));
        updateAuthor(item.authorId, item.authorIcon, item.authorName, item.isAnonymous);
        pagerAdapter.setPendingFenravoId(item.fenravoId);
        if (pageListeners != null) {
          for (SelectionCallback listener : pageListeners) {
            listener.onSelected(item.fenravoId);
          }
        }
        // The keyboard opens automatically only when the user arrived via the comment button and
        // the item has no comments yet.
        if (item.commentCount == 0 && showCommentOnEnter) {
          commentBar.focusEditText();
        }
        BaseActivity.pauseVideo(getContentView());
        refreshCurrentFragment();
        // Example: entering at index 3, selecting page 3 reports nothing; swiping to 4 reports
        // item 4 with the id of item 3 as the back id.
        if (fenravoIndex != currentPosition) {
          int backId = backPosition != -1 ?
            pagerAdapter.getFenravoItem(backPosition).fenravoId : 0;
          StatisticsHelper.trackDetailScroll(getApplicationContext(), item.fenravoId, backId);
        }
      }

      @Override public void onPageScrollStateChanged(int state) {

      }
    });
    // bottom Bar
    commentBar = (FenravoDetailCommentBar)findViewById(R.id.fenravo_detail_comment_view);
    commentBar.setDetailCommentListener(this);
    setViewPaddingForBars(commentBar, false, true);
    findViewById(R.id.whatsapp_coin).setOnClickListener(view -> showWhatsappShare());
    // The guide shows while the "first_show_detail" preference reads true, which is also the
    // default when it is unset. It is a non-cancelable dialog.
    showGuideIfNeeded();
  }

  /**
   * For anonymous items only the icon is hidden; the name is still shown, and the previous
   * author's id, name and avatar are kept.
   */
  public void updateAuthor(int userId, String avatarUrl, String name, boolean isAnonymous) {
    Logger.d((Object) ("updateAuthor, isAnonymous:" + isAnonymous + " name:" + name));
    if (isAnonymous) {
      authorIcon.setVisibility(View.GONE);
    } else {
      authorId = userId;
      authorName = name;
      authorAvatarUrl = avatarUrl;
      ImageLoader.loadUserIcon(this, authorIcon, authorAvatarUrl, null);
      authorIcon.setVisibility(View.VISIBLE);
    }
    authorNameView.setText(name);
  }

  @Override protected void onDestroy() {
    super.onDestroy();
    AdBinder.getInstance(this).unbind("0401");
  }

  @Override public ViewGroup getContentView() {
    return rootLayout;
  }

  private void initData() {
    Intent intent = getIntent();
    if (intent != null) {
      enterMode = intent.getIntExtra("enter_mode", 0);
      fenravoId = intent.getIntExtra("fenravo_id", 0);
      fenravoIndex = intent.getIntExtra("fenravo_index", 0);
      fenravoTab = intent.getIntExtra("fenravo_tab", -1);
      fenravoTabItem = intent.getIntExtra("fenravo_tab_item", 0);
      showCommentOnEnter = intent.getBooleanExtra("fenravo_comment_btn", false);
    }
    // Stays 0 when the list lookup finds no item, so the view event is then logged with id 0.
    int curFenravoId = 0;
    SocialManager2.getInstance().init(this);
    Logger.i("initData, enterMode:" + enterMode + ", fenravoTab:" + fenravoTab
      + ", enterFenravoId:" + fenravoId + " fenravoIndex:" + fenravoIndex);
    // pagerAdapter is non-null only if initViews has already run.
    if (pagerAdapter != null) {
      // Modes 1, 2 and 3 show a single item by id. Any other mode loads the list for fenravoTab and
      // selects fenravoIndex.
      if (enterMode == 1
        || enterMode == 2
        || enterMode == 3) {
        pagerAdapter.showSingleItem(fenravoId);
        pagerAdapter.setPendingFenravoId(fenravoId);
        curFenravoId = fenravoId;
      } else {
        Logger.d((Object) ("setFenravoTab fenravoTabItem:" + fenravoTabItem));
        pagerAdapter.loadItems(fenravoTab, fenravoTabItem);
        FenravoItem item = pagerAdapter.getFenravoItem(fenravoIndex);
        if (item != null) {
          Logger.d((Object) ("init Data, fenravoTab:" + fenravoTab + " fenravoId:" + item.fenravoId));
          updateAuthor(item.authorId, item.authorIcon, item.authorName, item.isAnonymous);
          pagerAdapter.setPendingFenravoId(item.fenravoId);
          // Tab -110 combined with item type 5 marks that item's position state as true in the
          // adapter.
          if (fenravoTab == -110 && item.fenravoType == 5) {
            pagerAdapter.setPositionState(item.fenravoId, true);
          }
          curFenravoId = item.fenravoId;
        } else {
          Logger.w("init Data, not find fenravo!  index:" + fenravoIndex);
        }
      }
      // Notifying the adapter before setCurrentItem lets the pager see the loaded count.
      pagerAdapter.notifyDataSetChanged();
      EventTracker.logViewDetail(curFenravoId);
    }
    if (contentPager != null && pagerAdapter != null) {
      // Out-of-range indexes are ignored. For example, index 5 with 3 loaded items leaves the
      // pager on its current page.
      if (fenravoIndex < pagerAdapter.getCount()) {
        contentPager.setCurrentItem(fenravoIndex, true);
      }
    }
  }

  private void showGuideIfNeeded() {
    boolean needShow = PrefsUtils.getBoolean(this, "fenravo_prefs", "first_show_detail", true);
    if (needShow) {
      FenravoDetailGuideFragment fragment = new FenravoDetailGuideFragment();
      fragment.setShowsDialog(true);
      fragment.setCancelable(false);
      fragment.show(getSupportFragmentManager(), "detailGuide");
    }
  }

  /**
   * The text goes to the fragment currently shown and is dropped when the adapter has none.
   */
  @Override public void onCommentSubmit(String content) {
    FenravoDetailFragment fragment =
      (FenravoDetailFragment)pagerAdapter.getCurrentFragment();
    if (fragment != null) {
      fragment.postComment(content);
    }
  }

  /**
   * Edit requests from the comment bar need no action here.
   */
  @Override public void onEditRequested() {
  }

  public void focusCommentInput() {
    commentBar.focusEditText();
  }

  @Override protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
    super.onActivityResult(requestCode, resultCode, intent);
    // Results are forwarded to SocialManager2, which was initialized with this activity in
    // initData.
    SocialManager2.getInstance().onActivityResult(requestCode, resultCode, intent);
  }

  @Override protected void onPause() {
    super.onPause();
    // Hiding the keyboard on pause stops it from staying open over whatever screen comes next.
    commentBar.hideKeyboard();
  }

  /**
   * A press is used by the first handler that applies: an open YouTube view in the fragment, then
   * JCVideoPlayer's own back handling, and only then leaving the screen.
   */
  @Override public void onBackPressed() {
    FenravoDetailFragment curFragment =
      (FenravoDetailFragment)pagerAdapter.getCurrentFragment();
    if (curFragment == null || !curFragment.closeYoutubeIfShowing()) {
      if (!fm.jiecao.jcvideoplayer_lib.JCVideoPlayer.backPress()) {
        if (enterMode == 1) {
          // In mode 1, FenravoActivity is started only while the "open_main_activity" preference
          // is false, which is its default.
          boolean isOpenMain = PrefsUtils.getBoolean(this, "fenravo_prefs", "open_main_activity", false);
          if (!isOpenMain) {
            Intent intent = new Intent();
            intent.setClass(this, FenravoActivity.class);
            startActivity(intent);
          }
        } else {
          setResultForList();
        }
        super.onBackPressed();
      }
    }
  }

  /**
   * Uses the same "fenravo_index" and "fenravo_tab" keys as the incoming extras, so the list can
   * restore its position.
   */
  private void setResultForList() {
    Intent intent = new Intent();
    // Returns the page last viewed, not the entry index, so the list can scroll to where the user
    // stopped.
    intent.putExtra("fenravo_index", contentPager.getCurrentItem());
    intent.putExtra("fenravo_tab", fenravoTab);
    setResult(RESULT_OK, intent);
  }

  @Override protected void onResume() {
    AppStartTrace.setLauncherActivityOnResumeTime("in.fenravo.ui.detail.FenravoDetailActivity");
    super.onResume();
  }

  /**
   * Duplicates are not filtered, so a listener added twice is notified twice per selection.
   */
  public void addPageListener(SelectionCallback l) {
    if (pageListeners == null) pageListeners = new ArrayList<>();
    pageListeners.add(l);
  }

  public void removePageListener(SelectionCallback l) {
    // List.remove drops only the first matching registration.
    if (pageListeners != null) pageListeners.remove(l);
  }

  private void showShareMenu() {
    FenravoDetailFragment curFragment =
      (FenravoDetailFragment)pagerAdapter.getCurrentFragment();
    if (curFragment != null) {
      FenravoItem item = curFragment.getFenravoItem();
      // The share dialog is bound to the item of the fragment currently shown.
      new JokeShareDialog.Builder(this).bindItem(item).build().show();
    } else {
      Logger.e("onMenuClick error! curFragment null");
    }
  }

  private void showWhatsappShare() {
    FenravoDetailFragment curFragment =
      (FenravoDetailFragment)pagerAdapter.getCurrentFragment();
    if (curFragment != null) {
      // Shares the current item through FenravoUtils.shareItem with channel code 4. Nothing
      // happens when there is no current fragment.
      FenravoUtils.shareItem(this, curFragment.getFenravoItem(),
        4);
    }
  }

  public void showSnackbar(int text, int actionText, View.OnClickListener listener) {
    // The snackbar is anchored to the root CoordinatorLayout and stays for the long duration, with
    // its action text in the comment share color.
    Snackbar.make(rootLayout, text, Snackbar.LENGTH_LONG)
      .setAction(actionText, listener)
      .setActionTextColor(getResources().getColor(R.color.comment_share_color))
      .show();
  }

  public void hideCommentBar() {
    // The share menu is hidden together with the comment bar.
    commentBar.setVisibility(View.GONE);
    menuView.setVisibility(View.GONE);
  }

  private void refreshCurrentFragment() {
    // Only the adapter's previous fragment is touched: its YouTube playback is paused, and the
    // newly selected fragment is left as it is.
    FenravoDetailFragment backFragment =
      (FenravoDetailFragment)pagerAdapter.getPreviousFragment();
    if (backFragment != null) {
      backFragment.pauseYoutubeVideo();
    }
  }


  @Override protected void onStart() {
    AppStartTrace.setLauncherActivityOnStartTime("in.fenravo.ui.detail.FenravoDetailActivity");
    super.onStart();
  }
}
