/*
 * Opens a single item from an inbound Facebook App Link. onCreate builds the views, then initData
 * reads the link's target URL and parses its fenravo_id query parameter; a positive id makes
 * loadItem fetch the item through HomeItemCache. The result arrives on the main thread, where
 * showItem adds a FenravoDetailFragment, reveals the comment bar and share button, and keeps the
 * item for the share dialog. Comments typed in the bar go to that fragment. Intents without an App
 * Link target go to FenravoUtils.launchFenravoUri or fall back to FenravoActivity, and back
 * navigation always starts FenravoActivity before this screen closes.
 */
package in.fenravo.ui.link;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.firebase.perf.metrics.AppStartTrace;

import in.fenravo.R;
import in.fenravo.base.BaseActivity;
import in.fenravo.bean.FenravoItem;
import in.fenravo.bean.UserInfo;
import in.fenravo.social.SocialManager2;
import in.fenravo.social.share.JokeShareDialog;
import in.fenravo.ui.detail.FenravoDetailFragment;
import in.fenravo.ui.home.HomeItemCache;
import in.fenravo.ui.home.FenravoActivity;
import in.fenravo.utils.FenravoUtils;
import in.fenravo.utils.SoftKeyboardFixer;
import in.fenravo.widget.FenravoDetailCommentBar;
import in.fenravo.widget.ProgressDialogHelper;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;

import bolts.AppLinks;

import com.orhanobut.logger.Logger;

/**
 * Facebook 来的单品
 */
public class FbLinksActivity extends BaseActivity implements View.OnClickListener {
  /**
   * Group around the comment bar; showItem makes it visible once an item with a displayable type
   * has loaded.
   */
  private View commentBarGroup;
  private FenravoDetailCommentBar commentBar;
  private ImageView shareButton;
  private CoordinatorLayout rootLayout;
  private TextView emptyView;
  /**
   * Set only in showItem and null until then, so a comment submitted before an item loads is
   * dropped.
   */
  private Fragment detailFragment;
  /**
   * Created on the first showLoading call and reused for later loads.
   */
  private ProgressDialogHelper progressView;
  /**
   * Item id parsed from the App Link; it stays 0 when the parameter is missing or unparsable, and
   * loadItem is then never called.
   */
  private int fenravoId;
  /**
   * Last loaded item, bound to the share dialog when the share button is clicked.
   */
  private FenravoItem item;

  @Override protected void onCreate(Bundle savedInstanceState) {
    // Passes this activity's onCreate to the Firebase Performance app start trace before
    // super.onCreate, matching the onStart and onResume overrides below.
    AppStartTrace.setLauncherActivityOnCreateTime("in.fenravo.ui.link.FbLinksActivity");
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_fb_links);
    // The keyboard fixer is attached only on API levels above KitKat.
    if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) SoftKeyboardFixer.attachTo(this);
    // Views must exist before initData, because loadItem calls showLoading, which touches
    // emptyView.
    initViews();
    initData();
  }

  private void initData() {
    // SocialManager2 is initialised first so that loadItem can read the current UserInfo from it.
    SocialManager2.getInstance().init(this);
    // Bolts returns the target URL carried by an App Link intent, or null when the intent is not
    // an App Link.
    final Uri targetUrl = AppLinks.getTargetUrlFromInboundIntent(this, getIntent());
    Logger.d((Object) ("initData targetUrl:" + targetUrl));
    if (targetUrl != null) {
      // Example: a target URL ending in ?fenravo_id=123 yields "123" and then fenravoId 123.
      String strId = targetUrl.getQueryParameter("fenravo_id");
      if (!TextUtils.isEmpty(strId)) {
        try {
          // A non-numeric id such as "abc" leaves fenravoId at 0, so no request is made.
          fenravoId = Integer.valueOf(strId);
        } catch (NumberFormatException nfe) {
          Logger.e(nfe, "");
        }
      }

      // A zero or negative id sends no request, and no loading indicator is shown.
      if (fenravoId > 0) {
        loadItem();
      }
    } else if (FenravoUtils.launchFenravoUri(this, getIntent().getData())) {
      finish();
    } else {
      // Otherwise the user is sent to FenravoActivity and this screen closes.
      startActivity(new Intent(this, FenravoActivity.class));
      finish();
    }
  }

  private void initViews() {
    rootLayout = (CoordinatorLayout) findViewById(R.id.fb_link_root);
    setSkinBars("statusbar_bg", "navigationbar_bg");
    setFitsSystemWindowsCompat(rootLayout);
    setViewPaddingForBars(rootLayout, true, false);

    Toolbar toolbar = (Toolbar) findViewById(R.id.fb_link_toolbar);
    toolbar.setTitle(R.string.detail_title);
    pauseVideo(toolbar);
    // Toolbar navigation goes through onBackPressed, so it also starts FenravoActivity.
    toolbar.setNavigationOnClickListener(view -> onBackPressed());

    shareButton = (ImageView) findViewById(R.id.toolbar_menu_share);
    shareButton.setOnClickListener(this);
    emptyView = (TextView) findViewById(R.id.fb_link_empty);
    commentBarGroup = findViewById(R.id.comment_bar_group);
    commentBar = (FenravoDetailCommentBar) findViewById(R.id.comment_bar_view);
    // Only submissions are handled; edit requests do nothing here.
    commentBar.setDetailCommentListener(new FenravoDetailCommentBar.DetailCommentListener() {
      @Override public void onEditRequested() {

      }

      @Override public void onCommentSubmit(String text) {
        // The instanceof check also rejects the null fragment before any item has loaded.
        if (detailFragment instanceof FenravoDetailFragment) {
          ((FenravoDetailFragment) detailFragment).postComment(text);
        }
      }
    });
    // comment bar is at the bottom of the screen, should set bottom padding for it.
    setViewPaddingForBars(commentBar, false, true);
  }

  private void showLoading() {
    emptyView.setVisibility(View.GONE);
    if (progressView == null) {
      progressView = new ProgressDialogHelper(this);
    }
    progressView.show();
  }

  /**
   * withItem true only dismisses the progress dialog; false also shows the "Load error" text.
   */
  private void showLoadError(boolean withItem) {
    if (!withItem) {
      emptyView.setText("Load error");
      emptyView.setVisibility(View.VISIBLE);
    }
    // The guard covers the case where no load has started, because the helper is created only in
    // showLoading.
    if (progressView != null) progressView.dismiss();
  }

  /**
   * Requests details for fenravoId and delivers the result on the main thread.
   */
  void loadItem() {
    showLoading();
    UserInfo userInfo = SocialManager2.getInstance().getUserInfo();
    HomeItemCache.getInstance()
        .requestItemDetail(userInfo, fenravoId)
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(new Subscriber() {
          @Override public void onNext(Object o) {
            // The raw Subscriber receives plain Objects, so each value is cast to FenravoItem.
            onItemReceived((FenravoItem) o);
          }

          @Override public void onCompleted() {
            unsubscribe();
          }

          @Override public void onError(Throwable e) {
            unsubscribe();
            Logger.d((Object) ("onError " + e.getLocalizedMessage()));
            // A failed request shows the error text as well as closing the progress dialog.
            showLoadError(false);
          }

          public void onItemReceived(FenravoItem fenravo) {
            Logger.d((Object) ("onNext fenravo: " + fenravo));
            if (fenravo != null) {
              showItem(fenravo);
            }
            // A null item shows the error text; a non-null item only closes the progress dialog.
            showLoadError(fenravo != null);
          }
        });
  }

  private void showItem(FenravoItem fenravo) {
    item = fenravo;
    // An item with fenravoType -1 is kept for sharing, but no fragment is added and the comment bar
    // and share button are not made visible.
    if (item.fenravoType != -1) {
      // An existing fragment in the container is reused, so a second delivery does not add another
      // copy.
      detailFragment = getSupportFragmentManager().findFragmentById(R.id.fragment_content);
      if (detailFragment == null) {
        detailFragment = FenravoDetailFragment.newInstance(-100, item);
        getSupportFragmentManager().beginTransaction()
            .add(R.id.fragment_content, detailFragment)
            .commit();
      }
      commentBarGroup.setVisibility(View.VISIBLE);
      shareButton.setVisibility(View.VISIBLE);
    }
  }

  /**
   * Focuses the comment input.
   */
  public void focusCommentInput() {
    commentBar.focusEditText();
  }

  /**
   * @param messageRes message res id
   * @param actionRes action res id
   * @param clickListener click listener
   */
  public void showSnackbar(int messageRes, int actionRes, View.OnClickListener clickListener) {
    Snackbar.make(rootLayout, messageRes, Snackbar.LENGTH_LONG)
        .setAction(actionRes, clickListener)
        .setActionTextColor(getResources().getColor(R.color.comment_share_color))
        .show();
  }

  /**
   * Hides the comment bar and the share button.
   */
  public void hideCommentBar() {
    // Only the bar itself is hidden; commentBarGroup keeps its visibility.
    commentBar.setVisibility(View.GONE);
    shareButton.setVisibility(View.GONE);
  }

  @Override public void onClick(View view) {
    switch (view.getId()) {
      case R.id.toolbar_menu_share:
        // The share button is made visible only in showItem after item is set, so the dialog gets
        // the loaded item.
        new JokeShareDialog.Builder(this).bindItem(item).build().show();
        break;
    }
  }

  @Override public void onBackPressed() {
    // FenravoActivity is started before the default back handling runs, so leaving a deep-linked
    // item always lands on the home activity.
    Intent intent = new Intent();
    intent.setClass(this, FenravoActivity.class);
    startActivity(intent);
    super.onBackPressed();
  }

  @Override protected void onResume() {
    AppStartTrace.setLauncherActivityOnResumeTime("in.fenravo.ui.link.FbLinksActivity");
    super.onResume();
  }

  @Override protected void onStart() {
    AppStartTrace.setLauncherActivityOnStartTime("in.fenravo.ui.link.FbLinksActivity");
    super.onStart();
  }
}
