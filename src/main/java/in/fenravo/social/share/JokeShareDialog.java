/*
 * Bottom sheet of actions for one content item: share it through SocialManager2, copy its link,
 * add it to favourites, report it, or save it. Builder.bindItem copies a FenravoItem into a
 * ShareInfo, and build() hands that to setShareInfo. setShareInfo hides the Facebook row for items
 * with an adult label and picks or hides the save row by content type. Each click handler reads
 * that ShareInfo and then dismisses the sheet, so setShareInfo has to run before the sheet is
 * used. The share handlers change the ShareInfo in place, so later readers of it see the rewritten
 * URL or cleared image.
 */
package in.fenravo.social.share;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.support.design.widget.BottomSheetDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.orhanobut.logger.Logger;

import in.fenravo.App;
import in.fenravo.R;
import in.fenravo.base.BaseActivity;
import in.fenravo.bean.FenravoItem;
import in.fenravo.data.FenravoRepository;
import in.fenravo.data.network.entity.Label2;
import in.fenravo.data.network.entity.ServerResponse;
import in.fenravo.social.LoginDialog;
import in.fenravo.social.SocialManager2;
import in.fenravo.social.entities.ShareInfo;
import in.fenravo.ui.report.FenravoReportActivity;
import in.fenravo.utils.AppConstants;
import in.fenravo.utils.AppUtils;
import in.fenravo.utils.EventTracker;
import in.fenravo.utils.StatisticsHelper;

import java.util.Iterator;
import java.util.List;

import pub.devrel.easypermissions.EasyPermissions;

public class JokeShareDialog extends BottomSheetDialog implements View.OnClickListener {

    private View facebookView;
    private View saveView;
    private TextView saveText;

    private Activity activity;
    /**
     * Null until setShareInfo runs; every action below reads it.
     */
    private ShareInfo shareInfo;

    public JokeShareDialog(Context context) {
        this(context, 0);
    }

    /**
     * The context must be an Activity, since it is cast directly; the layout is set before
     * initViews because initViews looks up the rows in it.
     */
    public JokeShareDialog(Context context, int theme) {
        super(context, theme);
        setContentView(R.layout.social_joke_share_dialog);
        activity = (Activity) context;
        initViews();
    }

    private void initViews() {
        findViewById(R.id.share_whatsapp).setOnClickListener(this);
        facebookView = findViewById(R.id.share_facebook);
        facebookView.setOnClickListener(this);
        findViewById(R.id.share_more).setOnClickListener(this);
        findViewById(R.id.copy_link).setOnClickListener(this);
        findViewById(R.id.joke_collect).setOnClickListener(this);
        findViewById(R.id.joke_report).setOnClickListener(this);
        saveView = findViewById(R.id.joke_save);
        saveView.setOnClickListener(this);
        saveText = findViewById(R.id.save_text);
        findViewById(R.id.share_cancel).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.share_whatsapp:
                // Rewrites the share URL to the invite link first when the viewer wrote the item;
                // the sheet passes share code 4 here, 1 for the Facebook row and 5 for the generic
                // row.
                updateShareUrl();
                SocialManager2.getInstance().share(activity, 4,
                        shareInfo);
                dismiss();
                break;
            case R.id.share_facebook:
                updateShareUrl();
                SocialManager2.getInstance().share(activity, 1,
                        shareInfo);
                dismiss();
                break;
            case R.id.share_more:
                updateShareUrl();
                // The generic share goes out without an image; because the ShareInfo is changed in
                // place, the image URL stays cleared for anything that reuses it.
                shareInfo.setImageUrl(null);
                SocialManager2.getInstance().share(activity, 5, shareInfo);
                dismiss();
                break;
            case R.id.copy_link:
                ClipboardManager clipboard = (ClipboardManager)
                        activity.getSystemService(Context.CLIPBOARD_SERVICE);
                // updateShareUrl is not called on this path, so this copies whatever URL the
                // ShareInfo already holds.
                ClipData clip = ClipData.newPlainText(null, shareInfo.getUrl());
                clipboard.setPrimaryClip(clip);
                Toast.makeText(activity, R.string.link_copied, Toast.LENGTH_SHORT).show();
                dismiss();
                break;
            case R.id.joke_collect:
                // Dismissal does not wait for the favourite request to finish.
                collect();
                dismiss();
                break;
            case R.id.joke_report:
                Intent intent = new Intent(activity, FenravoReportActivity.class);
                // The report screen receives the item id under the extra key fenravo_id.
                intent.putExtra("fenravo_id", shareInfo.getFenravoID());
                activity.startActivity(intent);
                dismiss();
                break;
            case R.id.joke_save:
                save();
                dismiss();
                break;
            case R.id.share_cancel:
                dismiss();
                break;
        }
    }

    /**
     * Adds the item to the viewer's favourites only when signed in through a third-party account;
     * otherwise it opens a login dialog and nothing is sent.
     */
    private void collect() {
        if (SocialManager2.getInstance().isThirdPartyLogin()) {
            int accountId = SocialManager2.getInstance().getAccountId();
            // Results are delivered on the main thread so the toasts can be shown; the application
            // context is used because this sheet is dismissed right after collect returns.
            FenravoRepository.getInstance().collectJoke(shareInfo.getFenravoID(), accountId)
                    .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                    .subscribe(new rx.Subscriber() {
                        @Override
                        public void onCompleted() {

                        }

                        @Override
                        public void onError(Throwable e) {
                            Toast.makeText(App.getInstance().getApplicationContext(),
                                    R.string.collect_fail, Toast.LENGTH_SHORT).show();
                        }

                        @Override
                        public void onNext(Object o) {
                            // The subscriber is raw, so each emitted value is cast to
                            // ServerResponse.
                            handleCollectResult((ServerResponse) o);
                        }
                    });
            // Logged as soon as the request starts, whatever the server later answers.
            EventTracker.logAddFavourite(shareInfo.getFenravoID());
        } else {
            new LoginDialog(activity, false).show();
        }
    }

    /**
     * With storage permission, saves by content type: type 1 copies the text to the clipboard,
     * types 2, 3 and 5 go to the AppUtils photo, GIF and video savers with the save URL and item
     * id, and other types save nothing. Without permission nothing is saved in this call; a
     * permission request is made instead.
     */
    private void save() {
        if (EasyPermissions.hasPermissions(activity, AppConstants.storagePermissions)) {
            Logger.d((Object) ("saveMedia getSaveImageUrl:" + shareInfo.getSaveImageUrl()));
            ViewGroup decorView = ((BaseActivity) activity).getContentView();
            switch (shareInfo.getFenravoType()) {
                case 1:
                    ClipboardManager clipboard = (ClipboardManager)
                            activity.getSystemService(Context.CLIPBOARD_SERVICE);
                    ClipData clip = ClipData.newPlainText(null, shareInfo.getContent());
                    clipboard.setPrimaryClip(clip);
                    Toast.makeText(activity, R.string.joke_copied, Toast.LENGTH_SHORT).show();
                    break;
                case 2:
                    AppUtils.savePhoto(decorView, shareInfo.getSaveImageUrl(), shareInfo.getFenravoID());
                    break;
                case 3:
                    AppUtils.saveGif(decorView, shareInfo.getSaveImageUrl(), shareInfo.getFenravoID());
                    break;
                case 5:
                    AppUtils.saveVideo(decorView, shareInfo.getSaveImageUrl(), shareInfo.getFenravoID());
                    break;
            }
            // Counted for every type once permission is held, including types that fall through
            // the switch.
            StatisticsHelper.trackSaveMedia(getContext(), shareInfo.getFenravoID());
        } else {
            Logger.d((Object) ("saveMedia request permission, mActivity:" + activity));
            // The ShareInfo is stored on the activity with value 0 before asking, so it is kept
            // there while the permission request is pending.
            if (activity instanceof BaseActivity) {
                ((BaseActivity) activity).setPermissionCache(shareInfo, 0);
            }
            // Request code 101 identifies this request in the activity's permission result.
            EasyPermissions.requestPermissions(activity,
                    activity.getResources().getString(R.string.permisison_request_msg),
                    101,
                    AppConstants.storagePermissions);
        }
    }

    /**
     * Changes the URL only when the viewer is signed in and their account id equals the item's
     * author id; for example an item by author 42 viewed by account 42 gets the invite link with
     * the item id appended, while account 7 keeps the original URL.
     */
    public void updateShareUrl() {
        if (SocialManager2.getInstance().isThirdPartyLogin()) {
            int accountId = SocialManager2.getInstance().getAccountId();
            // The author's own posts are shared through the invite link
            if (shareInfo.getAuthorId() == accountId) {
                String newUrl = "http://www.share-site.example/invite.html?fenravo_id=" + shareInfo.getFenravoID();
                shareInfo.setUrl(newUrl);
                Logger.d((Object) ("checkShareUrl switch url:" + shareInfo.getUrl()));
            }
        }
    }

    /**
     * Must run after the constructor, since it touches facebookView and saveView, and before any
     * click.
     */
    public void setShareInfo(ShareInfo shareInfo) {
        this.shareInfo = shareInfo;
        Logger.d((Object) ("setShareInfo fenravo type:" + this.shareInfo.getFenravoType()));
        List<Label2> labels = shareInfo.getLabels();
        // A null label list leaves the Facebook row shown and the age flag untouched.
        if (labels != null) {
            // Content carrying an adult label is marked and cannot be shared to Facebook
            for (Iterator<Label2> iterator = labels.iterator(); iterator.hasNext(); ) {
                Label2 labelId = iterator.next();
                // Label ids are compared as strings; the first match sets the flag and ends the
                // loop, so further matching labels change nothing.
                if (AppConstants.age18LabelIds.contains(String.valueOf(labelId.getLabelId()))) {
                    this.shareInfo.setAge18(true);
                    facebookView.setVisibility(View.GONE);
                    break;
                }
            }
        }
        // Types 1, 2, 3 and 5 each get their own save label; any other type hides the save row, so
        // save() is reachable only for those four.
        switch (this.shareInfo.getFenravoType()) {
            case 1:
                saveText.setText(R.string.save_joke);
                break;
            case 2:
                saveText.setText(R.string.save_image);
                break;
            case 3:
                saveText.setText(R.string.save_gif);
                break;
            case 5:
                saveText.setText(R.string.save_video);
                break;
            default:
                saveView.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * A response whose success flag is false gets the same failure toast as a request error.
     */
    private void handleCollectResult(ServerResponse serverResponse) {
        if (serverResponse.getSuccess()) {
            Toast.makeText(App.getInstance().getApplicationContext(),
                    R.string.collect_success, Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(App.getInstance().getApplicationContext(),
                    R.string.collect_fail, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }

    public static class Builder {
        private Activity activity;
        private ShareInfo shareInfo;

        public Builder(Activity mActivity) {
            activity = mActivity;
        }

        /**
         * Each call replaces the ShareInfo with a new one built from the given item.
         */
        public Builder bindItem(FenravoItem item) {
            shareInfo = new ShareInfo();
            shareInfo.setFenravoID(item.fenravoId);
            shareInfo.setContent(item.summary);
            // For multi-photo types the preview and media fields hold comma-separated URLs and
            // only the first is kept, e.g. "a.jpg,b.jpg" becomes "a.jpg"; other types use the
            // field whole.
            if (AppConstants.isMultiPhotoType(item.fenravoType)) {
                shareInfo.setImageUrl(item.previewUrlExcludingBpg.split(",")[0]);
                shareInfo.setSaveImageUrl(item.mediaUrlExcludingBpg.split(",")[0]);
            } else {
                shareInfo.setImageUrl(item.previewUrlExcludingBpg);
                shareInfo.setSaveImageUrl(item.mediaUrlExcludingBpg);
            }
            shareInfo.setFenravoType(item.fenravoType);
            shareInfo.setTitle(item.title);
            shareInfo.setUrl(item.shareUrl);
            shareInfo.setLabels(item.labelList);
            shareInfo.setAuthorId(item.authorId);
            return this;
        }

        /**
         * Without a prior bindItem no ShareInfo is set, and the sheet's actions have nothing to
         * read.
         */
        public JokeShareDialog build() {
            JokeShareDialog dialog = new JokeShareDialog(activity);
            if (shareInfo != null) {
                dialog.setShareInfo(shareInfo);
            }
            return dialog;
        }
    }
}
