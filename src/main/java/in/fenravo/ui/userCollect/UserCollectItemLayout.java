/*
 * Item view for collected entries that adds an edit mode with a radio selector. onCardShown binds
 * the item through the parent with the parent's edit flag forced to false. It disables the author
 * name and icon when the item belongs to the current account, then shows or hides a radio image
 * that is created on first use and added to the title group. In edit mode, isClickBlocked takes
 * the click, flips the item's selected flag and reports the change to the listener.
 */
package in.fenravo.ui.userCollect;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.orhanobut.logger.Logger;

import in.fenravo.R;
import in.fenravo.bean.FenravoItem;
import in.fenravo.social.SocialManager2;
import in.fenravo.utils.AppUtils;
import in.fenravo.widget.FenravoItemLayout;

public class UserCollectItemLayout extends FenravoItemLayout {

  private ImageView radioImage;
  private boolean isEditMode = false;

  public UserCollectItemLayout(Context context) {
    super(context);
  }

  public UserCollectItemLayout(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public UserCollectItemLayout(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
  }

  @Override public void onCardShown(int position, final FenravoItem item, boolean showFenravoTag,
      boolean isEditMode, int type) {
    setFenravoItemLocation(3);
    // The parent always receives false; the real flag is kept in isEditMode below and drives the
    // radio image and click handling.
    super.onCardShown(position, item, showFenravoTag, false, type);
    // The item's author id is compared with the signed-in account id, so a user's own items cannot
    // be tapped through to their author.
    if (item.authorId == SocialManager2.getInstance().getUserInfo().getAccountId()) {
      authorNameView.setEnabled(false);
      authorIcon.setEnabled(false);
    }
    if (item.fenravoType == 5 && !needReview) {
      bindMediaByType();
    }

    // set selected state
    Logger.d("bindFenravoItem isEdit:" + isEditMode + " isSelected:" + fenravoItem.selected);
    this.isEditMode = isEditMode;
    if (isEditMode) {
      // Created only once per view and then reused on later binds; leaving edit mode hides it
      // rather than removing it.
      if (radioImage == null) {
        radioImage = new ImageView(getContext());
        radioImage.setImageResource(R.drawable.selector_radio_select);
        RelativeLayout.LayoutParams layoutParams =
            new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
        layoutParams.setMarginEnd(AppUtils.dpToPx(16));
        titleGroup.addView(radioImage, layoutParams);
      }
      // Taken from the bound item, so a recycled view shows the selection of the item it now
      // holds.
      radioImage.setSelected(item.selected);
      radioImage.setVisibility(View.VISIBLE);
    } else {
      if (radioImage != null) {
        // Leaving edit mode clears only the radio's look; item.selected keeps its value.
        if (radioImage.isSelected()) radioImage.setSelected(false);
        radioImage.setVisibility(View.GONE);
      }
    }
  }

  private void toggleSelection() {
    // The new value is the inverse of the radio's state; it matches the item's flag because
    // onCardShown sets the radio from item.selected.
    fenravoItem.selected = !radioImage.isSelected();
    Logger.d("onRadioSelectClick isSelected:" + fenravoItem.selected);
    radioImage.setSelected(fenravoItem.selected);
    if (listener != null) {
      listener.onItemSelectChanged(fenravoItem, fenravoItem.selected);
    }
  }

  @Override protected void onFinishInflate() {
    super.onFinishInflate();
  }

  /**
   * Returns true only in edit mode, after toggling the selection; outside edit mode it returns
   * false and changes nothing.
   */
  @Override protected boolean isClickBlocked() {
    Logger.d("clickFenravoItemView isEditMode:" + isEditMode);
    if (isEditMode) {
      toggleSelection();
      return true;
    }
    return false;
  }
}
