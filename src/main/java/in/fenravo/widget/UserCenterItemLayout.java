/*
 * Shows an item on top of the base item layout, adding two modes. In edit mode, a radio button
 * created on first use replaces the status badge, and clicks toggle the item's selection instead
 * of their usual action. Outside edit mode, if setShowStatus(true) came before onCardShown, a
 * status label and help icon are built once, refreshed by bindStatus from fenravoItem.status, and
 * both open a help page.
 */
package in.fenravo.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.orhanobut.logger.Logger;
import in.fenravo.R;
import in.fenravo.bean.FenravoItem;
import in.fenravo.ui.setting.WebActivity;
import in.fenravo.utils.AppUtils;

public class UserCenterItemLayout extends FenravoItemLayout {

  private boolean showStatus = false;
  private boolean editMode = false;
  private TextView statusView;
  private ImageView helpIcon;
  private ImageView radioView;

  public UserCenterItemLayout(Context context) {
    super(context);
  }

  public UserCenterItemLayout(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public UserCenterItemLayout(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
  }

  @Override
  protected void onFinishInflate() {
    super.onFinishInflate();
  }

  @Override
  public boolean isAnonymous(FenravoItem fenravoItem) {
    // While status is shown, the item is never treated as anonymous, whatever the base class would
    // decide.
    return showStatus ? false : super.isAnonymous(fenravoItem);
  }

  @Override
  public void onCardShown(int sectionPosition, FenravoItem fenravoItem, boolean animate,
                          boolean editMode, int itemTag) {
    // The base class always receives false for edit mode, while the real flag is kept in this
    // class's own field and handled here.
    super.onCardShown(sectionPosition, fenravoItem, animate, false, itemTag);

    if (fenravoItem.fenravoType == 5 && !needReview) {
      bindMediaByType();
    }

    authorNameView.setEnabled(false);
    authorIcon.setEnabled(false);

    this.editMode = editMode;
    if (this.editMode) {
      // The radio is built once per view and reused on later binds, so rebinding the view for
      // another item does not add a second one.
      if (radioView == null) {
        radioView = new ImageView(getContext());
        radioView.setImageResource(R.drawable.selector_radio_select);
        RelativeLayout.LayoutParams params =
            new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        params.addRule(RelativeLayout.CENTER_VERTICAL);
        params.setMarginEnd(AppUtils.dpToPx(16.0F));
        subTitleGroup.addView(radioView, params);
      }
      radioView.setSelected(fenravoItem.selected);
      radioView.setVisibility(VISIBLE);
      if (null != statusView) {
        statusView.setVisibility(View.GONE);
      }
      if (helpIcon != null) {
        helpIcon.setVisibility(INVISIBLE);
      }
    } else {
      // Leaving edit mode clears only the radio's look; fenravoItem.selected keeps its value.
      if (radioView != null) {
        if (radioView.isSelected()) {
          radioView.setSelected(false);
        }
        radioView.setVisibility(View.GONE);
      }

      if (showStatus) {
        // helpIcon and statusView are created together, so checking statusView alone also ensures
        // helpIcon exists in the else branch and in bindStatus.
        if (statusView == null) {
          helpIcon = new ImageView(getContext());
          helpIcon.setImageResource(R.drawable.ic_help_red);
          RelativeLayout.LayoutParams params =
              new RelativeLayout.LayoutParams(AppUtils.dpToPx(20.0F), AppUtils.dpToPx(20.0F));
          params.addRule(RelativeLayout.ALIGN_PARENT_END);
          // The help icon is 20dp wide and 12dp from the end, spanning 12 to 32dp from the end, so
          // the status label's 40dp end margin leaves an 8dp gap to its left.
          params.setMarginEnd(AppUtils.dpToPx(12.0F));
          params.topMargin = AppUtils.dpToPx(6.0F);
          helpIcon.setLayoutParams(params);
          subTitleGroup.addView(helpIcon);
          helpIcon.setOnClickListener(v -> openHelpPage());

          statusView = new TextView(getContext());
          statusView.setBackgroundResource(R.drawable.ic_status_bg);
          RelativeLayout.LayoutParams statusParams =
              new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                  ViewGroup.LayoutParams.WRAP_CONTENT);
          statusParams.addRule(RelativeLayout.ALIGN_PARENT_END);
          statusParams.setMarginEnd(AppUtils.dpToPx(40.0F));
          statusParams.topMargin = AppUtils.dpToPx(6.0F);
          statusView.setLayoutParams(statusParams);
          subTitleGroup.addView(statusView);
          statusView.setOnClickListener(v -> openHelpPage());
        } else {
          // On rebind the views already exist, so only visibility is restored here; bindStatus
          // then sets text, colour and help-icon visibility for known statuses.
          statusView.setVisibility(View.VISIBLE);
          if (this.fenravoItem.status != 0) {
            helpIcon.setVisibility(VISIBLE);
          }
        }
        bindStatus();
      }
    }
  }

  /**
   * Maps status 0, 1 and -1 to checking, posted and rejected, setting label text, icon and colour,
   * and whether the help icon and action group show, with actions visible only when posted. Any
   * other value leaves everything as the previous bind set it. Needs statusView and helpIcon,
   * which exist only after the showStatus branch of onCardShown has run.
   */
  void bindStatus() {
    TextView itemStatus = statusView;
    Logger.d((Object) ("properStatus: " + fenravoItem.status));
    if (fenravoItem.status == 0) {
      itemStatus.setText(R.string.status_checking);
      itemStatus.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_status_checking, 0, 0, 0);
      itemStatus.setTextColor(this.getResources().getColor(R.color.status_checking));
      helpIcon.setVisibility(INVISIBLE);
      actionGroup.setVisibility(View.GONE);
    } else if (fenravoItem.status == 1) {
      itemStatus.setText(R.string.status_posted);
      itemStatus.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_status_posted, 0, 0, 0);
      itemStatus.setTextColor(this.getResources().getColor(R.color.status_posted));
      helpIcon.setVisibility(VISIBLE);
      actionGroup.setVisibility(VISIBLE);
    } else if (fenravoItem.status == -1) {
      itemStatus.setText(R.string.status_rejected);
      itemStatus.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_status_rejected, 0, 0, 0);
      itemStatus.setTextColor(this.getResources().getColor(R.color.status_rejected));
      helpIcon.setVisibility(VISIBLE);
      actionGroup.setVisibility(View.GONE);
    }
  }

  public void setShowStatus(boolean show) {
    // This takes effect on the next onCardShown, while isAnonymous reads it on every call.
    this.showStatus = show;
  }

  @Override
  protected boolean isClickBlocked() {
    Logger.d((Object) ("clickFenravoItemView isEditMode:" + editMode));
    // Returning true consumes the click, so in edit mode a tap only changes the selection.
    if (editMode) {
      toggleSelection();
      return true;
    }
    return false;
  }

  // Toggles the item's selection state in edit mode and notifies the listener
  private void toggleSelection() {
    // The new value comes from the radio's current look, not from fenravoItem.selected: a radio
    // shown as selected gives false. radioView exists here because editMode becomes true only in
    // the onCardShown call that creates it.
    fenravoItem.selected = !radioView.isSelected();
    Logger.d((Object) ("onRadioSelectClick isSelected:" + fenravoItem.selected));
    radioView.setSelected(fenravoItem.selected);
    if (listener != null) {
      listener.onItemSelectChanged(fenravoItem, fenravoItem.selected);
    }
  }

  private void openHelpPage() {
    WebActivity.start(getContext(), "http://www.sample-app.example/faq.html#contribution",
            getResources().getString(R.string.help));
  }
}
