/*
 * Renders one message row. bindMessageItem stores the message, applies day or night colors, loads
 * the avatar and sets the name and time, then uses the message type to choose among the content
 * text, the up icon and a right-hand area holding either a preview image or a colored summary. The
 * row's views keep whatever a previous bind left, so the up icon is reset before the type switch
 * and most branches set the visibility they depend on. Clicking the avatar opens either the item
 * detail or the sender's user center, depending on type and account id.
 */
package in.fenravo.ui.message;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.orhanobut.logger.Logger;

import com.zhy.changeskin.SkinManager;

import in.fenravo.R;
import in.fenravo.data.network.entity.Message2;
import in.fenravo.ui.detail.FenravoDetailActivity;
import in.fenravo.ui.userCenter.UserCenterActivity;
import in.fenravo.utils.AppUtils;
import in.fenravo.utils.ImageLoader;
import in.fenravo.widget.CircleImageView;

import java.text.SimpleDateFormat;
import java.util.Date;

public class MessageItemLayout extends RelativeLayout
    implements View.OnClickListener, MessageItemBinder {

  protected Context context;
  private CircleImageView userIcon;
  private TextView userName;
  private TextView messageTime;
  private ImageView previewImage;
  private FrameLayout rightArea;
  private TextView summaryView;
  private ImageView upIcon;
  private TextView contentView;
  private View itemView;
  private Message2 message;
  /**
   * Left margin from the inflated layout, captured once so that setMessageContent can restore it
   * after type 1 replaces it with 3dp.
   */
  private int contentLeftMargin;
  /**
   * Color resources picked by position for summary backgrounds; with five entries, the colors
   * repeat every five rows.
   */
  private int[] summaryBgColors = new int[] {
      R.color.summary_bg_color1, R.color.summary_bg_color2, R.color.summary_bg_color3,
      R.color.summary_bg_color4, R.color.summary_bg_color5
  };

  public MessageItemLayout(Context context) {
    // Each constructor chains down to the three-argument form, which inflates the row.
    this(context, null);
  }

  public MessageItemLayout(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public MessageItemLayout(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    this.context = context;
    initViews();
  }

  private void initViews() {
    // Existing children are removed before inflating, so the layout holds only one copy of the
    // row.
    removeAllViews();
    // With attachToRoot true, inflate returns the root, so itemView is this layout itself.
    itemView = LayoutInflater.from(getContext()).inflate(R.layout.message_item_layout_detail, this, true);
    userIcon = (CircleImageView) findViewById(R.id.user_icon);
    userIcon.setOnClickListener(this);
    userName = (TextView) findViewById(R.id.user_name);
    messageTime = (TextView) findViewById(R.id.message_time);
    previewImage = (ImageView) findViewById(R.id.message_preview_image);
    rightArea = (FrameLayout) findViewById(R.id.message_right_area);
    summaryView = (TextView) findViewById(R.id.message_summary);
    upIcon = (ImageView) findViewById(R.id.message_up);
    contentView = (TextView) findViewById(R.id.message_content);
    // Runs right after inflation, so the value is the XML margin before any bind changes it.
    contentLeftMargin = ((ViewGroup.MarginLayoutParams) contentView.getLayoutParams()).leftMargin;
  }

  /**
   * Called on every bind, so each row picks up the current night-mode setting.
   */
  public void applySkin() {
    boolean night = SkinManager.getInstance().isNightMode();
    itemView.setBackground(context.getResources().getDrawable(
        night ? R.drawable.base_list_item_bg_night : R.drawable.base_list_item_bg_day));
    userName.setTextColor(context.getResources().getColor(
        night ? R.color.author_name_text_night : R.color.author_name_text_day));
    messageTime.setTextColor(context.getResources().getColor(
        night ? R.color.card_title_text_night : R.color.card_title_text_day));

    contentView.setTextColor(context.getResources().getColor(
        night ? R.color.card_summary_text_night : R.color.card_summary_text_day));
  }

  @Override public void bindMessageItem(int position, Message2 message) {
    Logger.d((Object) ("bindMessageItem position:" + position + " message:" + message));
    // Kept for the avatar click handler, which reads the type, ids and nickname from it.
    this.message = message;
    applySkin();
    loadUserIcon(message);
    userName.setText(message.getNickname());
    showTime(message);
    // Reset first because only types 3 and 6 show the up icon.
    upIcon.setVisibility(GONE);
    // The message type decides which parts of the item are filled.
    switch (message.getMessageType()) {
      // Types 1, 4, 5, 7 and 11 show content and the right area; 2 and 8 show content and hide the
      // right area; 3 and 6 show the up icon instead of content; 9 and 10 set content only and
      // leave the right area as before; 4 and 5 also replace the name with the admin string. Any
      // other type changes nothing here.
      case 1:
        setMessageContent(message);
        showRightArea(message, position);
        break;
      case 2:
        setMessageContent(message);
        rightArea.setVisibility(View.GONE);
        break;
      case 3:
        upIcon.setVisibility(VISIBLE);
        contentView.setVisibility(GONE);
        showRightArea(message, position);
        break;
      case 4:
        userName.setText(R.string.admin);
        setMessageContent(message);
        showRightArea(message, position);
        break;
      case 5:
        userName.setText(R.string.admin);
        setMessageContent(message);
        showRightArea(message, position);
        break;
      case 6:
        upIcon.setVisibility(VISIBLE);
        contentView.setVisibility(GONE);
        showRightArea(message, position);
        break;
      case 7:
        setMessageContent(message);
        showRightArea(message, position);
        break;
      case 8:
        setMessageContent(message);
        rightArea.setVisibility(View.GONE);
        break;
      case 9:
      case 10:
        setMessageContent(message);
        break;
      case 11:
        setMessageContent(message);
        showRightArea(message, position);
        break;
    }
  }

  private void loadUserIcon(Message2 message) {
    String userIconUrl = null;

    // Prefers the newer image URL, falls back to the older one, and sets the launcher icon when
    // both are null or empty.
    if (!TextUtils.isEmpty(message.getUserImageNew())) {
      userIconUrl = message.getUserImageNew();
    } else {
      if (!TextUtils.isEmpty(message.getUserImage())) {
        userIconUrl = message.getUserImage();
      }
    }
    Logger.d((Object) ("properUserIcon userIconUrl:" + userIconUrl));

    if (userIconUrl != null) {
      ImageLoader.loadBitmap(context, userIcon, userIconUrl, null, R.mipmap.ic_launcher);
    } else {
      userIcon.setImageResource(R.mipmap.ic_launcher);
    }
  }

  private void showTime(Message2 message) {
    // A new formatter is made on each call, using the default locale and time zone; for example
    // 14:05 on 7 March shows as "14:05 07/03", without a year.
    SimpleDateFormat formatter = new SimpleDateFormat("HH:mm dd/MM");
    // The Date constructor treats getCreateTime as epoch milliseconds.
    String s = formatter.format(new Date(message.getCreateTime()));
    messageTime.setText(s);
  }

  private void showRightArea(Message2 message, int position) {
    rightArea.setVisibility(VISIBLE);
    // From bindMessageItem, only types 6 and 7 reach the joke branch, because type 8 hides the
    // area without calling this method.
    switch (message.getMessageType()) {
      case 6:
      case 7:
      case 8:
        showJokeSummary(message, position);
        break;
      default:
        showPreviewOrSummary(message, position);
    }
  }

  private void showJokeSummary(Message2 message, int position) {
    // Uses one fixed background color, whatever the position or night mode.
    int color = getResources().getColor(R.color.card_divider_day);
    summaryView.setBackgroundResource(R.drawable.background_joke);
    summaryView.setText(message.getSummary());
    summaryView.setTextColor(getResources().getColor(R.color.summary_joke_color));
    summaryView.setVisibility(VISIBLE);
    previewImage.setVisibility(GONE);
    rightArea.setBackgroundColor(color);
  }

  private void showPreviewOrSummary(Message2 message, int position) {
    // A preview URL takes priority over the summary text, and the right area turns transparent so
    // only the image shows.
    if (!TextUtils.isEmpty(message.getMediaPreviewUrl())) {
      ImageLoader.loadBitmap(context, previewImage, message.getMediaPreviewUrl(), null, 0);
      previewImage.setVisibility(VISIBLE);
      summaryView.setVisibility(GONE);
      rightArea.setBackgroundColor(Color.TRANSPARENT);
    } else if (!message.getSummary().isEmpty()) {
      // The background color cycles by position; for example position 7 gives 7 % 5 = 2 and so
      // summary_bg_color3.
      int color = getResources().getColor(summaryBgColors[position % summaryBgColors.length]);
      summaryView.setBackgroundResource(R.drawable.background_joke);
      summaryView.setText(message.getSummary());
      summaryView.setTextColor(getResources().getColor(R.color.summary_joke_color));
      summaryView.setVisibility(VISIBLE);
      previewImage.setVisibility(GONE);
      rightArea.setBackgroundColor(color);
    } else {
      // With neither a preview nor a summary, both views are hidden, while the right area stays
      // visible from showRightArea.
      previewImage.setVisibility(GONE);
      summaryView.setVisibility(GONE);
    }
  }

  private void setMessageContent(Message2 message) {
    // Type 1 gets a comment icon on the left with 2dp padding and a 3dp left margin; the cast
    // requires the content view to carry FrameLayout.LayoutParams.
    if (message.getMessageType() == 1) {
      contentView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_comment, 0, 0, 0);
      contentView.setCompoundDrawablePadding(AppUtils.dpToPx(2.0F));
      FrameLayout.LayoutParams layoutParams =
          (FrameLayout.LayoutParams) contentView.getLayoutParams();
      layoutParams.leftMargin = AppUtils.dpToPx(3.0F);
      contentView.setLayoutParams(layoutParams);
    } else {
      // Other types clear the icon and restore the inflated margin, undoing any type 1 change from
      // an earlier bind.
      contentView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
      ViewGroup.MarginLayoutParams layoutParams =
          (ViewGroup.MarginLayoutParams) contentView.getLayoutParams();
      layoutParams.leftMargin = contentLeftMargin;
      contentView.setLayoutParams(layoutParams);
    }

    contentView.setText(message.getContent());
    contentView.setVisibility(VISIBLE);
  }

  @Override public void onClick(View v) {
    switch (v.getId()) {
      case R.id.user_icon:
        // Types 4 and 5 open the item detail, passing 2 and the message's fenravo id.
        if (message.getMessageType() == 4
            || message.getMessageType() == 5) {
          FenravoDetailActivity.start(v.getContext(), 2,
              message.getFenravoId());
        } else if (message.getAccountId() > 0
            && message.getMessageType() != 11) {
          UserCenterActivity.start(context, message.getAccountId(), message.getNickname(),
              message.getUserImage(), false);
        }
        break;
    }
  }
}
