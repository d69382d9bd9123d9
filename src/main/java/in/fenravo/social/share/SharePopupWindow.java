/*
 * Popup with a horizontal row of round share icons for a comment described by a CommentShareInfo.
 * The Builder constructs the window and calls setCommentInfo, which builds the target list and
 * hands it to a ShareAdapter in icon-only mode. Every showAsDropDown overload goes through
 * computePosition, which derives screen coordinates and records whether the popup sits above the
 * anchor; showAtLocation then picks the matching animation. An icon tap, an outside touch or the
 * back key handled in onKey dismisses it, and dismiss releases the list, adapter and activity.
 */
package in.fenravo.social.share;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;

import in.fenravo.R;
import in.fenravo.social.SocialManager2;
import in.fenravo.social.entities.CommentShareInfo;
import in.fenravo.utils.AppUtils;
import in.fenravo.widget.CustomLinearLayoutManager;

import java.util.ArrayList;
import java.util.List;

public class SharePopupWindow extends PopupWindow implements View.OnKeyListener, View.OnTouchListener, ItemClickListener {

    /**
     * Set by computePosition and read by showAtLocation to pick the up or down animation, so it
     * reflects the last computed position.
     */
    private boolean aboveAnchor;
    private RecyclerView recyclerView;
    private ShareAdapter adapter;

    private CommentShareInfo commentInfo;
    private Activity activity;
    private List<ApplicationInfo> apps;

    public SharePopupWindow(Context context) {
        super(context);
        activity = (Activity) context;
        initContent(context);
        initWindow(context);
    }

    private void initWindow(Context context) {
        setBackgroundDrawable(new ColorDrawable(0));
        setOutsideTouchable(true);
        setFocusable(true);
        // Every touch on the window is routed to onTouch first.
        setTouchInterceptor(this);
        setWidth(WindowManager.LayoutParams.WRAP_CONTENT);
        setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
    }

    private void initContent(Context context) {
        View contentView = LayoutInflater.from(context).inflate(R.layout.social_share_pop, null);
        contentView.setOnKeyListener(this);
        setContentView(contentView);
        int margin = context.getResources().getDimensionPixelOffset(R.dimen.social_share_pop_item_margin);
        // Horizontal spacing only, since the icons sit in one row.
        RecyclerView.ItemDecoration itemDecoration = new MarginDecoration(margin, 0, margin, 0);
        LinearLayoutManager layoutManager = new CustomLinearLayoutManager(context);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        adapter = new ShareAdapter(2);
        adapter.setOnItemClickListener(this);
        recyclerView = contentView.findViewById(R.id.social_share_rv_list);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        recyclerView.addItemDecoration(itemDecoration);
    }

    /**
     * Needs commentInfo set. The Facebook entry is left out for age-18 comments, which shifts
     * positions: position 0 is then Whatsapp and 1 is More, instead of 1 and 2.
     */
    private void initApps(Context context) {
        apps = new ArrayList<>();
        ApplicationInfo appInfo;
        if (!commentInfo.isAge18()) {
            appInfo = new ApplicationInfo();
            appInfo.icon = R.drawable.ic_facebook_round;
            appInfo.name = "Facebook";
            apps.add(appInfo);
        }
        appInfo = new ApplicationInfo();
        appInfo.icon = R.drawable.ic_whatsapp_round;
        appInfo.name = "Whatsapp";
        apps.add(appInfo);

        appInfo = new ApplicationInfo();
        appInfo.icon = R.drawable.ic_more_round;
        appInfo.name = "More";
        apps.add(appInfo);

        adapter.setItems(apps);
    }

    @Override
    public void onItemClick(View view, int position) {
        // The position indexes apps, the same list the adapter shows; entries are matched by name,
        // giving Facebook share code 1, Whatsapp 4 and More 5.
        ApplicationInfo appInfo = apps.get(position);
        if (TextUtils.equals(appInfo.name, "Facebook")) {
            SocialManager2.getInstance().share(activity, 1, commentInfo);
        } else if (TextUtils.equals(appInfo.name, "Google+")) {
            SocialManager2.getInstance().share(activity, 2, commentInfo);
        } else if (TextUtils.equals(appInfo.name, "Whatsapp")) {
            SocialManager2.getInstance().share(activity, 4, commentInfo);
        } else if (TextUtils.equals(appInfo.name, "More")) {
            SocialManager2.getInstance().share(activity, 5, commentInfo);
        }
        dismiss();
    }

    @Override
    public void showAsDropDown(View anchor) {
        // Instead of PopupWindow's own drop-down placement, the window is shown at absolute screen
        // coordinates from the top-left corner, computed from the anchor and offsets.
        int[] location = computePosition(anchor, getContentView(), 0, 0);
        showAtLocation(anchor, Gravity.START | Gravity.TOP, location[0], location[1]);
    }

    @Override
    public void showAsDropDown(View anchor, int xOff, int yOff) {
        int[] location = computePosition(anchor, getContentView(), xOff, yOff);
        showAtLocation(anchor, Gravity.START | Gravity.TOP, location[0], location[1]);
    }

    @Override
    public void showAsDropDown(View anchor, int xOff, int yOff, int gravity) {
        int[] location = computePosition(anchor, getContentView(), xOff, yOff);
        showAtLocation(anchor, Gravity.START | Gravity.TOP, location[0], location[1]);
    }

    @Override
    public void showAtLocation(View parent, int gravity, int x, int y) {
        // Uses aboveAnchor from the last computePosition call; a direct call without one keeps
        // that earlier value, or false before any.
        setAnimationStyle(aboveAnchor ? R.style.SocialSharePopUp : R.style.SocialSharePopDown);
        super.showAtLocation(parent, gravity, x, y);
    }

    @Override
    public void dismiss() {
        // Releases the list, adapter and activity, so the window cannot serve another share
        // afterwards and a new one is built each time.
        if (apps != null) {
            apps.clear();
            apps = null;
        }
        if (adapter != null) {
            adapter.clear();
            adapter = null;
        }
        activity = null;
        super.dismiss();
    }

    /**
     * Must run before the window is shown, since it builds the entries; activity is still set here
     * because only dismiss clears it.
     */
    public void setCommentInfo(CommentShareInfo commentInfo) {
        this.commentInfo = commentInfo;
        initApps(activity);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {

        // Only touches outside the window dismiss it and are consumed; all others are left to
        // normal handling.
        if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
            dismiss();
            return true;
        }

        return false;
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        // Back dismisses the window but returns false, so the key event is not marked as consumed.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            dismiss();
            return false;
        }
        return false;
    }

    // Places the popup at the right screen edge, above the anchor if it does not fit below it
    private int[] computePosition(View anchor, View contentView, int xOff, int yOff) {
        int[] location = new int[2];
        int[] anchorLocation = new int[2];
        anchor.getLocationOnScreen(anchorLocation);
        int anchorHeight = anchor.getHeight();
        int anchorWidth = anchor.getWidth();
        int screenHeight = AppUtils.getScreenHeight();
        int screenWidth = AppUtils.getScreenWidth();
        // Measured with no size limit to get the popup's natural size before it is shown.
        contentView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        int popupHeight = contentView.getMeasuredHeight();
        int popupWidth = contentView.getMeasuredWidth();
        // Example: anchor top 1500, anchor height 100, popup height 300 and screen height 1800
        // give 1900 > 1800, so the popup goes above at y = 1500 - 300 - yOff; with screen width
        // 1080 and popup width 400, x = 680 + xOff.
        aboveAnchor = anchorLocation[1] + popupHeight + anchorHeight > screenHeight;
        if (aboveAnchor) {
            location[0] = screenWidth - popupWidth + xOff;
            // yOff moves the popup away from the anchor in both cases: up when above, down when
            // below.
            location[1] = anchorLocation[1] - popupHeight - yOff;
        } else {
            location[0] = screenWidth - popupWidth + xOff;
            location[1] = anchorLocation[1] + anchorHeight + yOff;
        }
        return location;
    }

    public static class Builder {
        private Activity activity;
        private CommentShareInfo commentInfo;

        public Builder(Activity mActivity) {
            activity = mActivity;
        }

        public Builder withCommentInfo(CommentShareInfo commentInfo) {
            this.commentInfo = commentInfo;
            return this;
        }

        public SharePopupWindow build() {
            SharePopupWindow window = new SharePopupWindow(activity);
            // setCommentInfo runs unconditionally, so withCommentInfo must be called first.
            window.setCommentInfo(commentInfo);
            return window;
        }
    }
}
