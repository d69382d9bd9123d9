/*
 * Shows one label's page: a collapsing header with its image, description and counts, and a
 * two-tab pager whose fragments list the label's items. onCreate resolves the label from the
 * intent, then builds the views, fills the tabs and draws the header through updateLabel. The page
 * fragments also call updateLabel when fresh label data arrives. Follow and join clicks toggle the
 * label's status locally, pass the new status to the visible page fragment and restyle the tapped
 * button. The app-bar offset listener tracks headerState, so header and join-button visibility
 * change only when that state changes.
 */
package in.fenravo.ui.label;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.orhanobut.logger.Logger;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.perf.metrics.AppStartTrace;

import fm.jiecao.jcvideoplayer_lib.JCVideoPlayer;

import in.fenravo.R;
import in.fenravo.base.BaseActivity;
import in.fenravo.data.network.entity.Label;
import in.fenravo.data.network.entity.Tab;
import in.fenravo.social.LoginDialog;
import in.fenravo.social.SocialManager2;
import in.fenravo.ui.contribute.ContributeActivity;
import in.fenravo.ui.explore.FenravoLabelListFragment;
import in.fenravo.utils.AppUtils;
import in.fenravo.utils.EventTracker;
import in.fenravo.utils.ImageLoader;
import in.fenravo.utils.SoftKeyboardFixer;
import in.fenravo.utils.StatisticsHelper;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.Subscriber;

public class FenravoLabelDetailActivity extends BaseActivity implements View.OnClickListener, ImageLoader.ImageCallback {

  private AppBarLayout appBar;
  private View labelLayout;
  private TextView joinView;
  private TextView titleView;
  private ImageView labelImage;
  private TextView descriptionView;
  private TextView postsView;
  private TextView joinedView;
  private TextView followView;
  private View contentRefresh;

  private TabLayout tabs;
  private ViewPager viewPager;
  private TabPagerAdapter pagerAdapter;

  private Label label;
  /**
   * Starts as null, so the first offset callback always applies its visibility changes, whichever
   * of the three states it lands in.
   */
  private State headerState;

  public enum State {
    COLLAPSED, EXPANDED, IDLE
  }

  @Override public void onCreate(Bundle savedInstanceState) {
    AppStartTrace.setLauncherActivityOnCreateTime("in.fenravo.ui.label.FenravoLabelDetailActivity");
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_lable_detail_fenravo);

    // Strictly above KitKat, so API 19 and lower never attach the keyboard fixer.
    if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
      SoftKeyboardFixer.attachTo(this);
    }

    // init label
    label = getIntent().getParcelableExtra("fenravo_label");
    // Without a Parcelable label, the activity falls back to the "label_id" extra. A missing or
    // non-positive id ends the activity at once. A positive id yields a Label with an empty name,
    // which FenravoBeautyFragment's loadData treats as incomplete and loads from the stored copy.
    if (label == null) {
      int labelId = getIntent().getIntExtra("label_id", 0);
      if (labelId <= 0) {
        Logger.e("start Label detail fail!  bad label");
        finish();
        return;
      } else {
        label = new Label(labelId, "");
      }
    }

    // Order matters here. initViews creates the views and pagerAdapter, which initTabs fills
    // and updateLabel writes into.
    initViews();
    initTabs();
    logLabelClick(label.getLabelId());
    updateLabel(label);

    // An empty name falls back to the numeric id for the view event. For example, id 42 with name
    // "" logs "42".
    EventTracker.logViewLabel(label.getLabelName().isEmpty() ? String.valueOf(label.getLabelId()) : label.getLabelName());

    Logger.i("FenravoLabelDetailActivity, labelId:" + label.getLabelId());
  }

  private void initViews() {
    setSkinBars("statusbar_bg", "navigationbar_bg");
    setStatusBarColor(getResources().getColor(android.R.color.transparent));
    Toolbar toolbar = findViewById(R.id.toolbar);
    toolbar.setNavigationOnClickListener(v -> onBackPressed());

    appBar = (AppBarLayout) findViewById(R.id.fenravo_appbarLayout);
    // verticalOffset is 0 when the bar is fully expanded and reaches minus the total scroll range
    // when it is fully collapsed. With a range of 300, an offset of -300 counts as collapsed and
    // -120 counts as idle. Only the collapsed state hides the header and shows the join button,
    // and it shows that button only for a label whose status is 0.
    appBar.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
      @Override public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
        if (verticalOffset == 0) { // Expanded
          if (headerState != State.EXPANDED) {
            labelLayout.setVisibility(View.VISIBLE);
            joinView.setVisibility(View.GONE);
          }
          headerState = State.EXPANDED;
        } else if (Math.abs(verticalOffset) >= appBarLayout.getTotalScrollRange()) {
          // Collapsed
          if (headerState != State.COLLAPSED) {
            if (label.getStatus() == 0) {
              joinView.setVisibility(View.VISIBLE);
            } else {
              joinView.setVisibility(View.GONE);
            }
            labelLayout.setVisibility(View.INVISIBLE);
          }
          headerState = State.COLLAPSED;
        } else {
          // Idle
          if (headerState != State.IDLE) {
            labelLayout.setVisibility(View.VISIBLE);
            joinView.setVisibility(View.GONE);
          }
          headerState = State.IDLE;
        }
      }
    });

    labelLayout = findViewById(R.id.label_layout);
    titleView = (TextView) findViewById(R.id.toolbar_title);
    joinView = (TextView) findViewById(R.id.toolbar_label_join);
    joinView.setOnClickListener(this);

    labelImage = (ImageView) findViewById(R.id.label_image);
    descriptionView = (TextView) findViewById(R.id.label_description);
    postsView = (TextView) findViewById(R.id.label_posts);
    joinedView = (TextView) findViewById(R.id.label_joined);
    followView = (TextView) findViewById(R.id.label_follow);
    findViewById(R.id.label_edit).setOnClickListener(this);

    contentRefresh = findViewById(R.id.content_refresh);
    contentRefresh.setOnClickListener(v -> refreshCurrentPage());

    // When a navigation bar is present, the refresh button's bottom margin is raised by the bar's
    // height.
    if (AppUtils.getNavigationBarHeight() > 0) {
      CoordinatorLayout.LayoutParams lp = (CoordinatorLayout.LayoutParams) contentRefresh.getLayoutParams();
      lp.bottomMargin = AppUtils.getNavigationBarHeight();
    }

    tabs = (TabLayout)findViewById(R.id.fenravo_tabs);
    viewPager = (ViewPager) findViewById(R.id.content_fenravo_pager);
    pagerAdapter = new TabPagerAdapter(getSupportFragmentManager());
    viewPager.setAdapter(pagerAdapter);
    viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
      @Override public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}

      // Each page switch reapplies the fits-system-windows handling to the content view.
      @Override public void onPageSelected(int position) {
        BaseActivity.setFitsSystemWindowsCompat(getContentView());
      }

      @Override public void onPageScrollStateChanged(int state) {}
    });
    tabs.setupWithViewPager(viewPager);
  }

  /**
   * Two tabs, ids -101 and -109, show the same label, and the pager opens on the second one.
   */
  private void initTabs() {
    List<Tab> data = new ArrayList<>();
    Tab tab1 = new Tab(-101, getResources().getString(R.string.tab_label_new));
    Tab tab2 = new Tab(-109, getResources().getString(R.string.tab_label_hot));
    data.add(tab1);
    data.add(tab2);
    pagerAdapter.setData(label, data);
    viewPager.setCurrentItem(1);
  }

  /**
   * Without an image, the follow button is hidden and the header gets the flat default color. With
   * an image, it loads asynchronously through ImageLoader, and onImageReady later blurs it into
   * the header background.
   */
  public void updateLabel(Label label) {
    this.label = label;
    titleView.setText(label.getLabelName());

    Logger.d("updateLabel getLabelImage:" + label.getLabelImage());
    if (TextUtils.isEmpty(label.getLabelImage())) {
      followView.setVisibility(View.GONE);
      appBar.setBackgroundColor(getResources().getColor(R.color.default_header_bg_color));
    } else {
      labelImage.setVisibility(View.VISIBLE);
      followView.setVisibility(View.VISIBLE);
      ImageLoader.loadBitmap(this, labelImage, label.getLabelImage(), this, R.drawable.ic_author_default);
      followView.setOnClickListener(this);
      FenravoLabelListFragment.updateFollowButton(this, followView, label.getStatus());
    }

    if (TextUtils.isEmpty(label.getLabelContent())) {
      descriptionView.setVisibility(View.GONE);
    } else {
      descriptionView.setVisibility(View.VISIBLE);
      descriptionView.setText(label.getLabelContent());
    }

    // Both count lines are hidden when getDetailCount is 0, whatever the subscription count.
    // Otherwise each line is colored from its first space to its end. For "12 posts", indexOf
    // gives 2, so " posts" is colored. Each formatted string must contain a space, because indexOf
    // returns -1 without one.
    if (label.getDetailCount() == 0) {
      postsView.setVisibility(View.GONE);
      joinedView.setVisibility(View.GONE);
    } else {
      int cp = getResources().getColor(R.color.colorPrimary);
      String postFormat = getResources().getString(R.string.label_joks_post);
      String postHint = String.format(postFormat, label.getDetailCount());
      SpannableString postSpan = new SpannableString(postHint);
      ForegroundColorSpan postSpanColor = new ForegroundColorSpan(cp);
      postSpan.setSpan(postSpanColor, postHint.indexOf(" "), postHint.length(),
          Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

      postsView.setVisibility(View.VISIBLE);
      postsView.setText(postSpan);

      String joinFormat = getResources().getString(R.string.label_joke_join);
      String joinHint = String.format(joinFormat, label.getSubscriptionCount());
      SpannableString joinSpan = new SpannableString(joinHint);
      joinSpan.setSpan(postSpanColor, joinHint.indexOf(" "), joinHint.length(),
          Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

      joinedView.setText(joinSpan);
      joinedView.setVisibility(View.VISIBLE);
    }
  }

  /**
   * Both follow buttons need a third-party login; without one, a login dialog opens and nothing
   * changes. The new status inverts the current one: 1 becomes 0 and any other value becomes 1. It
   * is sent to the visible page, which posts the action, then stored on the label and drawn only
   * on the button that was tapped.
   */
  @Override public void onClick(View v) {
    switch (v.getId()) {
      case R.id.toolbar_label_join:
      case R.id.label_follow:
        if (!SocialManager2.getInstance().isThirdPartyLogin()) {
          new LoginDialog(this, false).show();
          return;
        }

        int status = label.getStatus() == 1 ? 0 : 1;
        if (status == 1) {
          EventTracker.logJoinLabel(label.getLabelName());
        }

        // update page
        Fragment fragment = pagerAdapter.getItem(viewPager.getCurrentItem());
        if (fragment instanceof FenravoLableFragment) {
          ((FenravoLableFragment) fragment).loadPage(status);
        } else if (fragment instanceof FenravoBeautyFragment) {
          ((FenravoBeautyFragment) fragment).followLabel(status);
        }

        // update label
        label.setStatus(status);

        if (v.getId() == R.id.toolbar_label_join) {
          FenravoLabelListFragment.updateFollowButton(this, joinView, status);
        } else {
          FenravoLabelListFragment.updateFollowButton(this, followView, status);
        }
        break;
      // Editing also needs a login. The current label is passed to ContributeActivity as a
      // Parcelable.
      case R.id.label_edit:
        if (SocialManager2.getInstance().isThirdPartyLogin()) {
          Intent intent = new Intent(this, ContributeActivity.class);
          intent.putExtra("fenravo_label", label);
          startActivity(intent);
        } else {
          new LoginDialog(this, false).show();
        }
        break;
      default:
        break;
    }
  }

  /**
   * The Observable here only moves work to the main thread. just("") emits and completes on the
   * main scheduler, and onCompleted blurs the bitmap now held by labelImage onto the app bar. That
   * cast requires the drawable to be a BitmapDrawable. An error falls back to the default header
   * color.
   */
  @Override public void onImageReady(final Rect bounds, final Object bitmapInfo) {
    Observable.just("").observeOn(rx.android.schedulers.AndroidSchedulers.mainThread()).subscribe(new Subscriber() {
      @Override public void onCompleted() {
        Bitmap bitmap = ((BitmapDrawable) labelImage.getDrawable()).getBitmap();
        AppUtils.setBlurredBackground(appBar, bitmap);
      }

      @Override public void onError(Throwable e) {
        appBar.setBackgroundColor(getResources().getColor(R.color.default_header_bg_color));
      }

      @Override public void onNext(Object o) {}
    });
  }

  @Override
  public void onImageFailed() {
    // do nothing
  }

  @Override public void onBackPressed() {
    // When JCVideoPlayer.backPress() returns true, the back press is consumed without finishing.
    // An open Youtube player is closed first, and that press goes no further.
    if (!JCVideoPlayer.backPress()) {
      // try stop Youtube if need
      Fragment fragment = pagerAdapter.getItem(viewPager.getCurrentItem());
      if (fragment instanceof FenravoLableFragment) {
        if (((FenravoLableFragment) fragment).closeYoutubeIfOpen()) {
          return;
        }

        // Only a FenravoLableFragment page can set a result. When its label status changed,
        // RESULT_OK is returned with the label id under "fenravo_label", added to the launching
        // intent's extras.
        if (((FenravoLableFragment) fragment).hasLabelStatusChanged()) {
          Bundle bundle = new Bundle();
          bundle.putInt("fenravo_label", label.getLabelId());
          Logger.i("onBackPressed, RESULT_OK");
          setResult(Activity.RESULT_OK, getIntent().putExtras(bundle));
        }
      }
      super.onBackPressed();
    }
  }

  @Override protected void onResume() {
    AppStartTrace.setLauncherActivityOnResumeTime("in.fenravo.ui.label.FenravoLabelDetailActivity");
    super.onResume();
  }

  @Override protected void onStart() {
    AppStartTrace.setLauncherActivityOnStartTime("in.fenravo.ui.label.FenravoLabelDetailActivity");
    super.onStart();
  }

  /**
   * Logs a "label_click" Analytics event. The item name is the signed-in account id, and the
   * content type embeds the label id, as in "label 42".
   */
  void logLabelClick(int labelId) {
    FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);

    Bundle bundle = new Bundle();
    bundle.putString(FirebaseAnalytics.Param.ITEM_ID, "account");
    bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, String.valueOf(SocialManager2.getInstance().getAccountId()));
    bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "label " + labelId);
    mFirebaseAnalytics.logEvent("label_click", bundle);
  }

  /**
   * Asks the visible page to scroll to the top and refresh, whichever of the two fragment types it
   * is. The button then spins four times (one run plus three repeats) of 200 ms each, about 800 ms
   * in all, and the refresh is recorded for this label.
   */
  void refreshCurrentPage() {
    Logger.i("onclick, content_refesh, page:" + viewPager.getCurrentItem());
    Fragment fragment = pagerAdapter.getItem(viewPager.getCurrentItem());
    if (fragment instanceof FenravoLableFragment) {
      ((FenravoLableFragment) fragment).scrollToTopAndRefresh();
    } else if (fragment instanceof FenravoBeautyFragment) {
      ((FenravoBeautyFragment) fragment).scrollToTop();
    }

    RotateAnimation anim =
        new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
    anim.setDuration(200);
    anim.setRepeatCount(3);
    contentRefresh.startAnimation(anim);
    StatisticsHelper.trackHomeRefresh(this, label.getLabelId());
  }
}
