/*
 * Bottom sheet that shows three fixed share targets in a four-column grid and passes the chosen
 * one, with the ShareInfo, to SocialManager2.share. Clicks arrive through ShareAdapter as
 * positions into the apps list, which is the same list the adapter displays. Each target is
 * recognised by its name string. Dismissing clears that list, the adapter and the activity
 * reference, so a dismissed sheet is not shown again.
 */
package in.fenravo.social.share;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.support.design.widget.BottomSheetDialog;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import in.fenravo.R;
import in.fenravo.social.SocialManager2;
import in.fenravo.social.entities.ShareInfo;

import java.util.ArrayList;
import java.util.List;

public class ShareDialog2 extends BottomSheetDialog implements ItemClickListener {

    private RecyclerView recyclerView;
    private TextView titleView;
    private ShareAdapter adapter;

    private ShareInfo shareInfo;
    private Activity activity;
    private List<ApplicationInfo> apps;

    public ShareDialog2(Context context) {
        this(context, 0);
    }

    public ShareDialog2(Context context, int theme) {
        super(context, theme);
        // The context must be an Activity; views are set up before initData because initData fills
        // the adapter made in initViews.
        activity = (Activity) context;
        initViews(context);
        initData(context);
    }

    private void initViews(Context context) {
        setContentView(R.layout.social_share_dialog);
        titleView = findViewById(R.id.social_share_title);
        int margin = context.getResources().getDimensionPixelOffset(R.dimen.social_share_item_margin);
        // Only top and bottom spacing is added around each grid item.
        RecyclerView.ItemDecoration itemDecoration = new MarginDecoration(0, margin, 0, margin);
        GridLayoutManager layoutManager = new GridLayoutManager(context, 4);
        adapter = new ShareAdapter(1);
        adapter.setOnItemClickListener(this);
        recyclerView = findViewById(R.id.social_share_rv_list);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        recyclerView.addItemDecoration(itemDecoration);
    }

    private void initData(Context context) {
        apps = new ArrayList<>();
        // ApplicationInfo serves here only as an icon and name holder; the names double as keys in
        // onItemClick, so a renamed entry must be renamed there too.
        ApplicationInfo appInfo = new ApplicationInfo();
        appInfo.icon = R.drawable.ic_facebook_rect;
        appInfo.name = "Facebook";
        apps.add(appInfo);

        appInfo = new ApplicationInfo();
        appInfo.icon = R.drawable.ic_gplus_rect;
        appInfo.name = "Google+";
        apps.add(appInfo);

        appInfo = new ApplicationInfo();
        appInfo.icon = R.drawable.ic_more_rect;
        appInfo.name = "More";
        apps.add(appInfo);

        adapter.setItems(apps);
    }

    public void setShareInfo(ShareInfo shareInfo) {
        this.shareInfo = shareInfo;
    }

    @Override
    public void setTitle(CharSequence title) {
        titleView.setText(title);
        titleView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onItemClick(View view, int position) {
        // Names map to share codes 1, 2 and 5; the More entry first clears the image URL in the
        // shared ShareInfo, and a null ShareInfo is passed on as is.
        ApplicationInfo appInfo = apps.get(position);
        if (TextUtils.equals(appInfo.name, "Facebook")) {
            SocialManager2.getInstance().share(activity, 1, shareInfo);
        } else if (TextUtils.equals(appInfo.name, "Google+")) {
            SocialManager2.getInstance().share(activity, 2, shareInfo);
        } else if (TextUtils.equals(appInfo.name, "More")) {
            if (shareInfo != null) {
                shareInfo.setImageUrl(null);
            }
            SocialManager2.getInstance().share(activity, 5, shareInfo);
        }
        dismiss();
    }

    @Override
    public void dismiss() {
        // apps and the adapter's items are one list: it is emptied here, and adapter.clear then
        // drops the adapter's own reference to it.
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

    public static class Builder {
        private Activity activity;
        private String title;
        private ShareInfo shareInfo;

        public Builder(Activity mActivity) {
            activity = mActivity;
        }

        public Builder withShareInfo(ShareInfo shareInfo) {
            this.shareInfo = shareInfo;
            return this;
        }

        /**
         * The title is applied only when non-empty and the ShareInfo only when non-null.
         */
        public ShareDialog2 build() {
            ShareDialog2 dialog = new ShareDialog2(activity);
            if (!TextUtils.isEmpty(title)) {
                dialog.setTitle(title);
            }
            if (shareInfo != null) {
                dialog.setShareInfo(shareInfo);
            }
            return dialog;
        }
    }
}
