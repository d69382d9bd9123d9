/*
 * Shows the account's messages in a pull-to-refresh list driven by a MessageContract presenter.
 * The fragment calls loadMessages or loadMessagesPage on the presenter, and the MessageView
 * callbacks showLoading, hideLoading, showNewMessages and showMoreMessages update the list and the
 * empty state. The id of the first message in each new batch is saved to preferences as
 * last_msg_id and sent back as the paging cursor. Loading needs a third-party login and a network
 * connection; without them the empty view shows a login or empty text. A clear button wipes the
 * list after confirmation and asks the presenter to mark messages read.
 */
package in.fenravo.ui.message;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.orhanobut.logger.Logger;
import com.zhy.changeskin.SkinManager;

import in.fenravo.R;
import in.fenravo.base.BaseFragment;
import in.fenravo.data.network.entity.Message2;
import in.fenravo.social.LoginDialog;
import in.fenravo.social.SocialManager2;
import in.fenravo.ui.home.FenravoItemAdapter;
import in.fenravo.utils.AppUtils;
import in.fenravo.utils.PrefsUtils;
import in.fenravo.widget.CustomLinearLayoutManager;

import java.util.List;

public class FenravoMessageFragment extends BaseFragment
    implements View.OnClickListener, MessageContract.MessageView {
  /**
   * Created in onCreate and told to drop its callbacks in onDestroy.
   */
  private MessageContract.Presenter presenter;
  private XRecyclerView recyclerView;
  private MessageAdapter adapter;
  private View loadingGroup;
  private TextView emptyView;
  private ImageView clearButton;
  /**
   * Paging cursor read from multi-process preferences and updated by showNewMessages; it is 0 when
   * nothing has been stored.
   */
  private int lastMsgId = 0;
  /**
   * Set in onCreateView from SocialManager2, and again in refreshAfterLogin from the fresh
   * UserInfo.
   */
  private int accountId;
  private CoordinatorLayout rootLayout;

  public FenravoMessageFragment() {
    Logger.d("");
  }

  public static FenravoMessageFragment newInstance() {
    return new FenravoMessageFragment();
  }

  @Override public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    presenter = new MessagePresenter(this, MessageModelImpl.getInstance());
  }

  @Override public void onDestroy() {
    presenter.clearCallbacks();
    super.onDestroy();
  }

  @Override public void onAttach(Context context) {
    super.onAttach(context);
  }

  @Override public View onCreateView(final LayoutInflater inflater, ViewGroup container,
      Bundle savedInstanceState) {
    // The inflated root is cached, so a later onCreateView returns the same view and the setup and
    // first load below run only once per fragment instance.
    if (rootLayout != null) return rootLayout;
    // Inflate the layout for this fragment
    rootLayout =
        (CoordinatorLayout) inflater.inflate(R.layout.fragment_message, container, false);
    AppBarLayout appBarLayout = (AppBarLayout) rootLayout.findViewById(R.id.fenravo_appbarLayout);
    // Night mode is read once here, and this code does not refresh these colors later.
    boolean night = SkinManager.getInstance().isNightMode();
    appBarLayout.setBackgroundColor(getResources().getColor(
        night ? R.color.toolbar_bg_night : R.color.toolbar_bg_day));

    View view = rootLayout.findViewById(R.id.message_container);
    view.setBackgroundColor(getResources().getColor(
        night ? R.color.base_page_bg_night : R.color.base_page_bg_day));

    Toolbar toolbar = (Toolbar) rootLayout.findViewById(R.id.fenravo_toolbar);
    toolbar.setTitle(R.string.tab_message);
    // The toolbar back arrow finishes the host activity directly, bypassing its onBackPressed, so
    // enter_mode has no effect on this path.
    toolbar.setNavigationOnClickListener(view1 -> getActivity().finish());

    clearButton = (ImageView) rootLayout.findViewById(R.id.message_clear);
    clearButton.setOnClickListener(this);
    recyclerView = (XRecyclerView) rootLayout.findViewById(R.id.message_recycle_view);

    CustomLinearLayoutManager layoutManager = new CustomLinearLayoutManager(getContext());
    recyclerView.setLayoutManager(layoutManager);
    adapter = new MessageAdapter(getActivity());
    recyclerView.setAdapter(adapter);
    recyclerView.addItemDecoration(
        new FenravoItemAdapter.ItemSpacingDecoration(AppUtils.dpToPx(getContext(), 2.0F)));
    // Load-more is off, so only pull-to-refresh reaches loadMessages through this listener.
    recyclerView.setLoadMoreEnabled(false);

    recyclerView.setLoadingListener(new XRecyclerView.LoadingListener() {
      @Override public void onRefresh() {
        // When offline, the refresh spinner is stopped at once instead of waiting for a response.
        if (isReady()) {
          loadMessages();
        } else {
          recyclerView.refreshComplete();
          FenravoMessageFragment.this.showNetworkUnavailable();
        }
      }

      @Override public void onLoadMore() {
        if (isReady()) {
          loadMessages();
        } else {
          recyclerView.refreshComplete();
          FenravoMessageFragment.this.showNetworkUnavailable();
        }
      }
    });
    loadingGroup = rootLayout.findViewById(R.id.message_loading_group);
    emptyView = (TextView) rootLayout.findViewById(R.id.message_list_empty);

    SocialManager2 socialManager = SocialManager2.getInstance();
    accountId = socialManager.getAccountId();

    // The cursor is read through the multi-process preference helper, so it persists across
    // launches; it defaults to 0 when never saved.
    lastMsgId = PrefsUtils.getIntMultiProcess(getContext(), "fenravo_prefs",
        "last_msg_id", 0);

    // Only a third-party login triggers the first load; otherwise the need-login text shows and a
    // LoginDialog opens.
    if (SocialManager2.getInstance().isThirdPartyLogin()) {
      presenter.loadMessages(accountId);
    } else {
      showEmptyState();
      new LoginDialog(getContext(), false).show();
    }

    return rootLayout;
  }

  @Override public void onResume() {
    super.onResume();
    // Cancels the message notifications each time the screen becomes visible.
    cancelNotifications();
  }

  @Override public void showLoading() {
    // The empty-state group is hidden while loading; hideLoading decides whether it comes back.
    loadingGroup.setVisibility(View.GONE);
    if (presenter != null) {
      recyclerView.reset();
      recyclerView.setVisibility(View.VISIBLE);
    }
    // The clear button stays hidden while the list is empty; hideLoading shows it again once
    // messages exist.
    if (adapter.getMessages().size() == 0) {
      clearButton.setVisibility(View.GONE);
    }
  }

  public void showEmptyState() {
    if (recyclerView != null) {
      recyclerView.loadMoreComplete();
      recyclerView.refreshComplete();
    }
    recyclerView.setVisibility(View.GONE);
    clearButton.setVisibility(View.GONE);
    loadingGroup.setVisibility(View.VISIBLE);
    // The text depends on login state, matching the empty branch of hideLoading.
    if (SocialManager2.getInstance().isThirdPartyLogin()) {
      emptyView.setText(R.string.fenravo_message_empty);
    } else {
      emptyView.setText(R.string.fenravo_need_login);
    }
  }

  @Override public void hideLoading() {
    recyclerView.loadMoreComplete();
    recyclerView.refreshComplete();
    // Visibility follows the adapter's content, so an empty result falls back to the same empty
    // state that showEmptyState builds.
    if (adapter.getMessages().size() > 0) {
      recyclerView.setVisibility(View.VISIBLE);
      clearButton.setVisibility(View.VISIBLE);
      loadingGroup.setVisibility(View.GONE);
    } else {
      recyclerView.setVisibility(View.GONE);
      clearButton.setVisibility(View.GONE);
      loadingGroup.setVisibility(View.VISIBLE);
      if (SocialManager2.getInstance().isThirdPartyLogin()) {
        emptyView.setText(R.string.fenravo_message_empty);
      } else {
        emptyView.setText(R.string.fenravo_need_login);
      }
    }
  }

  @Override public void showNewMessages(List<Message2> messages) {
    if (messages != null && messages.size() > 0) {
      adapter.prependMessages(messages);
      // The first message's id becomes the cursor; for example a batch with ids 42, 41 and 40 sets
      // lastMsgId to 42, which is also saved for later launches.
      lastMsgId = messages.get(0).getId();
      PrefsUtils.putIntMultiProcess(getContext(), "fenravo_prefs",
          "last_msg_id",
          lastMsgId);
      Logger.d((Object) ("putNetMessageItems mLastMsgId: " + lastMsgId));
    }
  }

  @Override public void showMoreMessages(List<Message2> messages) {
    if (messages != null && messages.size() > 0) {
      // Paged results are prepended too, and hideLoading then updates visibility.
      adapter.prependMessages(messages);
      hideLoading();
    }
    // Another page request follows in every case, still subject to the network and presenter
    // checks in loadMessages.
    loadMessages();
  }

  private void loadMessages() {
    Logger.d((Object) ("doRefresh mLastMsgId:" + lastMsgId));
    // Without a connection or a presenter the call does nothing.
    if (isReady() && presenter != null) {
      presenter.loadMessagesPage(accountId, lastMsgId);
    }
  }

  public void refreshAfterLogin() {
    SocialManager2 socialManager = SocialManager2.getInstance();
    // After login the id comes from the fresh UserInfo, and the stored cursor is read again before
    // reloading.
    accountId = socialManager.getUserInfo().getAccountId();

    lastMsgId = PrefsUtils.getIntMultiProcess(getContext(), "fenravo_prefs",
        "last_msg_id", 0);

    Logger.d((Object) ("refreshAfterLogin mAccountId:" + accountId + " mLastMsgId:" + lastMsgId));
    if (presenter != null) presenter.loadMessages(accountId);
  }

  /**
   * Readiness means network connectivity only; login state is checked elsewhere.
   */
  @Override public boolean isReady() {
    return AppUtils.isNetworkConnected(getContext());
  }

  @Override public void onCallbacksCleared() {
  }

  @Override public void showNetworkUnavailable() {
  }

  @Override public void onClick(View view) {
    if (view.getId() == R.id.message_clear) {
      showClearDialog();
    }
  }

  private void showClearDialog() {
    // Only the positive button clears the list; both buttons dismiss the dialog.
    AlertDialog dialog = new AlertDialog.Builder(getActivity()).setMessage(R.string.clear_tips)
        .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
          @Override public void onClick(DialogInterface dialog, int which) {
            clearMessages();
            dialog.dismiss();
          }
        })
        .setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
          @Override public void onClick(DialogInterface dialog, int which) {
            dialog.dismiss();
          }
        })
        .create();
    dialog.show();
  }

  private void clearMessages() {
    // The list is emptied locally first, then the presenter is asked to mark this account's
    // messages as read.
    adapter.clear();
    showEmptyState();
    presenter.markAsRead(accountId);
  }

  private void cancelNotifications() {
    NotificationManager notificationManager =
        (NotificationManager) getActivity().getSystemService(Context.NOTIFICATION_SERVICE);
    // Cancels notification ids 510 through 513, since i runs from 0 to 3 and 510 is added.
    for (int i = 0; i <= 3; i++) {
      notificationManager.cancel(i + 510);
    }
  }
}
